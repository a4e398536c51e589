/*
 * Sends the base JSON payload with the zipped flag set to true.
 */
package com.iflytek.statssdk.upload;

/**
 * Zipped log upload.
 */
public final class ZippedLogUpload extends BaseLogUpload
{
    @Override
    protected final boolean isZipped()
    {
        return true;
    }
}
