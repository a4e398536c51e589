/*
 * Checked exception that can carry error details and a wrapped throwable, and builds its message
 * and trace from whichever of them is present. A wrapped throwable takes precedence: getMessage
 * and toString then both return its message, and stack traces print it after this exception's own
 * trace.
 */
package com.iflytek.pushclient.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

public class NestedException extends Exception
{
    private StreamError streamError = null;
    private ErrorInfo errorInfo = null;
    private Throwable nestedThrowable = null;

    /**
     * Leaves the message, details and nested throwable all null, so getMessage returns null.
     */
    public NestedException()
    {
    }

    public NestedException(ErrorInfo errorInfo)
    {
        super();
        this.errorInfo = errorInfo;
    }

    public NestedException(String message, ErrorInfo errorInfo,
            Throwable nestedThrowable)
    {
        super(message);
        this.errorInfo = errorInfo;
        this.nestedThrowable = nestedThrowable;
    }

    public ErrorInfo getErrorInfo()
    {
        return errorInfo;
    }

    public StreamError getStreamError()
    {
        return streamError;
    }

    /**
     * Goes through the PrintStream overload, so the nested trace also reaches standard error.
     */
    public void printStackTrace()
    {
        printStackTrace(System.err);
    }

    public void printStackTrace(PrintStream out)
    {
        super.printStackTrace(out);
        if (nestedThrowable != null) {
            out.println("Nested Exception: ");
            nestedThrowable.printStackTrace(out);
        }
    }

    public void printStackTrace(PrintWriter out)
    {
        super.printStackTrace(out);
        if (nestedThrowable != null) {
            out.println("Nested Exception: ");
            nestedThrowable.printStackTrace(out);
        }
    }

    /**
     * Order of preference: the nested throwable's message, then this exception's own message, then
     * errorInfo, then streamError; null if none is set.
     */
    public String getMessage()
    {
        String message = null;
        if (nestedThrowable != null) {
            message = nestedThrowable.getMessage();
        } else {
            // If this exception wasn't wrapping another exception, then
            // return the message contained in the error or stream error.
            message = super.getMessage();
            if (message == null && errorInfo != null) {
                message = errorInfo.toString();
            } else if (message == null && streamError != null) {
                message = streamError.toString();
            }
        }
        return message;
    }

    public String toString()
    {
        String message = null;
        if (nestedThrowable != null) {
            message = nestedThrowable.getMessage();
        } else {
            // Example: the message "login failed" with an errorInfo gives "login failed: "
            // followed by the errorInfo's text; with no message, only the details are joined.
            StringBuilder buf = new StringBuilder();
            String superName = super.getMessage();
            if (superName != null) {
                buf.append(superName).append(": ");
            }
            if (errorInfo != null) {
                buf.append(errorInfo);
            }
            if (streamError != null) {
                buf.append(streamError);
            }
            if (nestedThrowable != null) {
                buf.append("\n  -- caused by: ").append(nestedThrowable);
            }
            message = buf.toString();
        }
        return message;
    }
}
