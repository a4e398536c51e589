/*
 * Holds a condition text and prints it as stream:error (condition), showing null when it is unset.
 */
package com.iflytek.pushclient.exception;

public class StreamError
{
    private String condition;

    public String getCondition()
    {
        return condition;
    }

    public String toString()
    {
        StringBuilder txt = new StringBuilder();
        txt.append("stream:error (").append(condition).append(")");
        return txt.toString();
    }
}
