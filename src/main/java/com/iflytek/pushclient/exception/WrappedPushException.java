/*
 * A PushException that always carries a message and a wrapped cause.
 */
package com.iflytek.pushclient.exception;

public class WrappedPushException extends PushException
{
    public WrappedPushException(String message, Exception wrappedException)
    {
        super(message, wrappedException);
    }
}
