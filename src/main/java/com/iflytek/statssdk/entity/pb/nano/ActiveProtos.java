/*
 * Protocol buffer nano message classes for an exchange that has a request and a response.
 * ActiveRequest carries a CommonProtos.CommonRequest and a serverTime string. ActiveResponse
 * carries a CommonProtos.CommonResponse, a serverTime string and a repeated list of ParamConf, and
 * each ParamConf holds type and code strings plus repeated CommonProtos.Entry controls. Every
 * class follows the same pattern: clear() resets the defaults, computeSerializedSize() and
 * writeTo() must check exactly the same fields so the reported size matches the bytes written,
 * mergeFrom() dispatches on wire tags, and parseFrom() wraps mergeFrom().
 */
package com.iflytek.statssdk.entity.pb.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface ActiveProtos {

    final class ParamConf extends MessageNano {
        /**
         * Volatile, so a thread that sees the array as non-null also sees it fully built under
         * double-checked locking.
         */
        private static volatile ParamConf[] _emptyArray;

        public String type;
        public String code;
        public CommonProtos.Entry[] ctrls;

        /**
         * Gives out one shared zero-length array. The first null check avoids the lock once the
         * array exists; the second check, made under the library-wide lazy-init lock, stops two
         * threads from each creating one.
         */
        public static ParamConf[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
	                        _emptyArray = new ParamConf[0];
	                    }
	                }
	            }
	            return _emptyArray;
	        }

        public ParamConf() {
            // The constructor runs clear() so that a new message has non-null strings and an empty
            // ctrls array before any field is read or written.
            clear();
        }

        public final ParamConf clear() {
            type = "";
            code = "";
            ctrls = CommonProtos.Entry.emptyArray();
            // A cachedSize of -1 marks the cached serialized size as stale, so the next size query
            // calls computeSerializedSize() again.
            cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // type and code are written even when empty, so they appear in every encoded
            // ParamConf; computeSerializedSize() counts them the same way.
            output.writeString(1, type);
            output.writeString(2, code);
            if (ctrls != null && ctrls.length > 0) {
                for (int i = 0; i < ctrls.length; i++) {
                    CommonProtos.Entry element = ctrls[i];
                    // Null slots in ctrls are skipped, both here and in the size count, so a
                    // partly filled array still encodes.
                    if (element != null) {
                        output.writeMessage(3, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected final int computeSerializedSize() {
            // The super call adds the size of anything the base class writes, matching the
            // super.writeTo() call at the end of writeTo().
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeStringSize(1, type);
            size += CodedOutputByteBufferNano.computeStringSize(2, code);

            if (ctrls != null && ctrls.length > 0) {
                for (int i = 0; i < ctrls.length; i++) {
                    CommonProtos.Entry element = ctrls[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                    }
                }
            }
            return size;
        }

        @Override
        public final ParamConf mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {

                // Each tag is (field number << 3) | wire type. A length-delimited field 1 gives
                // 8|2 = 10, field 2 gives 18 and field 3 gives 26. A tag of 0 means the input has
                // ended.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        // Any other tag is skipped through the library. If the library reports
                        // that it cannot continue, parsing stops and returns what has been read so
                        // far.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;

                    case 10:
                        type = input.readString();
                        continue;

                    case 18:
                        code = input.readString();
                        continue;

                    case 26:
                        // Counts how many tag-26 entries follow one after another, starting with
                        // the one just read. For example, with 2 ctrls already held and 3 more
                        // arriving in a row, arrayLength is 3 and newArray has length 5.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i = ctrls == null ? 0 : ctrls.length;
                        CommonProtos.Entry[] newArray = new CommonProtos.Entry[i + arrayLength];
                        // The existing entries are kept, so repeated fields that arrive in
                        // separate runs are appended, not replaced.
                        if (i != 0) {
                            System.arraycopy(ctrls, 0, newArray, 0, i);
                        }
                        // In the example, indices 2 and 3 are read here, and after each one the
                        // following tag is read and dropped, because it is known to be another 26.
                        while (i < newArray.length - 1) {
                            newArray[i] = new CommonProtos.Entry();
                            input.readMessage(newArray[i]);
                            input.readTag();
                            i++;
                        }

                        // The last entry, index 4 in the example, is read without reading the tag
                        // after it, so the outer loop can read that tag and dispatch on it.
                        newArray[i] = new CommonProtos.Entry();
                        input.readMessage(newArray[i]);
                        ctrls = newArray;
                        continue;
                }
            }
        }

        public static ParamConf parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            // Parsing a byte array reports malformed data as InvalidProtocolBufferNanoException;
            // the stream overload below passes on the plain IOException instead.
            return MessageNano.mergeFrom(new ParamConf(), data);
        }

        public static ParamConf parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new ParamConf().mergeFrom(input);
        }
    }


    final class ActiveResponse extends MessageNano {

        private static volatile ActiveResponse[] _emptyArray;

        public CommonProtos.CommonResponse base;
        public String serverTime;
        public ParamConf[] config;

        public static ActiveResponse[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
	                        _emptyArray = new ActiveResponse[0];
	                    }
	                }
	            }
	            return _emptyArray;
	        }

        public ActiveResponse() {
            clear();
        }

        public final ActiveResponse clear() {
            // base is null by default, not an empty message, so it is written only when it has
            // been set.
            base = null;
            serverTime = "";
            config = ParamConf.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (base != null) {
                output.writeMessage(1, base);
            }

            // serverTime is written only when it has changed from its cleared default, and
            // computeSerializedSize() applies the same test.
            if (!serverTime.equals("")) {
                output.writeString(2, serverTime);
            }

            if (config != null && config.length > 0) {
                for (int i = 0; i < config.length; i++) {
                    ParamConf element = config[i];
                    if (element != null) {
                        output.writeMessage(3, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (base != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, base);
            }
            if (!serverTime.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, serverTime);
            }
            if (config != null && config.length > 0) {
                for (int i = 0; i < config.length; i++) {
                    ParamConf element = config[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                    }
                }
            }
            return size;
        }

        @Override
        public final ActiveResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
                        // A CommonResponse that already exists is merged into, not replaced, so a
                        // second field-1 entry adds to the first.
                        if (base == null) {
                            base = new CommonProtos.CommonResponse();
                        }
                        input.readMessage(base);
                        continue;

                    case 18:
                        serverTime = input.readString();
                        continue;

                    // Parses the repeated config list the same way ParamConf parses ctrls: count
                    // the entries that follow in a row, grow the array, copy the old entries, and
                    // read the last one without reading the tag after it.
                    case 26:
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i = config == null ? 0 : config.length;
                        ParamConf[] newArray = new ParamConf[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(config, 0, newArray, 0, i);
                        }

                        while (i < newArray.length - 1) {
                            newArray[i] = new ParamConf();
                            input.readMessage(newArray[i]);
                            input.readTag();
                            i++;
                        }
                        newArray[i] = new ParamConf();
                        input.readMessage(newArray[i]);
                        config = newArray;
                        continue;
                }
            }
        }

        public static ActiveResponse parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ActiveResponse(), data);
        }

        public static ActiveResponse parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new ActiveResponse().mergeFrom(input);
        }
    }


    /**
     * Request message with only two optional fields and no repeated field, so mergeFrom handles
     * just tags 10 and 18.
     */
    final class ActiveRequest extends MessageNano {
        private static volatile ActiveRequest[] _emptyArray;
        public CommonProtos.CommonRequest base;
        public String serverTime;

        public static ActiveRequest[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
	                        _emptyArray = new ActiveRequest[0];
	                    }
	                }
	            }
	            return _emptyArray;
	        }

        public ActiveRequest() {
            clear();
        }

        public final ActiveRequest clear() {
            base = null;
            serverTime = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (base != null) {
                output.writeMessage(1, base);
            }
            if (!serverTime.equals("")) {
                output.writeString(2, serverTime);
            }
            super.writeTo(output);
        }

        @Override
        protected final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (base != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, base);
            }
            if (!serverTime.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, serverTime);
            }
            return size;
        }

        @Override
        public final ActiveRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
                        // If field 1 appears more than once, each later entry merges into the same
                        // CommonRequest.
                        if (base == null) {
                            base = new CommonProtos.CommonRequest();
                        }
                        input.readMessage(base);
                        continue;

                    case 18:
                        serverTime = input.readString();
                        continue;
                }
            }
        }

        public static ActiveRequest parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ActiveRequest(), data);
        }

        public static ActiveRequest parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new ActiveRequest().mergeFrom(input);
        }
    }
}
