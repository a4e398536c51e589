/*
 * Protocol buffer nano message classes for an anonymous login exchange. AnonLoginRequest carries a
 * CommonProtos.CommonRequest and an installdf string. AnonLoginResponse carries a
 * CommonProtos.CommonResponse and a nested UserInfo made of five string fields. Each class resets
 * to its defaults in clear(), keeps computeSerializedSize() and writeTo() in step so the cached
 * size matches the output, parses by tag in mergeFrom() while skipping unknown fields, and offers
 * parseFrom() for byte arrays and for streams.
 */
package com.iflytek.statssdk.entity.pb.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface AnonLogin {
    final class UserInfo extends MessageNano {
        /**
         * Volatile, so the double-checked lazy set-up in emptyArray() gives other threads a fully
         * built array.
         */
        private static volatile UserInfo[] _emptyArray;
        public String caller;
        public String uid;
        public String sid;
        public String isnew;
        public String expire;

        /**
         * Returns one shared zero-length array, created under the library's lazy-init lock the
         * first time it is asked for.
         */
        public static UserInfo[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
	                        _emptyArray = new UserInfo[0];
	                    }
	                }
	            }
	            return _emptyArray;
	        }

        public UserInfo() {
            clear();
        }

        /**
         * All five strings start empty, which the write path treats as "absent". A -1 cachedSize
         * forces the next size query to recompute.
         */
        public final UserInfo clear() {
            caller = "";
            uid = "";
            sid = "";
            isnew = "";
            expire = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Each field is written only when it is not empty, so a cleared UserInfo encodes to
            // nothing beyond what the super call adds.
            if (!caller.equals("")) {
                output.writeString(1, caller);
            }
            if (!uid.equals("")) {
                output.writeString(2, uid);
            }
            if (!sid.equals("")) {
                output.writeString(3, sid);
            }
            if (!isnew.equals("")) {
                output.writeString(4, isnew);
            }
            if (!expire.equals("")) {
                output.writeString(5, expire);
            }
            super.writeTo(output);
        }

        @Override
        protected final int computeSerializedSize() {
            // These checks must mirror writeTo() field for field; if a test changes in only one of
            // them, the reported size stops matching the bytes written.
            int size = super.computeSerializedSize();
            if (!caller.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, caller);
            }
            if (!uid.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, uid);
            }
            if (!sid.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, sid);
            }
            if (!isnew.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, isnew);
            }
            if (!expire.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, expire);
            }
            return size;
        }

        @Override
        public final UserInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tags 10, 18, 26, 34 and 42 are fields 1 to 5 with the length-delimited wire type
                // ((n << 3) | 2). If a field repeats, the last value read wins.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        // An unrecognized tag is skipped. If the skip fails, the method returns
                        // the fields parsed so far and throws nothing.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        caller = input.readString();
                        continue;
                    case 18:
                        uid = input.readString();
                        continue;
                    case 26:
                        sid = input.readString();
                        continue;
                    case 34:
                        isnew = input.readString();
                        continue;
                    case 42:
                        expire = input.readString();
                        continue;
                }
            }
        }

        public static UserInfo parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            // Byte-array parsing goes through the library's static mergeFrom, which turns read
            // errors into InvalidProtocolBufferNanoException.
            return MessageNano.mergeFrom(new UserInfo(), data);
        }

        public static UserInfo parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new UserInfo().mergeFrom(input);
        }
    }


    final class AnonLoginResponse extends MessageNano {

        private static volatile AnonLoginResponse[] _emptyArray;
        public CommonProtos.CommonResponse base;
        public UserInfo userInfo;

        public static AnonLoginResponse[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
	                        _emptyArray = new AnonLoginResponse[0];
	                    }
	                }
	            }
	            return _emptyArray;
	        }

        public AnonLoginResponse() {
            clear();
        }

        public final AnonLoginResponse clear() {
            // Both nested messages default to null and are written only when set.
            base = null;
            userInfo = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Writes base as field 1 and userInfo as field 2, each with a length prefix.
            // computeSerializedSize() below counts the same two fields under the same null checks.
            if (base != null) {
                output.writeMessage(1, base);
            }
            if (userInfo != null) {
                output.writeMessage(2, userInfo);
            }
            super.writeTo(output);
        }

        @Override
        protected final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (base != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, base);
            }
            if (userInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, userInfo);
            }
            return size;
        }

        @Override
        public final AnonLoginResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {

                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        // The nested message is created on first sight and merged into on later
                        // sightings, so split or repeated field-1 data is combined.
                        if (base == null) {
                            base = new CommonProtos.CommonResponse();
                        }
                        input.readMessage(base);
                        continue;
                    case 18:
                        // The same merge rule applies to userInfo. A response that has no field 2
                        // leaves userInfo null, so callers must check for null before reading it.
                        if (userInfo == null) {
                            userInfo = new UserInfo();
                        }
                        input.readMessage(userInfo);
                        continue;
                }
            }
        }

        public static AnonLoginResponse parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AnonLoginResponse(), data);
        }

        public static AnonLoginResponse parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new AnonLoginResponse().mergeFrom(input);
        }
    }


    final class AnonLoginRequest extends MessageNano {
        private static volatile AnonLoginRequest[] _emptyArray;
        public CommonProtos.CommonRequest base;
        public String installdf;

        public static AnonLoginRequest[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
	                        _emptyArray = new AnonLoginRequest[0];
	                    }
	                }
	            }
	            return _emptyArray;
	        }

        public AnonLoginRequest() {
            clear();
        }

        /**
         * Before any field is set, the request encodes only what the super call writes.
         */
        public final AnonLoginRequest clear() {
            base = null;
            installdf = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (base != null) {
                output.writeMessage(1, base);
            }
            // installdf is written only when it has changed from its cleared default, and the size
            // count below uses the same test.
            if (!installdf.equals("")) {
                output.writeString(2, installdf);
            }
            super.writeTo(output);
        }

        @Override
        protected final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (base != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, base);
            }
            if (!installdf.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, installdf);
            }
            return size;
        }

        @Override
        public final AnonLoginRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {

                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        // Unknown fields are skipped rather than kept, so writing back a parsed
                        // request drops them.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        if (base == null) {
                            base = new CommonProtos.CommonRequest();
                        }
                        input.readMessage(base);
                        continue;
                    // A repeated field-2 entry replaces the earlier string instead of joining it.
                    case 18:
                        installdf = input.readString();
                        continue;
                }
            }
        }

        public static AnonLoginRequest parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AnonLoginRequest(), data);
        }

        public static AnonLoginRequest parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            // The stream overload reads until tag 0 or a failed skip, and passes read errors on as
            // IOException.
            return new AnonLoginRequest().mergeFrom(input);
        }
    }
}
