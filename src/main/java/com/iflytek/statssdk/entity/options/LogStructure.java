package com.iflytek.statssdk.entity.options;

public class LogStructure {

  public static final int CONTENT_TYPE_JSON = 0;

    // content type
    private int mStorageType; // 0 means json type

    // keep log structure as it is
    private boolean mKeepLog;

    /**
     * storageType is kept unchecked, and CONTENT_TYPE_JSON (0) is the only type named here.
     */
    public LogStructure(int storageType, boolean keepLog) {
        mStorageType = storageType;
        mKeepLog = keepLog;
    }

    public int getStorageType() {
        return mStorageType;
    }

    public boolean isKeepLogAsItIs() {
        return mKeepLog;
    }
}
