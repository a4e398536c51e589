/*
 * Measures directory trees in bytes and renders byte counts in binary units.
 */
package com.iflytek.utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小计算
 */
public class DataCleanManager {

	/**
	 * 目录下所有文件的大小（字节）
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			// A plain file, or a directory that cannot be listed, counts by its own length.
			return file.length();
		}
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}

	/**
	 * 格式化大小：B、KB、MB、GB
	 */
	public static String getFormatSize(long size) {
		String[] units = {"B", "KB", "MB", "GB"};
		double value = size;
		int unit = 0;
		// Divides by 1024 until the value is below 1024 or reaches GB, e.g. 3584 becomes 3.50KB;
		// plain bytes keep no decimals.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new BigDecimal(value).setScale(unit == 0 ? 0 : 2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
	}
}
