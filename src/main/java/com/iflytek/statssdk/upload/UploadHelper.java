/*
 * Declares a final class that has no fields or methods.
 */
package com.iflytek.statssdk.upload;

public final class UploadHelper
{
}
