/*
 * Defines the request and response messages for the upmd exchange in protobuf-nano form. Each
 * carries only an optional nested common message in field 1, written and sized only when set.
 * Parsing creates a new instance and runs mergeFrom, which fills that field and skips unknown
 * tags. The empty-array caches rely on the library's shared lazy-init lock.
 */
package com.iflytek.statssdk.entity.pb.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface UpmdProtos {
    public static final class UpmdResponse extends MessageNano{
        /**
         * Volatile so a thread that sees the non-null reference also sees a fully built array.
         */
        private static volatile UpmdResponse[] _emptyArray;
        /**
         * Null means field 1 is absent from the encoded bytes.
         */
        public CommonProtos.CommonResponse base = null;

        /**
         * Double-checked locking; only the first caller allocates, and every later call returns
         * the same zero-length array.
         */
        public static UpmdResponse[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new UpmdResponse[0];
                    }
                }
            }
            return _emptyArray;
        }

        public UpmdResponse() {
            this.clear();
        }

        /**
         * A cachedSize of -1 marks the size as unknown, so the next size call recomputes it.
         */
        public UpmdResponse clear() {
            this.base = null;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes field 1 only when base is set; keep in step with computeSerializedSize so sizes
         * match the bytes.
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
         * Tag 10 decodes as field 1, wire type 2 (length-delimited); tag 0 marks the end of input.
         */
        public UpmdResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // A second field 1 in the input merges into the existing base instead of
                        // replacing it.
                        if (this.base == null) {
                            this.base = new CommonProtos.CommonResponse();
                        }

                        input.readMessage(this.base);
                        break;
                    default:
                        // Skips fields this type does not know; a false result ends the read early
                        // and keeps what was parsed.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static UpmdResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return (UpmdResponse) MessageNano.mergeFrom(new UpmdResponse(), data);
        }

        public static UpmdResponse parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new UpmdResponse()).mergeFrom(input);
        }
    }

    /**
     * Mirrors UpmdResponse, with a CommonRequest in field 1.
     */
    public static final class UpmdRequest extends MessageNano{
        private static volatile UpmdRequest[] _emptyArray;
        public CommonProtos.CommonRequest base = null;

        public static UpmdRequest[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new UpmdRequest[0];
                    }
                }
            }
            return _emptyArray;
        }

        public UpmdRequest() {
            this.clear();
        }

        public UpmdRequest clear() {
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

        public UpmdRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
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

        /**
         * Malformed bytes surface as InvalidProtocolBufferNanoException.
         */
        public static UpmdRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return (UpmdRequest) MessageNano.mergeFrom(new UpmdRequest(), data);
        }

        public static UpmdRequest parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new UpmdRequest()).mergeFrom(input);
        }
    }

}
