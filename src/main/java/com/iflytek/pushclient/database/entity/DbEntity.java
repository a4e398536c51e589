/*
 * Lets PushDatabase write an entity as ContentValues and refill it column by column.
 */
package com.iflytek.pushclient.database.entity;

import android.content.ContentValues;

public interface DbEntity {

	public abstract ContentValues toContentValues();

	public abstract <T> void setValue(String key, T value);

}
