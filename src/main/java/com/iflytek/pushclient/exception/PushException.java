/*
 * Checked exception carrying a message with either a numeric error code or a wrapped cause; with a
 * cause, the code stays -1.
 */
package com.iflytek.pushclient.exception;

public class PushException extends Exception
{
    private int errorCode = -1;

    public PushException(String message, int errorCode)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public PushException(String message, Exception wrappedException)
    {
        super(message, wrappedException);
    }
}
