/*
 * Sends the base JSON payload with the zipped flag set to false.
 */
package com.iflytek.statssdk.upload;

/**
 * Plain log upload.
 */
public final class PlainLogUpload extends BaseLogUpload
{
    @Override
    protected final boolean isZipped()
    {
        return false;
    }
}
