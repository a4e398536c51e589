package com.iflytek.pushclient.exception;

/**
 * Why a connection failed: a code and a message.
 */
public class ErrorInfo
{
    public enum ErrorCode
    {
        UNKNOWN_HOST, CONNECTION_FAILED
    }

    private ErrorCode code;
    private String message;

    public ErrorInfo(ErrorCode code, String message)
    {
        this.code = code;
        this.message = message;
    }

    /**
     * Renders as "CODE: message", e.g. "UNKNOWN_HOST: timeout"; a null message shows as "null".
     */
    public String toString()
    {
        return code + ": " + message;
    }
}
