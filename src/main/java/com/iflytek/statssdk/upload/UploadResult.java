/*
 * Holds the outcome of one upload request. The success flag, message and url are fixed by the
 * constructor, while data and tag start null and are set later through their setters.
 * LogUploadDispatcher reads only isSuccess from it.
 */
package com.iflytek.statssdk.upload;

/**
 * The result of upload
 */
public final class UploadResult
{
    private boolean success;
    private Object data;
    private String message;
    private String url;
    private String tag;

    public UploadResult(boolean success, String message, String url)
    {
        this.success = success;
        this.message = message;
        this.url = url;
    }

    public final boolean isSuccess()
    {
        return success;
    }

    public final Object getData()
    {
        return data;
    }

    public final void setData(Object data)
    {
        this.data = data;
    }

    public final String getMessage()
    {
        return message;
    }

    public final String getUrl()
    {
        return url;
    }

    public final String getTag()
    {
        return tag;
    }

    public final void setTag(String tag)
    {
        this.tag = tag;
    }
}
