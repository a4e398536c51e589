/*
 * Reads a channel code and a channel name from the installed APK's entry names and keeps them in
 * one process-wide instance. init builds that instance on its first call, and the constructor runs
 * parseFile. parseFile takes the first archive entry whose name starts with "META-INF/channel_"
 * and splits the text after the first underscore on "_" into code and name. When no entry matches
 * or the archive cannot be read, both values come from DEF_NAME. The setters can overwrite the
 * parsed values afterwards.
 */
package com.iflytek.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 爱电影渠道号工具类
 *
 * */
public class ChannelCache {

	/**
	 * Fallback value: split on its underscore it gives code "iflytek" and name "aimovie".
	 */
	private static final String DEF_NAME = "iflytek_aimovie";
	
	private String channelName;//渠道名称
	private String channelCode;//渠道号
	/**
	 * Built once by init and returned on every later call; the Context passed on those later calls
	 * is not used.
	 */
	private static ChannelCache cache;
	
	private ChannelCache(Context ctx) {
		this.parseFile(ctx);
	}

	public static ChannelCache init(Context ctx) {
		if (cache == null) {
			cache = new ChannelCache(ctx);
		}
		return cache;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}
	
	public void parseFile(Context context) {
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		String ret = "";
		ZipFile zipfile = null;
		try {
			// sourceDir is the path of the installed APK, which is a ZIP archive, so its entry
			// names can be listed directly.
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String entryName = entry.getName();
				if (entryName.startsWith("META-INF/channel_")) {
					ret = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// ret stays "" when nothing matched or reading failed; "".split("_") has one element,
		// which selects the default below.
		String[] split = ret.split("_");
		
		String[] split2;
		if (split == null || split.length < 2) {
			split2 = DEF_NAME.split("_");
		}else{
			// For "META-INF/channel_1001_store", split[0] is "META-INF/channel", so the substring
			// is "1001_store", which gives code "1001" and name "store".
			split2 = ret.substring(split[0].length()+1).split("_");
		}
		channelCode = split2[0];
		// An entry with no second underscore, such as "META-INF/channel_1001", leaves split2 with
		// one element: the code is kept and the default name is used.
		channelName = split2.length > 1 ? split2[1] : DEF_NAME.split("_")[1];
	}
}
