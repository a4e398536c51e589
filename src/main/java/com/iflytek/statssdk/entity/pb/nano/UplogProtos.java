/*
 * Defines two protobuf-nano message types for the uplog exchange: a request and a response, each
 * holding one optional nested common message in field 1. Output goes through writeTo and
 * computeSerializedSize, which must agree on which fields are present. Input goes through
 * parseFrom, which makes a fresh instance and passes it to mergeFrom, a tag loop that fills base
 * and skips everything else. Both classes use the library's shared lazy-init lock for their cached
 * empty arrays.
 */
package com.iflytek.statssdk.entity.pb.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface UplogProtos {
    public static final class UplogResponse extends MessageNano {
        /**
         * Lazily created zero-length array handed to every caller; volatile so the double-checked
         * lock in emptyArray publishes it fully built.
         */
        private static volatile UplogResponse[] _emptyArray;
        /**
         * Field 1; null means absent, so it is neither written nor counted in the size.
         */
        public CommonProtos.CommonResponse base = null;

        /**
         * The unlocked check skips the lock once the array exists; the second check inside the
         * lock stops two racing threads from each creating one.
         */
        public static UplogResponse[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new UplogResponse[0];
                    }
                }
            }
            return _emptyArray;
        }

        public UplogResponse() {
            this.clear();
        }

        /**
         * Setting cachedSize to -1 forces the next size query to recompute instead of reusing a
         * stale value; returns this for chaining.
         */
        public UplogResponse clear() {
            this.base = null;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Must mirror computeSerializedSize: a field written here but not counted there corrupts
         * the length prefix of any enclosing message.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.base != null) {
                output.writeMessage(1, this.base);
            }

            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.base != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.base);
            }

            return size;
        }

        /**
         * Loops until tag 0, meaning no bytes remain. Tag 10 is field 1 with wire type 2, since (1
         * << 3) | 2 = 10.
         */
        public UplogResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // Reusing an existing base makes a repeated field 1 merge into one message
                        // rather than replace it.
                        if (this.base == null) {
                            this.base = new CommonProtos.CommonResponse();
                        }

                        input.readMessage(this.base);
                        break;
                    default:
                        // Unknown fields are skipped and dropped; a false result (an end-group
                        // tag) stops parsing with what was read so far.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static UplogResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return (UplogResponse) MessageNano.mergeFrom(new UplogResponse(), data);
        }

        public static UplogResponse parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new UplogResponse()).mergeFrom(input);
        }
    }

    /**
     * Same layout as UplogResponse, but field 1 carries a CommonRequest.
     */
    public static final class UplogRequest extends MessageNano {
        private static volatile UplogRequest[] _emptyArray;
        public CommonProtos.CommonRequest base = null;

        public static UplogRequest[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new UplogRequest[0];
                    }
                }
            }
            return _emptyArray;
        }

        public UplogRequest() {
            this.clear();
        }

        public UplogRequest clear() {
            this.base = null;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.base != null) {
                output.writeMessage(1, this.base);
            }

            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.base != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.base);
            }

            return size;
        }

        /**
         * Same tag handling as the response: 10 reads base, 0 ends, anything else is skipped.
         */
        public UplogRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        if (this.base == null) {
                            this.base = new CommonProtos.CommonRequest();
                        }

                        input.readMessage(this.base);
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static UplogRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return (UplogRequest) MessageNano.mergeFrom(new UplogRequest(), data);
        }

        public static UplogRequest parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new UplogRequest()).mergeFrom(input);
        }
    }
}
