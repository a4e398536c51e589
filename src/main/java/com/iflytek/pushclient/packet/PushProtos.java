/*
 * Defines the wire messages of a push client on the Protocol Buffers lite runtime. The top-level
 * envelope is Command, which carries a type, a token, an app id, a package name and repeated
 * Message2, Relogin, Param and Heartbeat entries. Each message class has a builder that collects
 * fields, parses tagged input and copies its state into a new message in buildPartial; the
 * message's presence bits record which fields were set. Serialization first calls
 * getSerializedSize so that sizes are cached, then writeTo emits only the fields whose bits are
 * set. Only Command has parseFrom: nested messages are decoded through Command's builder, and
 * their required fields are checked when the whole Command is built.
 */
package com.iflytek.pushclient.packet;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Groups the message types as static nested classes and holds no state of its own.
 */
public final class PushProtos {
  
  /**
   * Shared by Relogin and its builder but declares no accessors, so callers reach fields through
   * the concrete classes.
   */
  public static abstract interface ReloginOrBuilder
      extends MessageLiteOrBuilder {
    
  }
  /**
   * Message with a required type and optional userId and deviceId strings. Field values are
   * assigned in buildPartial or, for the default instance, in initFields; the string getters only
   * switch a field between its String and ByteString forms.
   */
  public static final class Relogin extends
      GeneratedMessageLite
      implements ReloginOrBuilder {
    // Use Relogin.newBuilder() to construct.
    private Relogin(Relogin.ReloginBuilder builder) {
      // Passes the builder to the base class; buildPartial copies the field values and presence
      // bits after this constructor returns.
      super(builder);
    }
    /**
     * Used only for the default instance; its fields stay null until the static block calls
     * initFields.
     */
    private Relogin(boolean noInit) {}
    
    /**
     * Shared message with no presence bits set; each builder's mergeFrom compares against it by
     * reference to skip work.
     */
    private static final Relogin defaultInstance;
    public static Relogin getDefaultInstance() {
      return defaultInstance;
    }
    
    public Relogin getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Wire values 0 and 1. getNumber returns the second constructor argument, and that number is
     * what writeTo and getSerializedSize put on the wire.
     */
    public enum ReloginType
        implements Internal.EnumLite {
      ReLogin(0, 0),
      Logout(1, 1),
      ;
      
      
      public final int getNumber() { return value; }
      
      /**
       * Returns null for any number other than 0 or 1, for example 5. The stream parser then
       * leaves type unset instead of failing.
       */
      public static ReloginType forNumber(int value) {
        switch (value) {
          case 0: return ReLogin;
          case 1: return Logout;
          default: return null;
        }
      }
      
      /**
       * Adapts forNumber to the library's EnumLiteMap lookup interface.
       */
      private static Internal.EnumLiteMap<ReloginType>
          internalValueMap =
            new Internal.EnumLiteMap<ReloginType>() {
              public ReloginType findValueByNumber(int number) {
                return ReloginType.forNumber(number);
              }
            };
      
      private final int value;
      
      private ReloginType(int index, int value) {
        this.value = value;
      }
    }
    
    /**
     * Bit 0x1 marks type, 0x2 userId and 0x4 deviceId. Only buildPartial sets it, and it stays
     * zero on the default instance, so every has method there returns false.
     */
    private int presenceBits;
    // required ReloginType type = 1;
    private Relogin.ReloginType type_;
    public boolean hasType() {
      return ((presenceBits & 0x00000001) == 0x00000001);
    }
    public Relogin.ReloginType getType() {
      return type_;
    }
    
    // optional string userId = 2;
    private Object userId_;
    public boolean hasUserId() {
      return ((presenceBits & 0x00000002) == 0x00000002);
    }
    /**
     * userId_ holds either a String or the raw ByteString read from the wire. Bytes are decoded
     * here, and the String is cached back only when the bytes are valid UTF-8. Malformed input is
     * therefore decoded again, with replacement characters, on every call.
     */
    public String getUserId() {
      Object ref = userId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          userId_ = s;
        }
        return s;
      }
    }
    /**
     * Converts the other way for serialization: a String is encoded once and the ByteString
     * replaces it, so getSerializedSize and writeTo reuse the same bytes. A later getUserId swaps
     * the field back to a String.
     */
    private ByteString getUserIdBytes() {
      Object ref = userId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        userId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string deviceId = 3;
    private Object deviceId_;
    public boolean hasDeviceId() {
      return ((presenceBits & 0x00000004) == 0x00000004);
    }
    /**
     * Same lazy String-or-bytes scheme as getUserId, applied to deviceId_.
     */
    public String getDeviceId() {
      Object ref = deviceId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          deviceId_ = s;
        }
        return s;
      }
    }
    private ByteString getDeviceIdBytes() {
      Object ref = deviceId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        deviceId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    /**
     * Sets the default instance's values: ReLogin and empty strings. The presence bits stay zero,
     * so getters report these values but writeTo never writes them.
     */
    private void initFields() {
      type_ = Relogin.ReloginType.ReLogin;
      userId_ = "";
      deviceId_ = "";
    }
    /**
     * Cache for isInitialized: -1 means not yet computed, 0 means false, 1 means true. Caching
     * relies on presence bits not changing after buildPartial has returned.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      // type is the only required field; userId and deviceId may be absent.
      if (!hasType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Called for its side effect of computing and caching the size before any bytes are written.
      getSerializedSize();
      // Fields go out in field-number order and only when their presence bit is set. A value equal
      // to its default is still written if it was set explicitly.
      if (((presenceBits & 0x00000001) == 0x00000001)) {
        output.writeEnum(1, type_.getNumber());
      }
      if (((presenceBits & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getUserIdBytes());
      }
      if (((presenceBits & 0x00000004) == 0x00000004)) {
        output.writeBytes(3, getDeviceIdBytes());
      }
    }
    
    /**
     * -1 means not yet computed. Once set, the size is reused on every later call.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Example: type Logout with userId "ab" costs 2 bytes for field 1 (tag plus varint 1) and 4
      // bytes for field 2 (tag, length 2, two data bytes), so the size is 6.
      if (((presenceBits & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream.computeEnumSize(1, type_.getNumber());
      }
      if (((presenceBits & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream.computeBytesSize(2, getUserIdBytes());
      }
      if (((presenceBits & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream.computeBytesSize(3, getDeviceIdBytes());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Java serialization of the message uses the base class's replacement object.
     */
    protected Object writeReplace()
            throws ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Each call returns a fresh builder whose fields start at the same defaults as initFields.
     */
    public static Relogin.ReloginBuilder newBuilder() {
      return Relogin.ReloginBuilder.create();
    }
    public Relogin.ReloginBuilder newBuilderForType() {
      return newBuilder();
    }
    /**
     * Copies only the fields set in prototype, so presence carries over into the builder.
     */
    public static Relogin.ReloginBuilder newBuilder(Relogin prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Relogin.ReloginBuilder toBuilder() {
      return newBuilder(this);
    }
    
    /**
     * Mutable counterpart of Relogin. bitField0_ tracks set fields with the same bit layout as
     * presenceBits, and buildPartial copies both the values and the bits into a new message.
     */
    public static final class ReloginBuilder extends
        GeneratedMessageLite.Builder<Relogin, Relogin.ReloginBuilder>
        implements ReloginOrBuilder {
      // Construct using com.iflytek.pushclient.packet.PushProtos.Relogin.newBuilder()
      private ReloginBuilder() {
        initBuilder();
      }
      
      // Nothing to set up beyond the field defaults.
      private void initBuilder() {}
      
      private static Relogin.ReloginBuilder create() {
        return new Relogin.ReloginBuilder();
      }
      
      /**
       * Resets each field to its default and clears its bit, so a cleared builder builds a message
       * with no fields present.
       */
      public Relogin.ReloginBuilder clear() {
        super.clear();
        type_ = Relogin.ReloginType.ReLogin;
        bitField0_ = (bitField0_ & ~0x00000001);
        userId_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        deviceId_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }
      
      /**
       * Takes a snapshot through buildPartial and merges it into a new builder. Unset fields stay
       * unset because mergeFrom copies only the fields whose bits are set.
       */
      public Relogin.ReloginBuilder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public Relogin getDefaultInstanceForType() {
        return Relogin.getDefaultInstance();
      }
      
      /**
       * Throws the library's uninitialized-message exception when type was never set; buildPartial
       * skips this check.
       */
      public Relogin build() {
        Relogin result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Copies every value, set or not, so unset fields carry the builder's defaults, and turns
       * the set bits into the message's presenceBits. The builder remains usable afterwards.
       */
      public Relogin buildPartial() {
        Relogin result = new Relogin(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.type_ = type_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.userId_ = userId_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.deviceId_ = deviceId_;
        result.presenceBits = to_bitField0_;
        return result;
      }
      
      public Relogin.ReloginBuilder mergeFrom(Relogin other) {
        // Reference comparison: merging the shared default instance changes nothing, so the method
        // returns at once.
        if (other == Relogin.getDefaultInstance()) return this;
        // Only fields present in other overwrite this builder; a userId absent from other leaves
        // this builder's userId as it was.
        if (other.hasType()) {
          setType(other.getType());
        }
        if (other.hasUserId()) {
          setUserId(other.getUserId());
        }
        if (other.hasDeviceId()) {
          setDeviceId(other.getDeviceId());
        }
        return this;
      }
      
      /**
       * Not cached, because the builder's bits can change between calls.
       */
      public final boolean isInitialized() {
        if (!hasType()) {
          
          return false;
        }
        return true;
      }
      
      /**
       * Reads tags until end of input or an end-group tag. Each tag is the field number shifted
       * left three bits, ORed with the wire type: 8 is field 1 as a varint, while 18 (field 2) and
       * 26 (field 3) are length-delimited.
       */
      public Relogin.ReloginBuilder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at end of input, which ends this message.
            case 0:
              
              return this;
            default: {
              // Unrecognized tags go to the base class, which skips the field. A false result
              // signals an end-group tag and stops parsing.
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            case 8: {
              // An enum number outside ReloginType leaves type and its bit untouched. A message
              // whose only type value is such a number therefore fails isInitialized.
              int rawValue = input.readEnum();
              Relogin.ReloginType value = Relogin.ReloginType.forNumber(rawValue);
              if (value != null) {
                bitField0_ |= 0x00000001;
                type_ = value;
              }
              break;
            }
            case 18: {
              // The raw ByteString is stored without a UTF-8 check; decoding waits for the
              // message's getUserId. If field 2 appears twice, the later value wins.
              bitField0_ |= 0x00000002;
              userId_ = input.readBytes();
              break;
            }
            case 26: {
              bitField0_ |= 0x00000004;
              deviceId_ = input.readBytes();
              break;
            }
          }
        }
      }
      
      /**
       * Same bit layout as Relogin.presenceBits: 0x1 type, 0x2 userId, 0x4 deviceId.
       */
      private int bitField0_;
      
      // required ReloginType type = 1;
      private Relogin.ReloginType type_ = Relogin.ReloginType.ReLogin;
      public boolean hasType() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Null is rejected with NullPointerException before the bit is set, so a failed call leaves
       * the builder unchanged.
       */
      public Relogin.ReloginBuilder setType(Relogin.ReloginType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        type_ = value;
        
        return this;
      }
      
      // optional string userId = 2;
      private Object userId_ = "";
      /**
       * Any non-null String is accepted. The empty string still sets the bit and is written as a
       * zero-length field.
       */
      public Relogin.ReloginBuilder setUserId(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        userId_ = value;
        
        return this;
      }
      
      // optional string deviceId = 3;
      private Object deviceId_ = "";
      public Relogin.ReloginBuilder setDeviceId(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        deviceId_ = value;
        
        return this;
      }
    }
    
    static {
      // The default instance gets its values from initFields and keeps zero presence bits.
      defaultInstance = new Relogin(true);
      defaultInstance.initFields();
    }
  }
  
  public static abstract interface HeartbeatOrBuilder
      extends MessageLiteOrBuilder {
    
  }
  /**
   * Message with a single required uint64 timestamp. It uses the same builder and presence-bit
   * scheme as Relogin.
   */
  public static final class Heartbeat extends
      GeneratedMessageLite
      implements HeartbeatOrBuilder {
    // Use Heartbeat.newBuilder() to construct.
    private Heartbeat(Heartbeat.HeartbeatBuilder builder) {
      super(builder);
    }
    private Heartbeat(boolean noInit) {}
    
    private static final Heartbeat defaultInstance;
    public static Heartbeat getDefaultInstance() {
      return defaultInstance;
    }
    
    public Heartbeat getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Only bit 0x1 is used, for timestamp.
     */
    private int presenceBits;
    // required uint64 timestamp = 1;
    private long timestamp_;
    public boolean hasTimestamp() {
      return ((presenceBits & 0x00000001) == 0x00000001);
    }
    /**
     * The uint64 wire value is held in a signed long, so values above Long.MAX_VALUE read as
     * negative; the bits themselves are unchanged.
     */
    public long getTimestamp() {
      return timestamp_;
    }
    
    /**
     * The default timestamp is 0, with no presence bit set.
     */
    private void initFields() {
      timestamp_ = 0L;
    }
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      // A Heartbeat without a timestamp is invalid, and so is any Command that contains one.
      if (!hasTimestamp()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Caches the size before writing, so a length prefix computed later by an enclosing message
      // reuses it.
      getSerializedSize();
      if (((presenceBits & 0x00000001) == 0x00000001)) {
        output.writeUInt64(1, timestamp_);
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((presenceBits & 0x00000001) == 0x00000001)) {
        // Example: timestamp 1 costs 2 bytes, a tag byte 8 and a one-byte varint. A negative long
        // is treated as a large unsigned value and costs 10 value bytes, 11 in total.
        size += CodedOutputStream.computeUInt64Size(1, timestamp_);
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    protected Object writeReplace()
            throws ObjectStreamException {
      return super.writeReplace();
    }
    
    public static Heartbeat.HeartbeatBuilder newBuilder() {
      return Heartbeat.HeartbeatBuilder.create();
    }
    public Heartbeat.HeartbeatBuilder newBuilderForType() {
      return newBuilder();
    }
    public static Heartbeat.HeartbeatBuilder newBuilder(Heartbeat prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Heartbeat.HeartbeatBuilder toBuilder() {
      return newBuilder(this);
    }
    
    /**
     * Mutable counterpart of Heartbeat, with bit 0x1 of bitField0_ marking timestamp.
     */
    public static final class HeartbeatBuilder extends
        GeneratedMessageLite.Builder<Heartbeat, Heartbeat.HeartbeatBuilder>
        implements HeartbeatOrBuilder {
      // Construct using com.iflytek.pushclient.packet.PushProtos.Heartbeat.newBuilder()
      private HeartbeatBuilder() {
        initBuilder();
      }
      
      // Nothing to set up beyond the field defaults.
      private void initBuilder() {}
      
      private static Heartbeat.HeartbeatBuilder create() {
        return new Heartbeat.HeartbeatBuilder();
      }
      
      /**
       * Returns timestamp to 0 and clears its bit.
       */
      public Heartbeat.HeartbeatBuilder clear() {
        super.clear();
        timestamp_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }
      
      public Heartbeat.HeartbeatBuilder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public Heartbeat getDefaultInstanceForType() {
        return Heartbeat.getDefaultInstance();
      }
      
      /**
       * Fails with the library's uninitialized-message exception when no timestamp was set.
       */
      public Heartbeat build() {
        Heartbeat result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Copies the value whether or not it was set. An unset bit here always pairs with the
       * default 0, because only setTimestamp and parsing set the bit and clear resets both.
       */
      public Heartbeat buildPartial() {
        Heartbeat result = new Heartbeat(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.timestamp_ = timestamp_;
        result.presenceBits = to_bitField0_;
        return result;
      }
      
      public Heartbeat.HeartbeatBuilder mergeFrom(Heartbeat other) {
        // Copies timestamp only when other has it; merging the default instance is a no-op.
        if (other == Heartbeat.getDefaultInstance()) return this;
        if (other.hasTimestamp()) {
          setTimestamp(other.getTimestamp());
        }
        return this;
      }
      
      public final boolean isInitialized() {
        if (!hasTimestamp()) {
          
          return false;
        }
        return true;
      }
      
      public Heartbeat.HeartbeatBuilder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // Tag 8 is field 1 with the varint wire type (1 << 3 | 0); every other tag is skipped.
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            case 8: {
              bitField0_ |= 0x00000001;
              // If field 1 appears more than once, each occurrence overwrites the last, so the
              // final one wins.
              timestamp_ = input.readUInt64();
              break;
            }
          }
        }
      }
      
      private int bitField0_;
      
      // required uint64 timestamp = 1;
      private long timestamp_ ;
      public boolean hasTimestamp() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Accepts any long, negative values included, and marks the field present.
       */
      public Heartbeat.HeartbeatBuilder setTimestamp(long value) {
        bitField0_ |= 0x00000001;
        timestamp_ = value;
        
        return this;
      }
    }
    
    static {
      defaultInstance = new Heartbeat(true);
      defaultInstance.initFields();
    }
  }
  
  public static abstract interface ParamOrBuilder
      extends MessageLiteOrBuilder {
    
  }
  /**
   * Key-value pair with a required string key and required bytes value; build succeeds only when
   * both are set.
   */
  public static final class Param extends
      GeneratedMessageLite
      implements ParamOrBuilder {
    // Use Param.newBuilder() to construct.
    private Param(Param.ParamBuilder builder) {
      super(builder);
    }
    private Param(boolean noInit) {}
    
    private static final Param defaultInstance;
    public static Param getDefaultInstance() {
      return defaultInstance;
    }
    
    public Param getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Bit 0x1 marks key and 0x2 marks value.
     */
    private int presenceBits;
    // required string key = 1;
    private Object key_;
    public boolean hasKey() {
      return ((presenceBits & 0x00000001) == 0x00000001);
    }
    /**
     * Decodes the key lazily, in the same String-or-bytes scheme as Relogin's string fields.
     */
    public String getKey() {
      Object ref = key_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          key_ = s;
        }
        return s;
      }
    }
    private ByteString getKeyBytes() {
      Object ref = key_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        key_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // required bytes value = 2;
    private ByteString value_;
    public boolean hasValue() {
      return ((presenceBits & 0x00000002) == 0x00000002);
    }
    /**
     * Returns the stored ByteString itself. ByteString cannot be modified, so callers cannot
     * change the message through it.
     */
    public ByteString getValue() {
      return value_;
    }
    
    /**
     * The default key is empty and the default value is ByteString.EMPTY, both without presence
     * bits.
     */
    private void initFields() {
      key_ = "";
      value_ = ByteString.EMPTY;
    }
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      // Both checks are needed: a Param holding a key but no value, such as one parsed from input
      // carrying only field 1, is invalid.
      if (!hasKey()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasValue()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      if (((presenceBits & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getKeyBytes());
      }
      if (((presenceBits & 0x00000002) == 0x00000002)) {
        // value_ is written as raw bytes, without any string conversion.
        output.writeBytes(2, value_);
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Example: key "k" with a 3-byte value gives 3 bytes for field 1 (tag, length 1, one byte)
      // and 5 bytes for field 2 (tag, length 3, three bytes), 8 in total.
      if (((presenceBits & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream.computeBytesSize(1, getKeyBytes());
      }
      if (((presenceBits & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream.computeBytesSize(2, value_);
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    protected Object writeReplace()
            throws ObjectStreamException {
      return super.writeReplace();
    }
    
    public static Param.ParamBuilder newBuilder() {
      return Param.ParamBuilder.create();
    }
    public Param.ParamBuilder newBuilderForType() {
      return newBuilder();
    }
    public static Param.ParamBuilder newBuilder(Param prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Param.ParamBuilder toBuilder() {
      return newBuilder(this);
    }
    
    /**
     * Mutable counterpart of Param, with the same two bits in bitField0_.
     */
    public static final class ParamBuilder extends
        GeneratedMessageLite.Builder<Param, Param.ParamBuilder>
        implements ParamOrBuilder {
      // Construct using com.iflytek.pushclient.packet.PushProtos.Param.newBuilder()
      private ParamBuilder() {
        initBuilder();
      }
      
      // Nothing to set up beyond the field defaults.
      private void initBuilder() {}
      
      private static Param.ParamBuilder create() {
        return new Param.ParamBuilder();
      }
      
      /**
       * Returns both fields to their defaults and clears both bits.
       */
      public Param.ParamBuilder clear() {
        super.clear();
        key_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        value_ = ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000002);
        return this;
      }
      
      public Param.ParamBuilder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public Param getDefaultInstanceForType() {
        return Param.getDefaultInstance();
      }
      
      /**
       * Fails unless both key and value were set.
       */
      public Param build() {
        Param result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Copies both values and maps the builder's bits one to one onto presenceBits.
       */
      public Param buildPartial() {
        Param result = new Param(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.key_ = key_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.value_ = value_;
        result.presenceBits = to_bitField0_;
        return result;
      }
      
      /**
       * Overwrites key and value only where other has them set.
       */
      public Param.ParamBuilder mergeFrom(Param other) {
        if (other == Param.getDefaultInstance()) return this;
        if (other.hasKey()) {
          setKey(other.getKey());
        }
        if (other.hasValue()) {
          setValue(other.getValue());
        }
        return this;
      }
      
      /**
       * Mirrors Param.isInitialized without caching, since the builder can still change.
       */
      public final boolean isInitialized() {
        if (!hasKey()) {
          
          return false;
        }
        if (!hasValue()) {
          
          return false;
        }
        return true;
      }
      
      public Param.ParamBuilder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // Tag 10 is field 1 and tag 18 is field 2, both length-delimited (field << 3 | 2).
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            case 10: {
              bitField0_ |= 0x00000001;
              // Key bytes are kept raw; UTF-8 validity is checked only when Param.getKey decodes
              // them.
              key_ = input.readBytes();
              break;
            }
            case 18: {
              bitField0_ |= 0x00000002;
              value_ = input.readBytes();
              break;
            }
          }
        }
      }
      
      private int bitField0_;
      
      // required string key = 1;
      private Object key_ = "";
      public boolean hasKey() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public Param.ParamBuilder setKey(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        key_ = value;
        
        return this;
      }
      
      // required bytes value = 2;
      private ByteString value_ = ByteString.EMPTY;
      public boolean hasValue() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * An empty ByteString is allowed and still counts as present.
       */
      public Param.ParamBuilder setValue(ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        value_ = value;
        
        return this;
      }
    }
    
    static {
      defaultInstance = new Param(true);
      defaultInstance.initFields();
    }
  }
  
  public static abstract interface CommandOrBuilder
      extends MessageLiteOrBuilder {
    
  }
  /**
   * Top-level envelope with a required CommandType, optional token, appId and packageName strings,
   * and four repeated lists of nested messages. Its builder keeps copy-on-write list state in
   * bitField0_ alongside field presence, and parseFrom is the entry point for decoding bytes.
   */
  public static final class Command extends
      GeneratedMessageLite
      implements CommandOrBuilder {
    // Use Command.newBuilder() to construct.
    private Command(Command.CommandBuilder builder) {
      super(builder);
    }
    private Command(boolean noInit) {}
    
    private static final Command defaultInstance;
    public static Command getDefaultInstance() {
      return defaultInstance;
    }
    
    public Command getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Five wire values, 0 to 4. The default instance and a fresh builder both use LOGIN (0).
     */
    public enum CommandType
        implements Internal.EnumLite {
      LOGIN(0, 0),
      LOGOUT(1, 1),
      PUSHMSG(2, 2),
      CMDMSG(3, 3),
      PUSHACK(4, 4),
      ;
      
      
      public final int getNumber() { return value; }
      
      /**
       * Any number outside 0 to 4 yields null, which the parser treats as an absent type.
       */
      public static CommandType forNumber(int value) {
        switch (value) {
          case 0: return LOGIN;
          case 1: return LOGOUT;
          case 2: return PUSHMSG;
          case 3: return CMDMSG;
          case 4: return PUSHACK;
          default: return null;
        }
      }
      
      private static Internal.EnumLiteMap<CommandType>
          internalValueMap =
            new Internal.EnumLiteMap<CommandType>() {
              public CommandType findValueByNumber(int number) {
                return CommandType.forNumber(number);
              }
            };
      
      private final int value;
      
      private CommandType(int index, int value) {
        this.value = value;
      }
    }
    
    /**
     * Only scalar fields have bits here: 0x1 type, 0x2 token, 0x4 appId and 0x8 packageName.
     * Repeated fields have no bits; an empty list means none were sent.
     */
    private int presenceBits;
    // required CommandType type = 1;
    private Command.CommandType type_;
    public boolean hasType() {
      return ((presenceBits & 0x00000001) == 0x00000001);
    }
    public Command.CommandType getType() {
      return type_;
    }
    
    // optional string token = 2;
    private Object token_;
    public boolean hasToken() {
      return ((presenceBits & 0x00000002) == 0x00000002);
    }
    /**
     * Token, appId and packageName all use the lazy String-or-bytes scheme shown for
     * Relogin.userId.
     */
    public String getToken() {
      Object ref = token_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          token_ = s;
        }
        return s;
      }
    }
    private ByteString getTokenBytes() {
      Object ref = token_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        token_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string appId = 3;
    private Object appId_;
    public boolean hasAppId() {
      return ((presenceBits & 0x00000004) == 0x00000004);
    }
    public String getAppId() {
      Object ref = appId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          appId_ = s;
        }
        return s;
      }
    }
    private ByteString getAppIdBytes() {
      Object ref = appId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        appId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // repeated Message messages = 4;
    private List<Message2> messages_;
    /**
     * Returns the list the message holds: the shared empty list, a list that buildPartial wrapped
     * as unmodifiable, or such a list adopted from another message. Calling add or remove on it
     * throws UnsupportedOperationException.
     */
    public List<Message2> getMessagesList() {
      return messages_;
    }
    public int getMessagesCount() {
      return messages_.size();
    }
    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to count minus 1.
     */
    public Message2 getMessages(int index) {
      return messages_.get(index);
    }
    
    // repeated Relogin relogins = 5;
    private List<Relogin> relogins_;
    public List<Relogin> getReloginsList() {
      return relogins_;
    }
    public int getReloginsCount() {
      return relogins_.size();
    }
    public Relogin getRelogins(int index) {
      return relogins_.get(index);
    }
    
    // repeated Param params = 6;
    private List<Param> params_;
    public int getParamsCount() {
      return params_.size();
    }
    public Param getParams(int index) {
      return params_.get(index);
    }
    
    // optional string packageName = 7;
    private Object packageName_;
    public boolean hasPackageName() {
      return ((presenceBits & 0x00000008) == 0x00000008);
    }
    public String getPackageName() {
      Object ref = packageName_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          packageName_ = s;
        }
        return s;
      }
    }
    private ByteString getPackageNameBytes() {
      Object ref = packageName_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        packageName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // repeated Heartbeat heartbeats = 8;
    private List<Heartbeat> heartbeats_;
    public int getHeartbeatsCount() {
      return heartbeats_.size();
    }
    public Heartbeat getHeartbeats(int index) {
      return heartbeats_.get(index);
    }
    
    /**
     * The lists start as the shared empty list, so the default instance reports zero entries for
     * each repeated field.
     */
    private void initFields() {
      type_ = Command.CommandType.LOGIN;
      token_ = "";
      appId_ = "";
      messages_ = Collections.emptyList();
      relogins_ = Collections.emptyList();
      params_ = Collections.emptyList();
      packageName_ = "";
      heartbeats_ = Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      if (!hasType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // Validity is recursive: a single nested entry missing its required field, such as a
      // Message2 without a title, makes the whole Command invalid.
      for (int i = 0; i < getMessagesCount(); i++) {
        if (!getMessages(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      for (int i = 0; i < getReloginsCount(); i++) {
        if (!getRelogins(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      for (int i = 0; i < getParamsCount(); i++) {
        if (!getParams(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      for (int i = 0; i < getHeartbeatsCount(); i++) {
        if (!getHeartbeats(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Computing the size first walks every nested message and caches its size, so the length
      // prefixes written by writeMessage below come from those caches.
      getSerializedSize();
      if (((presenceBits & 0x00000001) == 0x00000001)) {
        output.writeEnum(1, type_.getNumber());
      }
      if (((presenceBits & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getTokenBytes());
      }
      if (((presenceBits & 0x00000004) == 0x00000004)) {
        output.writeBytes(3, getAppIdBytes());
      }
      // Each repeated entry is written under the same field number, in list order, as a
      // length-prefixed nested message. packageName (field 7) is written between the lists so the
      // output stays in field-number order.
      for (int i = 0; i < messages_.size(); i++) {
        output.writeMessage(4, messages_.get(i));
      }
      for (int i = 0; i < relogins_.size(); i++) {
        output.writeMessage(5, relogins_.get(i));
      }
      for (int i = 0; i < params_.size(); i++) {
        output.writeMessage(6, params_.get(i));
      }
      if (((presenceBits & 0x00000008) == 0x00000008)) {
        output.writeBytes(7, getPackageNameBytes());
      }
      for (int i = 0; i < heartbeats_.size(); i++) {
        output.writeMessage(8, heartbeats_.get(i));
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((presenceBits & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream.computeEnumSize(1, type_.getNumber());
      }
      if (((presenceBits & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream.computeBytesSize(2, getTokenBytes());
      }
      if (((presenceBits & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream.computeBytesSize(3, getAppIdBytes());
      }
      for (int i = 0; i < messages_.size(); i++) {
        // Example: one Heartbeat with timestamp 1 has size 2, so computeMessageSize(8, ...) adds 1
        // tag byte, 1 length byte and 2 body bytes, 4 in total.
        size += CodedOutputStream.computeMessageSize(4, messages_.get(i));
      }
      for (int i = 0; i < relogins_.size(); i++) {
        size += CodedOutputStream.computeMessageSize(5, relogins_.get(i));
      }
      for (int i = 0; i < params_.size(); i++) {
        size += CodedOutputStream.computeMessageSize(6, params_.get(i));
      }
      if (((presenceBits & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream.computeBytesSize(7, getPackageNameBytes());
      }
      for (int i = 0; i < heartbeats_.size(); i++) {
        size += CodedOutputStream.computeMessageSize(8, heartbeats_.get(i));
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    protected Object writeReplace()
            throws ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Decodes a whole byte array through the builder's stream mergeFrom. buildParsed then throws
     * InvalidProtocolBufferException for a result that is not fully initialized, including any
     * nested entry; malformed or truncated input also surfaces as that exception.
     */
    public static Command parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    
    public static Command.CommandBuilder newBuilder() {
      return Command.CommandBuilder.create();
    }
    public Command.CommandBuilder newBuilderForType() {
      return newBuilder();
    }
    public static Command.CommandBuilder newBuilder(Command prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Command.CommandBuilder toBuilder() {
      return newBuilder(this);
    }
    
    /**
     * bitField0_ holds two kinds of bit. Bits 0x1, 0x2, 0x4 and 0x40 mark set scalars, while 0x8,
     * 0x10, 0x20 and 0x80 mark that the matching list is a private ArrayList this builder may
     * change in place.
     */
    public static final class CommandBuilder extends
        GeneratedMessageLite.Builder<Command, Command.CommandBuilder>
        implements CommandOrBuilder {
      // Construct using com.iflytek.pushclient.packet.PushProtos.Command.newBuilder()
      private CommandBuilder() {
        initBuilder();
      }
      
      // Nothing to set up beyond the field defaults.
      private void initBuilder() {}
      
      private static Command.CommandBuilder create() {
        return new Command.CommandBuilder();
      }
      
      /**
       * Reinstalls the empty list and clears its bit for each repeated field, so the next add
       * starts a new ArrayList.
       */
      public Command.CommandBuilder clear() {
        super.clear();
        type_ = Command.CommandType.LOGIN;
        bitField0_ = (bitField0_ & ~0x00000001);
        token_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        appId_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        messages_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000008);
        relogins_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000010);
        params_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000020);
        packageName_ = "";
        bitField0_ = (bitField0_ & ~0x00000040);
        heartbeats_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000080);
        return this;
      }
      
      public Command.CommandBuilder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public Command getDefaultInstanceForType() {
        return Command.getDefaultInstance();
      }
      
      public Command build() {
        Command result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Works like build but reports missing required fields as the checked
       * InvalidProtocolBufferException, so parseFrom callers see a parse error instead of the
       * unchecked exception that build throws.
       */
      private Command buildParsed()
          throws InvalidProtocolBufferException {
        Command result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      public Command buildPartial() {
        Command result = new Command(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.type_ = type_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.token_ = token_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.appId_ = appId_;
        // For lists the test uses the live bitField0_, not from_bitField0_. A mutable list is
        // wrapped as unmodifiable and its bit cleared, so a later add on this builder copies the
        // list instead of changing the one the message now holds.
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
          messages_ = Collections.unmodifiableList(messages_);
          bitField0_ = (bitField0_ & ~0x00000008);
        }
        result.messages_ = messages_;
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
          relogins_ = Collections.unmodifiableList(relogins_);
          bitField0_ = (bitField0_ & ~0x00000010);
        }
        result.relogins_ = relogins_;
        if (((bitField0_ & 0x00000020) == 0x00000020)) {
          params_ = Collections.unmodifiableList(params_);
          bitField0_ = (bitField0_ & ~0x00000020);
        }
        result.params_ = params_;
        // packageName uses builder bit 0x40 but message bit 0x8, because the message has no bits
        // for lists and packs its four scalar bits together.
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000008;
        }
        result.packageName_ = packageName_;
        if (((bitField0_ & 0x00000080) == 0x00000080)) {
          heartbeats_ = Collections.unmodifiableList(heartbeats_);
          bitField0_ = (bitField0_ & ~0x00000080);
        }
        result.heartbeats_ = heartbeats_;
        // Only scalar presence reaches the message; list ownership stays with the builder.
        result.presenceBits = to_bitField0_;
        return result;
      }
      
      public Command.CommandBuilder mergeFrom(Command other) {
        if (other == Command.getDefaultInstance()) return this;
        if (other.hasType()) {
          setType(other.getType());
        }
        if (other.hasToken()) {
          setToken(other.getToken());
        }
        if (other.hasAppId()) {
          setAppId(other.getAppId());
        }
        // A builder with no messages adopts other's list by reference and marks it as not mutable;
        // otherwise it makes its own list mutable and appends. Example: merging a Command with 2
        // messages into a builder holding 1 leaves 3, in that order.
        if (!other.messages_.isEmpty()) {
          if (messages_.isEmpty()) {
            messages_ = other.messages_;
            bitField0_ = (bitField0_ & ~0x00000008);
          } else {
            ensureMessagesIsMutable();
            messages_.addAll(other.messages_);
          }
          
        }
        if (!other.relogins_.isEmpty()) {
          if (relogins_.isEmpty()) {
            relogins_ = other.relogins_;
            bitField0_ = (bitField0_ & ~0x00000010);
          } else {
            ensureReloginsIsMutable();
            relogins_.addAll(other.relogins_);
          }
          
        }
        if (!other.params_.isEmpty()) {
          if (params_.isEmpty()) {
            params_ = other.params_;
            bitField0_ = (bitField0_ & ~0x00000020);
          } else {
            ensureParamsIsMutable();
            params_.addAll(other.params_);
          }
          
        }
        if (other.hasPackageName()) {
          setPackageName(other.getPackageName());
        }
        if (!other.heartbeats_.isEmpty()) {
          if (heartbeats_.isEmpty()) {
            heartbeats_ = other.heartbeats_;
            bitField0_ = (bitField0_ & ~0x00000080);
          } else {
            ensureHeartbeatsIsMutable();
            heartbeats_.addAll(other.heartbeats_);
          }
          
        }
        return this;
      }
      
      /**
       * Applies the same rules as Command.isInitialized to the builder's current lists, without
       * caching.
       */
      public final boolean isInitialized() {
        if (!hasType()) {
          
          return false;
        }
        for (int i = 0; i < getMessagesCount(); i++) {
          if (!getMessages(i).isInitialized()) {
            
            return false;
          }
        }
        for (int i = 0; i < getReloginsCount(); i++) {
          if (!getRelogins(i).isInitialized()) {
            
            return false;
          }
        }
        for (int i = 0; i < getParamsCount(); i++) {
          if (!getParams(i).isInitialized()) {
            
            return false;
          }
        }
        for (int i = 0; i < getHeartbeatsCount(); i++) {
          if (!getHeartbeats(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      
      public Command.CommandBuilder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            case 8: {
              int rawValue = input.readEnum();
              Command.CommandType value = Command.CommandType.forNumber(rawValue);
              // Unknown command numbers are dropped, which leaves type unset and the command
              // invalid unless a valid type appears elsewhere in the input.
              if (value != null) {
                bitField0_ |= 0x00000001;
                type_ = value;
              }
              break;
            }
            case 18: {
              bitField0_ |= 0x00000002;
              token_ = input.readBytes();
              break;
            }
            case 26: {
              bitField0_ |= 0x00000004;
              appId_ = input.readBytes();
              break;
            }
            // Tag 34 is field 4, length-delimited. Each nested entry is decoded by its own builder
            // and added with buildPartial, so a missing required field inside it is not rejected
            // here; buildParsed catches it through the recursive check.
            case 34: {
              Message2.MessageBuilder subBuilder = Message2.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addMessages(subBuilder.buildPartial());
              break;
            }
            case 42: {
              Relogin.ReloginBuilder subBuilder = Relogin.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addRelogins(subBuilder.buildPartial());
              break;
            }
            case 50: {
              Param.ParamBuilder subBuilder = Param.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addParams(subBuilder.buildPartial());
              break;
            }
            // Tag 58 is field 7, stored under builder bit 0x40.
            case 58: {
              bitField0_ |= 0x00000040;
              packageName_ = input.readBytes();
              break;
            }
            // Tag 66 is field 8 (8 << 3 | 2).
            case 66: {
              Heartbeat.HeartbeatBuilder subBuilder = Heartbeat.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addHeartbeats(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      /**
       * Bits not used by any field stay zero; clear and buildPartial touch only the eight bits
       * named above.
       */
      private int bitField0_;
      
      // required CommandType type = 1;
      private Command.CommandType type_ = Command.CommandType.LOGIN;
      public boolean hasType() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public Command.CommandBuilder setType(Command.CommandType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        type_ = value;
        
        return this;
      }
      
      // optional string token = 2;
      private Object token_ = "";
      public Command.CommandBuilder setToken(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        token_ = value;
        
        return this;
      }
      
      // optional string appId = 3;
      private Object appId_ = "";
      public Command.CommandBuilder setAppId(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        appId_ = value;
        
        return this;
      }
      
      // repeated Message messages = 4;
      private List<Message2> messages_ = Collections.emptyList();
      /**
       * Copy-on-write guard. When bit 0x8 is clear, the current list may be the shared empty list
       * or one held by a built message, so it is copied into a new ArrayList before any add.
       */
      private void ensureMessagesIsMutable() {
        if (!((bitField0_ & 0x00000008) == 0x00000008)) {
          messages_ = new ArrayList<Message2>(messages_);
          bitField0_ |= 0x00000008;
         }
      }
      public int getMessagesCount() {
        return messages_.size();
      }
      public Message2 getMessages(int index) {
        return messages_.get(index);
      }
      /**
       * Null entries are refused before the list is touched.
       */
      public Command.CommandBuilder addMessages(Message2 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureMessagesIsMutable();
        messages_.add(value);
        
        return this;
      }
      
      // repeated Relogin relogins = 5;
      private List<Relogin> relogins_ = Collections.emptyList();
      /**
       * Same copy-on-write guard for relogins, under bit 0x10.
       */
      private void ensureReloginsIsMutable() {
        if (!((bitField0_ & 0x00000010) == 0x00000010)) {
          relogins_ = new ArrayList<Relogin>(relogins_);
          bitField0_ |= 0x00000010;
         }
      }
      public int getReloginsCount() {
        return relogins_.size();
      }
      public Relogin getRelogins(int index) {
        return relogins_.get(index);
      }
      public Command.CommandBuilder addRelogins(Relogin value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureReloginsIsMutable();
        relogins_.add(value);
        
        return this;
      }
      
      // repeated Param params = 6;
      private List<Param> params_ = Collections.emptyList();
      /**
       * Same copy-on-write guard for params, under bit 0x20.
       */
      private void ensureParamsIsMutable() {
        if (!((bitField0_ & 0x00000020) == 0x00000020)) {
          params_ = new ArrayList<Param>(params_);
          bitField0_ |= 0x00000020;
         }
      }
      public int getParamsCount() {
        return params_.size();
      }
      public Param getParams(int index) {
        return params_.get(index);
      }
      public Command.CommandBuilder addParams(Param value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureParamsIsMutable();
        params_.add(value);
        
        return this;
      }
      
      // optional string packageName = 7;
      private Object packageName_ = "";
      public Command.CommandBuilder setPackageName(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000040;
        packageName_ = value;
        
        return this;
      }
      
      // repeated Heartbeat heartbeats = 8;
      private List<Heartbeat> heartbeats_ = Collections.emptyList();
      /**
       * Same copy-on-write guard for heartbeats, under bit 0x80.
       */
      private void ensureHeartbeatsIsMutable() {
        if (!((bitField0_ & 0x00000080) == 0x00000080)) {
          heartbeats_ = new ArrayList<Heartbeat>(heartbeats_);
          bitField0_ |= 0x00000080;
         }
      }
      public int getHeartbeatsCount() {
        return heartbeats_.size();
      }
      public Heartbeat getHeartbeats(int index) {
        return heartbeats_.get(index);
      }
      public Command.CommandBuilder addHeartbeats(Heartbeat value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureHeartbeatsIsMutable();
        heartbeats_.add(value);
        
        return this;
      }
      /**
       * Calls build on the given builder, so a HeartbeatBuilder without a timestamp throws here
       * instead of being added. Because the list is made mutable first, such a failure leaves the
       * list copied but without a new entry.
       */
      public Command.CommandBuilder addHeartbeats(
          Heartbeat.HeartbeatBuilder builderForValue) {
        ensureHeartbeatsIsMutable();
        heartbeats_.add(builderForValue.build());
        
        return this;
      }
    }
    
    static {
      // The default instance has empty lists, LOGIN as its type and no presence bits.
      defaultInstance = new Command(true);
      defaultInstance.initFields();
    }
  }
  
  public static abstract interface MessageOrBuilder
      extends MessageLiteOrBuilder {
    
  }
  /**
   * Push payload with a required title and sixteen optional fields covering text, the message type
   * and action enums, media bytes, display flags, expiry, priority, payload and signature.
   */
  public static final class Message2 extends
      GeneratedMessageLite
      implements MessageOrBuilder {
    // Use Message2.newBuilder() to construct.
    private Message2(Message2.MessageBuilder builder) {
      super(builder);
    }
    private Message2(boolean noInit) {}
    
    private static final Message2 defaultInstance;
    public static Message2 getDefaultInstance() {
      return defaultInstance;
    }
    
    public Message2 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Wire values 0 to 3; NOTIFICATION is the default.
     */
    public enum MessageType
        implements Internal.EnumLite {
      NOTIFICATION(0, 0),
      MESSAGE(1, 1),
      RICH_MEDIA(2, 2),
      INCREMENTAL_UPDATE(3, 3),
      ;
      
      
      public final int getNumber() { return value; }
      
      /**
       * Any other number, such as 4, yields null.
       */
      public static MessageType forNumber(int value) {
        switch (value) {
          case 0: return NOTIFICATION;
          case 1: return MESSAGE;
          case 2: return RICH_MEDIA;
          case 3: return INCREMENTAL_UPDATE;
          default: return null;
        }
      }
      
      private static Internal.EnumLiteMap<MessageType>
          valueMap =
            new Internal.EnumLiteMap<MessageType>() {
              public MessageType findValueByNumber(int number) {
                return MessageType.forNumber(number);
              }
            };
      
      private final int value;
      
      private MessageType(int index, int value) {
        this.value = value;
      }
    }
    
    /**
     * Wire values 0 to 2; StartApp is the default.
     */
    public enum ActionType
        implements Internal.EnumLite {
      StartApp(0, 0),
      OpenWeb(1, 1),
      CUSTOM(2, 2),
      ;
      
      
      public final int getNumber() { return value; }
      
      /**
       * Any other number, such as 3, yields null.
       */
      public static ActionType forNumber(int value) {
        switch (value) {
          case 0: return StartApp;
          case 1: return OpenWeb;
          case 2: return CUSTOM;
          default: return null;
        }
      }
      
      private static Internal.EnumLiteMap<ActionType>
          valueMap =
            new Internal.EnumLiteMap<ActionType>() {
              public ActionType findValueByNumber(int number) {
                return ActionType.forNumber(number);
              }
            };
      
      private final int value;
      
      private ActionType(int index, int value) {
        this.value = value;
      }
    }
    
    /**
     * Field n uses bit 1 << (n - 1): expireSeconds, field 13, is 0x1000, and signature, field 17,
     * is 0x10000.
     */
    private int presenceBits;
    // required string title = 1;
    private Object title_;
    public boolean hasTitle() {
      return ((presenceBits & 0x00000001) == 0x00000001);
    }
    /**
     * title, content and extra use the lazy String-or-bytes scheme; the bytes fields below are
     * returned as stored.
     */
    public String getTitle() {
      Object ref = title_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          title_ = s;
        }
        return s;
      }
    }
    private ByteString getTitleBytes() {
      Object ref = title_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        title_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional uint64 id = 2;
    private long id_;
    public boolean hasId() {
      return ((presenceBits & 0x00000002) == 0x00000002);
    }
    /**
     * The uint64 id is held in a signed long, so ids above Long.MAX_VALUE read as negative.
     */
    public long getId() {
      return id_;
    }
    
    // optional string content = 3;
    private Object content_;
    public boolean hasContent() {
      return ((presenceBits & 0x00000004) == 0x00000004);
    }
    public String getContent() {
      Object ref = content_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          content_ = s;
        }
        return s;
      }
    }
    private ByteString getContentBytes() {
      Object ref = content_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        content_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional MessageType messageType = 4;
    private Message2.MessageType messageType_;
    public boolean hasMessageType() {
      return ((presenceBits & 0x00000008) == 0x00000008);
    }
    public Message2.MessageType getMessageType() {
      return messageType_;
    }
    
    // optional bytes icon = 5;
    private ByteString icon_;
    public boolean hasIcon() {
      return ((presenceBits & 0x00000010) == 0x00000010);
    }
    public ByteString getIcon() {
      return icon_;
    }
    
    // optional bytes image = 6;
    private ByteString image_;
    public boolean hasImage() {
      return ((presenceBits & 0x00000020) == 0x00000020);
    }
    public ByteString getImage() {
      return image_;
    }
    
    // optional bytes url = 7;
    private ByteString url_;
    public boolean hasUrl() {
      return ((presenceBits & 0x00000040) == 0x00000040);
    }
    /**
     * url is kept as raw bytes rather than a String, so the caller chooses how to decode it.
     */
    public ByteString getUrl() {
      return url_;
    }
    
    // optional ActionType action = 8;
    private Message2.ActionType action_;
    public boolean hasAction() {
      return ((presenceBits & 0x00000080) == 0x00000080);
    }
    public Message2.ActionType getAction() {
      return action_;
    }
    
    // optional bool sound = 9;
    private boolean sound_;
    public boolean hasSound() {
      return ((presenceBits & 0x00000100) == 0x00000100);
    }
    public boolean getSound() {
      return sound_;
    }
    
    // optional bool vibrate = 10;
    private boolean vibrate_;
    public boolean hasVibrate() {
      return ((presenceBits & 0x00000200) == 0x00000200);
    }
    public boolean getVibrate() {
      return vibrate_;
    }
    
    // optional bool light = 11;
    private boolean light_;
    public boolean hasLight() {
      return ((presenceBits & 0x00000400) == 0x00000400);
    }
    public boolean getLight() {
      return light_;
    }
    
    // optional bool autoCancel = 12;
    private boolean autoCancel_;
    public boolean hasAutoCancel() {
      return ((presenceBits & 0x00000800) == 0x00000800);
    }
    public boolean getAutoCancel() {
      return autoCancel_;
    }
    
    // optional int32 expireSeconds = 13;
    private int expireSeconds_;
    public boolean hasExpireSeconds() {
      return ((presenceBits & 0x00001000) == 0x00001000);
    }
    /**
     * Returns 600 when the field was never set, because both initFields and the builder default to
     * 600. Only hasExpireSeconds tells an explicit 600 apart from the default.
     */
    public int getExpireSeconds() {
      return expireSeconds_;
    }
    
    // optional string extra = 14;
    private Object extra_;
    public boolean hasExtra() {
      return ((presenceBits & 0x00002000) == 0x00002000);
    }
    public String getExtra() {
      Object ref = extra_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          extra_ = s;
        }
        return s;
      }
    }
    private ByteString getExtraBytes() {
      Object ref = extra_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        extra_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional int32 priority = 15;
    private int priority_;
    public boolean hasPriority() {
      return ((presenceBits & 0x00004000) == 0x00004000);
    }
    public int getPriority() {
      return priority_;
    }
    
    // optional bytes payload = 16;
    private ByteString payload_;
    public boolean hasPayload() {
      return ((presenceBits & 0x00008000) == 0x00008000);
    }
    public ByteString getPayload() {
      return payload_;
    }
    
    // optional bytes signature = 17;
    private ByteString signature_;
    public boolean hasSignature() {
      return ((presenceBits & 0x00010000) == 0x00010000);
    }
    public ByteString getSignature() {
      return signature_;
    }
    
    /**
     * Gives every field its default without presence bits; only expireSeconds has a non-zero
     * default.
     */
    private void initFields() {
      title_ = "";
      id_ = 0L;
      content_ = "";
      messageType_ = Message2.MessageType.NOTIFICATION;
      icon_ = ByteString.EMPTY;
      image_ = ByteString.EMPTY;
      url_ = ByteString.EMPTY;
      action_ = Message2.ActionType.StartApp;
      sound_ = false;
      vibrate_ = false;
      light_ = false;
      autoCancel_ = false;
      expireSeconds_ = 600;
      extra_ = "";
      priority_ = 0;
      payload_ = ByteString.EMPTY;
      signature_ = ByteString.EMPTY;
    }
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      // title is the only required field.
      if (!hasTitle()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Caches the size before writing so an enclosing Command's length prefix for this message
      // reuses it.
      getSerializedSize();
      if (((presenceBits & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getTitleBytes());
      }
      if (((presenceBits & 0x00000002) == 0x00000002)) {
        output.writeUInt64(2, id_);
      }
      if (((presenceBits & 0x00000004) == 0x00000004)) {
        output.writeBytes(3, getContentBytes());
      }
      if (((presenceBits & 0x00000008) == 0x00000008)) {
        output.writeEnum(4, messageType_.getNumber());
      }
      if (((presenceBits & 0x00000010) == 0x00000010)) {
        output.writeBytes(5, icon_);
      }
      if (((presenceBits & 0x00000020) == 0x00000020)) {
        output.writeBytes(6, image_);
      }
      if (((presenceBits & 0x00000040) == 0x00000040)) {
        output.writeBytes(7, url_);
      }
      if (((presenceBits & 0x00000080) == 0x00000080)) {
        output.writeEnum(8, action_.getNumber());
      }
      if (((presenceBits & 0x00000100) == 0x00000100)) {
        output.writeBool(9, sound_);
      }
      if (((presenceBits & 0x00000200) == 0x00000200)) {
        output.writeBool(10, vibrate_);
      }
      if (((presenceBits & 0x00000400) == 0x00000400)) {
        output.writeBool(11, light_);
      }
      if (((presenceBits & 0x00000800) == 0x00000800)) {
        output.writeBool(12, autoCancel_);
      }
      if (((presenceBits & 0x00001000) == 0x00001000)) {
        // int32 values go out as varints; a negative expireSeconds or priority is sign-extended
        // and takes 10 bytes.
        output.writeInt32(13, expireSeconds_);
      }
      if (((presenceBits & 0x00002000) == 0x00002000)) {
        output.writeBytes(14, getExtraBytes());
      }
      if (((presenceBits & 0x00004000) == 0x00004000)) {
        output.writeInt32(15, priority_);
      }
      if (((presenceBits & 0x00008000) == 0x00008000)) {
        // Field 16 and above need a two-byte tag, for example 130 for payload.
        output.writeBytes(16, payload_);
      }
      if (((presenceBits & 0x00010000) == 0x00010000)) {
        output.writeBytes(17, signature_);
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((presenceBits & 0x00000001) == 0x00000001)) {
        // Example: a title "Hi" alone gives 4 bytes (tag 10, length 2, two bytes); setting sound
        // to true adds 2 more (tag 72 and value 1).
        size += CodedOutputStream.computeBytesSize(1, getTitleBytes());
      }
      if (((presenceBits & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream.computeUInt64Size(2, id_);
      }
      if (((presenceBits & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream.computeBytesSize(3, getContentBytes());
      }
      if (((presenceBits & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream.computeEnumSize(4, messageType_.getNumber());
      }
      if (((presenceBits & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream.computeBytesSize(5, icon_);
      }
      if (((presenceBits & 0x00000020) == 0x00000020)) {
        size += CodedOutputStream.computeBytesSize(6, image_);
      }
      if (((presenceBits & 0x00000040) == 0x00000040)) {
        size += CodedOutputStream.computeBytesSize(7, url_);
      }
      if (((presenceBits & 0x00000080) == 0x00000080)) {
        size += CodedOutputStream.computeEnumSize(8, action_.getNumber());
      }
      if (((presenceBits & 0x00000100) == 0x00000100)) {
        size += CodedOutputStream.computeBoolSize(9, sound_);
      }
      if (((presenceBits & 0x00000200) == 0x00000200)) {
        size += CodedOutputStream.computeBoolSize(10, vibrate_);
      }
      if (((presenceBits & 0x00000400) == 0x00000400)) {
        size += CodedOutputStream.computeBoolSize(11, light_);
      }
      if (((presenceBits & 0x00000800) == 0x00000800)) {
        size += CodedOutputStream.computeBoolSize(12, autoCancel_);
      }
      if (((presenceBits & 0x00001000) == 0x00001000)) {
        size += CodedOutputStream.computeInt32Size(13, expireSeconds_);
      }
      if (((presenceBits & 0x00002000) == 0x00002000)) {
        size += CodedOutputStream.computeBytesSize(14, getExtraBytes());
      }
      if (((presenceBits & 0x00004000) == 0x00004000)) {
        size += CodedOutputStream.computeInt32Size(15, priority_);
      }
      if (((presenceBits & 0x00008000) == 0x00008000)) {
        size += CodedOutputStream.computeBytesSize(16, payload_);
      }
      if (((presenceBits & 0x00010000) == 0x00010000)) {
        size += CodedOutputStream.computeBytesSize(17, signature_);
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    protected Object writeReplace()
            throws ObjectStreamException {
      return super.writeReplace();
    }
    
    public static Message2.MessageBuilder newBuilder() {
      return Message2.MessageBuilder.create();
    }
    public Message2.MessageBuilder newBuilderForType() {
      return newBuilder();
    }
    public static Message2.MessageBuilder newBuilder(Message2 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Message2.MessageBuilder toBuilder() {
      return newBuilder(this);
    }
    
    /**
     * Mutable counterpart of Message2; bitField0_ uses the same seventeen bits as presenceBits.
     */
    public static final class MessageBuilder extends
        GeneratedMessageLite.Builder<Message2, Message2.MessageBuilder>
        implements MessageOrBuilder {
      // Construct using com.iflytek.pushclient.packet.PushProtos.Message2.newBuilder()
      private MessageBuilder() {
        initBuilder();
      }
      
      // Nothing to set up beyond the field defaults.
      private void initBuilder() {}
      
      private static Message2.MessageBuilder create() {
        return new Message2.MessageBuilder();
      }
      
      /**
       * Restores expireSeconds to 600 rather than 0, matching initFields, and clears all seventeen
       * bits.
       */
      public Message2.MessageBuilder clear() {
        super.clear();
        title_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        id_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000002);
        content_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        messageType_ = Message2.MessageType.NOTIFICATION;
        bitField0_ = (bitField0_ & ~0x00000008);
        icon_ = ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000010);
        image_ = ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000020);
        url_ = ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000040);
        action_ = Message2.ActionType.StartApp;
        bitField0_ = (bitField0_ & ~0x00000080);
        sound_ = false;
        bitField0_ = (bitField0_ & ~0x00000100);
        vibrate_ = false;
        bitField0_ = (bitField0_ & ~0x00000200);
        light_ = false;
        bitField0_ = (bitField0_ & ~0x00000400);
        autoCancel_ = false;
        bitField0_ = (bitField0_ & ~0x00000800);
        expireSeconds_ = 600;
        bitField0_ = (bitField0_ & ~0x00001000);
        extra_ = "";
        bitField0_ = (bitField0_ & ~0x00002000);
        priority_ = 0;
        bitField0_ = (bitField0_ & ~0x00004000);
        payload_ = ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00008000);
        signature_ = ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00010000);
        return this;
      }
      
      public Message2.MessageBuilder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public Message2 getDefaultInstanceForType() {
        return Message2.getDefaultInstance();
      }
      
      /**
       * Fails with the library's uninitialized-message exception unless title was set.
       */
      public Message2 build() {
        Message2 result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Copies all seventeen values, and the seventeen bits map one to one, unlike Command, where
       * packageName moves to a different bit.
       */
      public Message2 buildPartial() {
        Message2 result = new Message2(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.title_ = title_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.id_ = id_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.content_ = content_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.messageType_ = messageType_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.icon_ = icon_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.image_ = image_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.url_ = url_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.action_ = action_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.sound_ = sound_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        result.vibrate_ = vibrate_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.light_ = light_;
        if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
          to_bitField0_ |= 0x00000800;
        }
        result.autoCancel_ = autoCancel_;
        if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
          to_bitField0_ |= 0x00001000;
        }
        result.expireSeconds_ = expireSeconds_;
        if (((from_bitField0_ & 0x00002000) == 0x00002000)) {
          to_bitField0_ |= 0x00002000;
        }
        result.extra_ = extra_;
        if (((from_bitField0_ & 0x00004000) == 0x00004000)) {
          to_bitField0_ |= 0x00004000;
        }
        result.priority_ = priority_;
        if (((from_bitField0_ & 0x00008000) == 0x00008000)) {
          to_bitField0_ |= 0x00008000;
        }
        result.payload_ = payload_;
        if (((from_bitField0_ & 0x00010000) == 0x00010000)) {
          to_bitField0_ |= 0x00010000;
        }
        result.signature_ = signature_;
        result.presenceBits = to_bitField0_;
        return result;
      }
      
      /**
       * Each field from other overwrites this builder only when it is set there. Bytes fields are
       * shared by reference, and strings pass through the getters, so raw bytes are decoded first.
       */
      public Message2.MessageBuilder mergeFrom(Message2 other) {
        if (other == Message2.getDefaultInstance()) return this;
        if (other.hasTitle()) {
          setTitle(other.getTitle());
        }
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasContent()) {
          setContent(other.getContent());
        }
        if (other.hasMessageType()) {
          setMessageType(other.getMessageType());
        }
        if (other.hasIcon()) {
          setIcon(other.getIcon());
        }
        if (other.hasImage()) {
          setImage(other.getImage());
        }
        if (other.hasUrl()) {
          setUrl(other.getUrl());
        }
        if (other.hasAction()) {
          setAction(other.getAction());
        }
        if (other.hasSound()) {
          setSound(other.getSound());
        }
        if (other.hasVibrate()) {
          setVibrate(other.getVibrate());
        }
        if (other.hasLight()) {
          setLight(other.getLight());
        }
        if (other.hasAutoCancel()) {
          setAutoCancel(other.getAutoCancel());
        }
        if (other.hasExpireSeconds()) {
          setExpireSeconds(other.getExpireSeconds());
        }
        if (other.hasExtra()) {
          setExtra(other.getExtra());
        }
        if (other.hasPriority()) {
          setPriority(other.getPriority());
        }
        if (other.hasPayload()) {
          setPayload(other.getPayload());
        }
        if (other.hasSignature()) {
          setSignature(other.getSignature());
        }
        return this;
      }
      
      public final boolean isInitialized() {
        if (!hasTitle()) {
          
          return false;
        }
        return true;
      }
      
      /**
       * Tags follow field << 3 | wire type: varint tags are 16 for id, 32 and 64 for the enums, 72
       * to 96 for the flags, and 104 and 120 for the ints; length-delimited tags run from 10 for
       * title up to 138 for field 17.
       */
      public Message2.MessageBuilder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            case 10: {
              bitField0_ |= 0x00000001;
              title_ = input.readBytes();
              break;
            }
            // id is read as an unsigned 64-bit value into a signed long.
            case 16: {
              bitField0_ |= 0x00000002;
              id_ = input.readUInt64();
              break;
            }
            case 26: {
              bitField0_ |= 0x00000004;
              content_ = input.readBytes();
              break;
            }
            // A MessageType number outside 0 to 3 is dropped, and messageType keeps its previous
            // value and bit.
            case 32: {
              int rawValue = input.readEnum();
              Message2.MessageType value = Message2.MessageType.forNumber(rawValue);
              if (value != null) {
                bitField0_ |= 0x00000008;
                messageType_ = value;
              }
              break;
            }
            case 42: {
              bitField0_ |= 0x00000010;
              icon_ = input.readBytes();
              break;
            }
            case 50: {
              bitField0_ |= 0x00000020;
              image_ = input.readBytes();
              break;
            }
            case 58: {
              bitField0_ |= 0x00000040;
              url_ = input.readBytes();
              break;
            }
            // An ActionType number outside 0 to 2 is dropped the same way.
            case 64: {
              int rawValue = input.readEnum();
              Message2.ActionType value = Message2.ActionType.forNumber(rawValue);
              if (value != null) {
                bitField0_ |= 0x00000080;
                action_ = value;
              }
              break;
            }
            case 72: {
              bitField0_ |= 0x00000100;
              sound_ = input.readBool();
              break;
            }
            case 80: {
              bitField0_ |= 0x00000200;
              vibrate_ = input.readBool();
              break;
            }
            case 88: {
              bitField0_ |= 0x00000400;
              light_ = input.readBool();
              break;
            }
            case 96: {
              bitField0_ |= 0x00000800;
              autoCancel_ = input.readBool();
              break;
            }
            case 104: {
              bitField0_ |= 0x00001000;
              // readInt32 keeps negative values, so an expiry of -1 is stored as -1.
              expireSeconds_ = input.readInt32();
              break;
            }
            case 114: {
              bitField0_ |= 0x00002000;
              extra_ = input.readBytes();
              break;
            }
            case 120: {
              bitField0_ |= 0x00004000;
              priority_ = input.readInt32();
              break;
            }
            // Tag 130 is field 16 with wire type 2 (16 * 8 + 2). It takes two bytes on the wire,
            // but readTag returns it as one int.
            case 130: {
              bitField0_ |= 0x00008000;
              payload_ = input.readBytes();
              break;
            }
            case 138: {
              bitField0_ |= 0x00010000;
              signature_ = input.readBytes();
              break;
            }
          }
        }
      }
      
      private int bitField0_;
      
      // required string title = 1;
      private Object title_ = "";
      public boolean hasTitle() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Rejects null; the empty string is accepted and still satisfies the required-title check.
       */
      public Message2.MessageBuilder setTitle(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        title_ = value;
        
        return this;
      }
      
      // optional uint64 id = 2;
      private long id_ ;
      /**
       * Accepts any long and marks id present, even 0.
       */
      public Message2.MessageBuilder setId(long value) {
        bitField0_ |= 0x00000002;
        id_ = value;
        
        return this;
      }
      
      // optional string content = 3;
      private Object content_ = "";
      public Message2.MessageBuilder setContent(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        content_ = value;
        
        return this;
      }
      
      // optional MessageType messageType = 4;
      private Message2.MessageType messageType_ = Message2.MessageType.NOTIFICATION;
      public Message2.MessageBuilder setMessageType(Message2.MessageType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000008;
        messageType_ = value;
        
        return this;
      }
      
      // optional bytes icon = 5;
      private ByteString icon_ = ByteString.EMPTY;
      public Message2.MessageBuilder setIcon(ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        icon_ = value;
        
        return this;
      }
      
      // optional bytes image = 6;
      private ByteString image_ = ByteString.EMPTY;
      public Message2.MessageBuilder setImage(ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        image_ = value;
        
        return this;
      }
      
      // optional bytes url = 7;
      private ByteString url_ = ByteString.EMPTY;
      public Message2.MessageBuilder setUrl(ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000040;
        url_ = value;
        
        return this;
      }
      
      // optional ActionType action = 8;
      private Message2.ActionType action_ = Message2.ActionType.StartApp;
      public Message2.MessageBuilder setAction(Message2.ActionType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000080;
        action_ = value;
        
        return this;
      }
      
      // optional bool sound = 9;
      private boolean sound_ ;
      public Message2.MessageBuilder setSound(boolean value) {
        bitField0_ |= 0x00000100;
        sound_ = value;
        
        return this;
      }
      
      // optional bool vibrate = 10;
      private boolean vibrate_ ;
      public Message2.MessageBuilder setVibrate(boolean value) {
        bitField0_ |= 0x00000200;
        vibrate_ = value;
        
        return this;
      }
      
      // optional bool light = 11;
      private boolean light_ ;
      public Message2.MessageBuilder setLight(boolean value) {
        bitField0_ |= 0x00000400;
        light_ = value;
        
        return this;
      }
      
      // optional bool autoCancel = 12;
      private boolean autoCancel_ ;
      public Message2.MessageBuilder setAutoCancel(boolean value) {
        bitField0_ |= 0x00000800;
        autoCancel_ = value;
        
        return this;
      }
      
      // optional int32 expireSeconds = 13;
      private int expireSeconds_ = 600;
      /**
       * Performs no range check: zero or negative values are stored and marked present.
       */
      public Message2.MessageBuilder setExpireSeconds(int value) {
        bitField0_ |= 0x00001000;
        expireSeconds_ = value;
        
        return this;
      }
      
      // optional string extra = 14;
      private Object extra_ = "";
      public Message2.MessageBuilder setExtra(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00002000;
        extra_ = value;
        
        return this;
      }
      
      // optional int32 priority = 15;
      private int priority_ ;
      /**
       * Accepts any int, negative included, and marks priority present.
       */
      public Message2.MessageBuilder setPriority(int value) {
        bitField0_ |= 0x00004000;
        priority_ = value;
        
        return this;
      }
      
      // optional bytes payload = 16;
      private ByteString payload_ = ByteString.EMPTY;
      public Message2.MessageBuilder setPayload(ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00008000;
        payload_ = value;
        
        return this;
      }
      
      // optional bytes signature = 17;
      private ByteString signature_ = ByteString.EMPTY;
      /**
       * Rejects null; an empty ByteString still marks signature present and is written as a
       * zero-length field.
       */
      public Message2.MessageBuilder setSignature(ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00010000;
        signature_ = value;
        
        return this;
      }
    }
    
    static {
      // The default instance gets NOTIFICATION, StartApp and expireSeconds 600, with no presence
      // bits set.
      defaultInstance = new Message2(true);
      defaultInstance.initFields();
    }
  }
  
}
