/*
 * Returns a new, separate storage for the given importance on every call.
 */
package com.iflytek.statssdk.storage.importance;

/**
 * 按重要度创建存储
 */
public final class StorageFactory {

    public static ImportanceStorageImpl getStorage(int importance) {
        return new ImportanceStorageImpl(importance);
    }
}
