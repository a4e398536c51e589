/*
 * Delegates entirely to the protobuf nano printer, adding no trimming or caching of its own.
 */
package com.iflytek.statssdk.util;

import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.MessageNanoPrinter;

/**
 * 协议消息的可读文本，用于调试日志
 */
public final class ProtoFormatter {

    public static String format(MessageNano message) {
        return MessageNanoPrinter.print(message);
    }
}
