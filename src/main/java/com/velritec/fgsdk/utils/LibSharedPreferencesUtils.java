/*
 * Wraps a single private SharedPreferences file for string values. setCacheKey switches to another
 * file by name, and the get, put and remove calls act on whichever file is current.
 */
package com.velritec.fgsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存工具：每个缓存Key对应一个SharedPreferences文件
 */
public class LibSharedPreferencesUtils {

	private final Context context;
	private SharedPreferences preferences;

	private LibSharedPreferencesUtils(Context context) {
		this.context = context.getApplicationContext();
		setCacheKey("fg_sdk_cache");
	}

	/**
	 * Each call builds a new wrapper set to the default file, so a key switched on one wrapper
	 * does not carry over to another.
	 */
	public static LibSharedPreferencesUtils getInstance(Context context) {
		return new LibSharedPreferencesUtils(context);
	}

	public void setCacheKey(String cacheKey) {
		preferences = context.getSharedPreferences(cacheKey, Context.MODE_PRIVATE);
	}

	/**
	 * @return 缓存内容，不存在时为null
	 */
	public String getInfo(String key) {
		return preferences.getString(key, null);
	}

	public void putInfo(String key, String value) {
		// commit() writes synchronously, and its success flag is dropped here. removeInfo returns
		// it.
		preferences.edit().putString(key, value).commit();
	}

	public boolean removeInfo(String key) {
		return preferences.edit().remove(key).commit();
	}
}
