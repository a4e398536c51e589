/*
 * Empties a directory tree in place, keeping the top directory itself.
 */
package com.iflytek.utils;

import java.io.File;

public class FileUtil {

	/**
	 * 删除目录下的所有文件，保留目录本身
	 */
	public static void deleteFilesInDir(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subdirectories are emptied first because File.delete fails on a non-empty
				// directory.
				deleteFilesInDir(file);
			}
			file.delete();
		}
	}
}
