package com.iflytek.statssdk.upload;

/**
 * Real-time strategy
 */
public class TimelyStrategy
{
    /** Real-time upload */
    public static final int REAL_TIME = 1;
    /** Secondary real-time upload */
    public static final int SECONDARY_REAL_TIME = 2;
    /** Not real-time upload */
    public static final int NOT_REAL_TIME =3;
    /** Not auto upload */
    public static final int NOT_AUTO_UPLOAD = 4;
}
