/*
 * Defines five protobuf-nano message classes for exchanging data over the protobuf wire format: a
 * request envelope and a response envelope, plus key/value entries, host records and MIME parts
 * that the envelopes carry as repeated fields. Every class follows one cycle: clear() sets each
 * field to its default (empty string, shared empty array or empty bytes) and marks the cached size
 * unknown. writeTo() and computeSerializedSize() then walk the fields in the same order under the
 * same skip conditions, and mergeFrom() reads tags and dispatches on them until the input ends.
 * The static parseFrom helpers always start from a fresh instance, so nothing from an earlier
 * parse leaks into the result.
 */
package com.iflytek.statssdk.entity.pb.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * Acts only as a namespace: it declares no methods of its own, and each message class below is a
 * public static nested class reached as CommonProtos.X.
 */
public interface CommonProtos {

    /**
     * Request envelope with string fields numbered 1 to 19 and 21 to 26, repeated Entry records as
     * field 20 and repeated MimePart records as field 100; writeTo emits them in ascending
     * field-number order.
     */
    public final static class CommonRequest extends MessageNano
    {
        /**
         * Volatile so that the zero-length array created inside the double-checked block in
         * emptyArray is fully visible to threads that read it without taking the lock.
         */
        private static volatile CommonRequest[] _emptyArray = null;

        /**
         * Field 1, and the only string in this message that writeTo emits even when it is empty.
         */
        public String appId;

        public String appKey;

        public String pkgName;

        /**
         * 调用链
         */
        public String traceId;

        public String uid;

        public String imsi;

        /**
         * 设备串号
         */
        public String imei;

        /**
         * mac地址
         */
        public String mac;

        /**
         * cpu信息
         */
        public String cpu;

        /**
         * android平台id
         */
        public String androidId;

        public String osid;

        public String ua;

        public String ap;

        public String version;

        public String df;

        public String caller;

        public String userId;

        public String sid;

        /**
         * 自定义信息
         */
        public Entry[] extras;

        public String time;

        /**
         * 小区id
         */
        public String cellId;

        public String state;

        public String bundleInfo;

        public String ip;

        public String uuid;

        public String callScene;

        /**
         * mime类型数据
         */
        public MimePart[] mimes;

        /**
         * Returns one shared zero-length array on every call; because an array of length zero has
         * no slots to change, a single instance can stand in as the default wherever a
         * CommonRequest array is needed.
         */
        public static CommonRequest[] emptyArray() {
            if (_emptyArray == null) {
                // The lock is the library-wide InternalNano.LAZY_INIT_LOCK, the same one used by
                // the emptyArray methods of all five classes in this file.
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    // Checked again under the lock because another thread may have created the
                    // array while this one was waiting, and a second allocation would break the
                    // single-instance rule.
                    if (_emptyArray == null) {
                        _emptyArray = new CommonRequest[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Calling clear() here guarantees that every string and array field starts non-null, which
         * writeTo and computeSerializedSize rely on when they call equals and read lengths.
         */
        public CommonRequest()
        {
            clear();
        }

        /**
         * Resets every field to its default and returns this for chaining; calling it on a reused
         * instance discards all data from an earlier mergeFrom, including entries and MIME parts.
         */
        public CommonRequest clear() {
            appId = "";
            appKey = "";
            pkgName = "";
            traceId = "";
            uid = "";
            imsi = "";
            imei = "";
            mac = "";
            cpu = "";
            androidId = "";
            osid = "";
            ua = "";
            ap = "";
            version = "";
            df = "";
            caller = "";
            userId = "";
            sid = "";
            time = "";
            // Reset to the shared empty array instead of null, so the length checks in writeTo and
            // computeSerializedSize see zero and emit nothing for field 20.
            extras = Entry.emptyArray();
            cellId = "";
            state = "";
            bundleInfo = "";
            ip = "";
            uuid = "";
            callScene = "";
            mimes = MimePart.emptyArray();
            // Minus one marks the cached serialized size as unknown, so the next size query
            // recomputes it from the current field values instead of reusing a stale number.
            cachedSize = -1;
            return this;
        }

        /**
         * String fields must be non-null here because each one is tested with equals before it is
         * written; an empty string is skipped, so on the wire an unset field and one set to ""
         * look identical.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Written without an emptiness check, so even an empty appId produces two bytes: the
            // tag 10 followed by a length of zero.
            output.writeString(1, appId);
            if (!appKey.equals("")) {
                output.writeString(2, appKey);
            }
            if (!pkgName.equals("")) {
                output.writeString(3, pkgName);
            }
            if (!traceId.equals("")) {
                output.writeString(4, traceId);
            }
            if (!uid.equals("")) {
                output.writeString(5, uid);
            }
            if (!imsi.equals("")) {
                output.writeString(6, imsi);
            }
            if (!imei.equals("")) {
                output.writeString(7, imei);
            }
            if (!mac.equals("")) {
                output.writeString(8, mac);
            }
            if (!cpu.equals("")) {
                output.writeString(9, cpu);
            }
            if (!androidId.equals("")) {
                output.writeString(10, androidId);
            }
            if (!osid.equals("")) {
                output.writeString(11, osid);
            }
            if (!ua.equals("")) {
                output.writeString(12, ua);
            }
            if (!ap.equals("")) {
                output.writeString(13, ap);
            }
            if (!version.equals("")) {
                output.writeString(14, version);
            }
            if (!df.equals("")) {
                output.writeString(15, df);
            }
            if (!caller.equals("")) {
                output.writeString(16, caller);
            }
            if (!userId.equals("")) {
                output.writeString(17, userId);
            }
            if (!sid.equals("")) {
                output.writeString(18, sid);
            }
            if (!time.equals("")) {
                output.writeString(19, time);
            }
            // A null array, an empty array and null elements all produce nothing; each remaining
            // Entry becomes its own length-delimited record under field 20, so three entries give
            // three records that share one tag.
            if (extras != null && extras.length > 0) {
                for (int i = 0; i < extras.length; i++) {
                    Entry element = extras[i];
                    if (element != null) {
                        output.writeMessage(20, element);
                    }
                }
            }
            if (!cellId.equals("")) {
                output.writeString(21, cellId);
            }
            if (!state.equals("")) {
                output.writeString(22, state);
            }
            if (!bundleInfo.equals("")) {
                output.writeString(23, bundleInfo);
            }
            if (!ip.equals("")) {
                output.writeString(24, ip);
            }
            if (!uuid.equals("")) {
                output.writeString(25, uuid);
            }
            if (!callScene.equals("")) {
                output.writeString(26, callScene);
            }
            // Field 100 with wire type 2 gives tag 802, which takes two varint bytes (162 then 6),
            // unlike the single-byte tags of fields 1 to 15.
            if (mimes != null && mimes.length > 0) {
                for (int i = 0; i < mimes.length; i++) {
                    MimePart element = mimes[i];
                    if (element != null) {
                        output.writeMessage(100, element);
                    }
                }
            }
            // Whatever the base class contributes is appended after all of this message's own
            // fields.
            super.writeTo(output);
        }

        /**
         * Must skip exactly what writeTo skips, condition for condition: a nested message is
         * written with a length prefix taken from this computed size, so any mismatch would
         * corrupt the bytes that follow it.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // For example, appId "abc" costs one tag byte, one length byte and three data bytes,
            // giving 5; an empty appId still costs 2.
            size += CodedOutputByteBufferNano.computeStringSize(1, appId);
            if (!appKey.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, appKey);
            }
            if (!pkgName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, pkgName);
            }
            if (!traceId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, traceId);
            }
            if (!uid.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, uid);
            }
            if (!imsi.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, imsi);
            }
            if (!imei.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, imei);
            }
            if (!mac.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, mac);
            }
            if (!cpu.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, cpu);
            }
            if (!androidId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, androidId);
            }
            if (!osid.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, osid);
            }
            if (!ua.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(12, ua);
            }
            if (!ap.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(13, ap);
            }
            if (!version.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(14, version);
            }
            if (!df.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(15, df);
            }
            if (!caller.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(16, caller);
            }
            if (!userId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(17, userId);
            }
            if (!sid.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(18, sid);
            }
            if (!time.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(19, time);
            }
            if (extras != null && extras.length > 0) {
                for (int i = 0; i < extras.length; i++) {
                    Entry element = extras[i];
                    if (element != null) {
                        // computeMessageSize counts the two-byte tag 162, the varint length prefix
                        // and the Entry's own serialized size, which it computes and caches inside
                        // that element.
                        size += CodedOutputByteBufferNano.computeMessageSize(20, element);
                    }
                }
            }
            if (!cellId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(21, cellId);
            }
            if (!state.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(22, state);
            }
            if (!bundleInfo.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(23, bundleInfo);
            }
            if (!ip.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(24, ip);
            }
            if (!uuid.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(25, uuid);
            }
            if (!callScene.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(26, callScene);
            }
            if (mimes != null && mimes.length > 0) {
                for (int i = 0; i < mimes.length; i++) {
                    MimePart element = mimes[i];
                    if (element != null) {
                        // Each MIME part is charged its two-byte tag 802 on top of its length
                        // prefix and body.
                        size += CodedOutputByteBufferNano.computeMessageSize(100, element);
                    }
                }
            }
            return size;
        }

        /**
         * Each tag is the field number times 8 plus wire type 2, so field n arrives as 8n+2: field
         * 1 as 10, field 19 as 154. Singular strings are overwritten, so the last occurrence wins;
         * repeated fields are appended to whatever the arrays already hold.
         */
        @Override
        public CommonRequest mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    // readTag yields 0 once the input is exhausted, which ends the merge normally.
                    case 0:
                        return this;
                    // The default branch is placed first, but that does not affect matching;
                    // unknown tags are skipped, so a sender that adds new fields can still be
                    // read, and a false result (such as an end-group tag) stops the merge.
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        this.appId = input.readString();
                        break;
                    }
                    case 18: {
                        this.appKey = input.readString();
                        break;
                    }
                    case 26: {
                        this.pkgName = input.readString();
                        break;
                    }
                    case 34: {
                        this.traceId = input.readString();
                        break;
                    }
                    case 42: {
                        this.uid = input.readString();
                        break;
                    }
                    case 50: {
                        this.imsi = input.readString();
                        break;
                    }
                    case 58: {
                        this.imei = input.readString();
                        break;
                    }
                    case 66: {
                        this.mac = input.readString();
                        break;
                    }
                    case 74: {
                        this.cpu = input.readString();
                        break;
                    }
                    case 82: {
                        this.androidId = input.readString();
                        break;
                    }
                    case 90: {
                        this.osid = input.readString();
                        break;
                    }
                    case 98: {
                        this.ua = input.readString();
                        break;
                    }
                    case 106: {
                        this.ap = input.readString();
                        break;
                    }
                    case 114: {
                        this.version = input.readString();
                        break;
                    }
                    case 122: {
                        this.df = input.readString();
                        break;
                    }
                    // Field 16 gives 16*8+2 = 130, the first string tag in this message that no
                    // longer fits in a single varint byte.
                    case 130: {
                        this.caller = input.readString();
                        break;
                    }
                    case 138: {
                        this.userId = input.readString();
                        break;
                    }
                    case 146: {
                        this.sid = input.readString();
                        break;
                    }
                    case 154: {
                        this.time = input.readString();
                        break;
                    }
                    // Field 20 arrives as 20*8+2 = 162; consecutive records with this tag are read
                    // together as one batch.
                    case 162: {
                        // Counts how many records tagged 162 start at this point, the current one
                        // included, and then rewinds the input so the records can be read for
                        // real.
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 162);
                        // Entries already present are kept, and the new records are appended after
                        // them.
                        int i = this.extras == null ? 0 : this.extras.length;
                        Entry[] newArray = new Entry[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.extras, 0, newArray, 0, i);
                        }
                        // Example: with 2 existing entries and 3 consecutive records, the new
                        // array has length 5; this loop fills indices 2 and 3, and after each
                        // message it consumes the next tag, which the count has already shown to
                        // be 162.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Entry();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last record is read without consuming the tag that follows it, so
                        // the outer loop's readTag sees the next field instead of losing it.
                        newArray[i] = new Entry();
                        input.readMessage(newArray[i]);
                        this.extras = newArray;
                        break;
                    }
                    case 170: {
                        this.cellId = input.readString();
                        break;
                    }
                    case 178: {
                        this.state = input.readString();
                        break;
                    }
                    case 186: {
                        this.bundleInfo = input.readString();
                        break;
                    }
                    case 194: {
                        this.ip = input.readString();
                        break;
                    }
                    case 202: {
                        this.uuid = input.readString();
                        break;
                    }
                    case 210: {
                        this.callScene = input.readString();
                        break;
                    }
                    // Field 100 arrives as 100*8+2 = 802; MIME parts are batched and appended in
                    // the same way as the entries above.
                    case 802: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 802);
                        int i = this.mimes == null ? 0 : this.mimes.length;
                        MimePart[] newArray = new MimePart[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.mimes, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new MimePart();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new MimePart();
                        input.readMessage(newArray[i]);
                        this.mimes = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a fresh instance; malformed input is reported as
         * InvalidProtocolBufferNanoException rather than as a plain IOException.
         */
        public static CommonRequest parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException
        {
            return MessageNano.mergeFrom(new CommonRequest(),
                    data);
        }

        /**
         * Reads from the given input until it reaches the end or an end-group tag; failures
         * propagate as IOException.
         */
        public static CommonRequest parseFrom(CodedInputByteBufferNano input)
                throws IOException
        {
            return new CommonRequest().mergeFrom(input);
        }
    }

    /**
     * Response envelope: retCode is field 1, desc is field 2 and promptDesc is field 3, with
     * repeated Entry records as field 4, Host records as field 5 and MimePart records as field
     * 100.
     */
    public final static class CommonResponse extends MessageNano
    {
        private static volatile CommonResponse[] _emptyArray = null;
        /**
         * Written even when empty, so every serialized response carries at least the two bytes for
         * field 1.
         */
        public String retCode;
        public String desc;
        public String promptDesc;
        public Entry[] extras;
        /**
         * Repeated Host records, serialized as field 5.
         */
        public Host[] serverHosts;
        public MimePart[] mimes;

        public static CommonResponse[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new CommonResponse[0];
                    }
                }
            }
            return _emptyArray;
        }

        public CommonResponse()
        {
            clear();
        }

        /**
         * Leaves all three arrays as the shared empty arrays and all three strings empty, so a
         * freshly cleared response serializes to exactly the empty retCode record.
         */
        public CommonResponse clear() {
            this.retCode = "";
            this.desc = "";
            this.promptDesc = "";
            this.extras = Entry.emptyArray();
            this.serverHosts = Host.emptyArray();
            this.mimes = MimePart.emptyArray();
            this.cachedSize = -1;
            return this;
        }

        /**
         * Follows the same rules as CommonRequest.writeTo: empty strings after retCode are
         * skipped, and null arrays and null elements produce no output.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException
        {
            output.writeString(1, this.retCode);
            if (!this.desc.equals("")) {
                output.writeString(2, this.desc);
            }
            if (!this.promptDesc.equals("")) {
                output.writeString(3, this.promptDesc);
            }
            if ((this.extras != null) && (this.extras.length > 0)) {
                for (int i = 0; i < this.extras.length; i++) {
                    Entry element = this.extras[i];
                    if (element != null) {
                        output.writeMessage(4, element);
                    }
                }
            }
            // An element is written even when its domain and ipList are both empty, and it appears
            // as tag 42 followed by a length of zero.
            if ((this.serverHosts != null) && (this.serverHosts.length > 0)) {
                for (int i = 0; i < this.serverHosts.length; i++) {
                    Host element = this.serverHosts[i];
                    if (element != null) {
                        output.writeMessage(5, element);
                    }
                }
            }
            if ((this.mimes != null) && (this.mimes.length > 0)) {
                for (int i = 0; i < this.mimes.length; i++) {
                    MimePart element = this.mimes[i];
                    if (element != null) {
                        output.writeMessage(100, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Mirrors writeTo field for field so that length prefixes computed from this size match
         * the bytes actually written.
         */
        protected int computeSerializedSize()
        {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeStringSize(1, this.retCode);
            if (!this.desc.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.desc);
            }
            if (!this.promptDesc.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.promptDesc);
            }
            if ((this.extras != null) && (this.extras.length > 0)) {
                for (int i = 0; i < this.extras.length; i++) {
                    Entry element = this.extras[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(4, element);
                    }
                }
            }
            if ((this.serverHosts != null) && (this.serverHosts.length > 0)) {
                for (int i = 0; i < this.serverHosts.length; i++) {
                    Host element = this.serverHosts[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(5, element);
                    }
                }
            }
            if ((this.mimes != null) && (this.mimes.length > 0)) {
                for (int i = 0; i < this.mimes.length; i++) {
                    MimePart element = this.mimes[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(100, element);
                    }
                }
            }
            return size;
        }

        /**
         * Field numbers here differ from CommonRequest: tag 34 holds traceId there but entries
         * here, and tag 42 holds uid there but hosts here, so bytes produced by one message type
         * must be parsed with the matching class.
         */
        public CommonResponse mergeFrom(CodedInputByteBufferNano input)
                throws IOException
        {
            for (;;)
            {
                int tag = input.readTag();
                switch (tag)
                {
                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        this.retCode = input.readString();
                        break;
                    case 18: this.desc = input.readString();
                        break;
                    case 26: this.promptDesc = input.readString();
                        break;
                    // Field 4 arrives as 4*8+2 = 34; entries are counted, then appended after any
                    // that are already present.
                    case 34: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        int i = this.extras == null ? 0 : this.extras.length;
                        Entry[] newArray = new Entry[i + arrayLength];
                        if (i != 0)
                            System.arraycopy(this.extras, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Entry();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Entry();
                        input.readMessage(newArray[i]);
                        this.extras = newArray;
                        break;
                    }
                    // Field 5 arrives as 5*8+2 = 42; hosts use the same count, append and
                    // read-ahead pattern as the entries.
                    case 42: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                        int i = this.serverHosts == null ? 0 : this.serverHosts.length;
                        Host[] newArray = new Host[i + arrayLength];
                        if (i != 0)
                            System.arraycopy(this.serverHosts, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Host();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Host();
                        input.readMessage(newArray[i]);
                        this.serverHosts = newArray;
                        break;
                    }
                    // Field 100 again uses tag 802; the final part is read without consuming the
                    // next tag, which the outer loop then reads.
                    case 802: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 802);
                        int i = this.mimes == null ? 0 : this.mimes.length;
                        MimePart[] newArray = new MimePart[i + arrayLength];
                        if (i != 0)
                            System.arraycopy(this.mimes, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new MimePart();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new MimePart();
                        input.readMessage(newArray[i]);
                        this.mimes = newArray;
                    }
                    }
            }
        }

        /**
         * Builds a fresh response from a whole byte array and reports malformed data as
         * InvalidProtocolBufferNanoException.
         */
        public static CommonResponse parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException
        {
            return MessageNano.mergeFrom(new CommonResponse(), data);
        }

        /**
         * Stream variant that merges into a new instance and propagates read errors as
         * IOException.
         */
        public static CommonResponse parseFrom(CodedInputByteBufferNano input)
                throws IOException
        {
            return new CommonResponse().mergeFrom(input);
        }
    }

    /**
     * Key/value pair used as a free-form extra in both envelopes; key and value are each written
     * even when empty, so an Entry with both empty still has a body of 4 bytes.
     */
    public final static class Entry extends MessageNano
    {
        private static volatile Entry[] _emptyArray = null;
        public String key;
        public String value;

        public static Entry[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Entry[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Entry()
        {
            clear();
        }

        public Entry clear() {
            this.key = "";
            this.value = "";
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException
        {
            // Key and value are both written unconditionally, so this method does not test either
            // string for emptiness.
            output.writeString(1, this.key);
            output.writeString(2, this.value);
            super.writeTo(output);
        }

        protected int computeSerializedSize()
        {
            int size = super.computeSerializedSize();
            // Example: key "k" and value "vv" give 3 + 4 = 7 bytes, each string costing one tag
            // byte, one length byte and its own characters.
            size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
            size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
            return size;
        }

        /**
         * A repeated key or value tag overwrites the earlier value; tag 10 is field 1 (key) and
         * tag 18 is field 2 (value).
         */
        public Entry mergeFrom(CodedInputByteBufferNano input)
                throws IOException
        {
            for (;;)
            {
                int tag = input.readTag();
                switch (tag)
                {
                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        this.key = input.readString();
                        break;
                    case 18:
                        this.value = input.readString();
                }
            }
        }

        public static Entry parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException
        {
            return MessageNano.mergeFrom(new Entry(), data);
        }

        public static Entry parseFrom(CodedInputByteBufferNano input)
                throws IOException
        {
            return new Entry().mergeFrom(input);
        }
    }


    /**
     * Host record pairing a domain with an ipList string; both are omitted when empty, so a Host
     * with both fields empty serializes to a body of zero bytes.
     */
    public final static class Host extends MessageNano
    {
        private static volatile Host[] _emptyArray = null;
        public String domain;
        /**
         * Held as a single string; this class does not split it or validate its contents.
         */
        public String ipList;

        public static Host[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Host[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Host()
        {
            clear();
        }

        /**
         * Called by the constructor, so both strings start non-null before writeTo calls equals on
         * them.
         */
        public Host clear() {
            this.domain = "";
            this.ipList = "";
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException
        {
            if (!this.domain.equals("")) {
                output.writeString(1, this.domain);
            }
            if (!this.ipList.equals("")) {
                output.writeString(2, this.ipList);
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize()
        {
            int size = super.computeSerializedSize();
            if (!this.domain.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.domain);
            }
            if (!this.ipList.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.ipList);
            }
            return size;
        }

        /**
         * Tag 10 sets domain and tag 18 sets ipList; for each, a later occurrence replaces an
         * earlier one.
         */
        public Host mergeFrom(CodedInputByteBufferNano input)
                throws IOException
        {
            for (;;)
            {
                int tag = input.readTag();
                switch (tag)
                {
                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        this.domain = input.readString();
                        break;
                    case 18:
                        this.ipList = input.readString();
                }
            }
        }

        public static Host parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException
        {
            return MessageNano.mergeFrom(new Host(), data);
        }

        public static Host parseFrom(CodedInputByteBufferNano input)
                throws IOException
        {
            return new Host().mergeFrom(input);
        }
    }

    /**
     * Carries one MIME payload: a content type string, a length kept as a string and the raw
     * bytes; the envelopes carry these as field 100.
     */
    public final static class MimePart extends MessageNano
    {
        private static volatile MimePart[] _emptyArray = null;
        public String contentType;
        /**
         * Stored as text and never checked against data.length here, so the two can disagree.
         */
        public String contentLength;
        public byte[] data;

        public static MimePart[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new MimePart[0];
                    }
                }
            }
            return _emptyArray;
        }

        public MimePart()
        {
            clear();
        }

        public MimePart clear() {
            this.contentType = "";
            this.contentLength = "";
            // Defaults to the library's shared empty byte array instead of null, which writeTo and
            // computeSerializedSize compare against.
            this.data = WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException
        {
            if (!this.contentType.equals("")) {
                output.writeString(1, this.contentType);
            }
            if (!this.contentLength.equals("")) {
                output.writeString(2, this.contentLength);
            }
            // Arrays.equals compares content, so any zero-length array is skipped, not only the
            // shared EMPTY_BYTES instance.
            if (!Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(3, this.data);
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize()
        {
            int size = super.computeSerializedSize();
            if (!this.contentType.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.contentType);
            }
            if (!this.contentLength.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.contentLength);
            }
            if (!Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
                // computeBytesSize counts the tag, a varint length and the payload; for example,
                // 200 bytes of data cost 1 + 2 + 200 = 203.
                size += CodedOutputByteBufferNano.computeBytesSize(3, this.data);
            }
            return size;
        }

        /**
         * Tags 10, 18 and 26 are fields 1, 2 and 3; if the payload field appears more than once,
         * data ends up holding the last one.
         */
        public MimePart mergeFrom(CodedInputByteBufferNano input)
                throws IOException
        {
            for (;;)
            {
                int tag = input.readTag();
                switch (tag)
                {
                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        this.contentType = input.readString();
                        break;
                    case 18:
                        this.contentLength = input.readString();
                        break;
                    // 3*8+2 = 26 marks the length-delimited bytes field that carries the payload.
                    case 26:
                        this.data = input.readBytes();
                }
            }
        }

        public static MimePart parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException
        {
            return MessageNano.mergeFrom(new MimePart(), data);
        }

        public static MimePart parseFrom(CodedInputByteBufferNano input)
                throws IOException
        {
            return new MimePart().mergeFrom(input);
        }
    }
}
