/*
 * Writes longs to the app's default shared preferences and checks for keys there; commit writes
 * synchronously, so hasKey sees the key as soon as putLong returns.
 */
package com.selretro.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefsUtil {

	public static void putLong(Context context, String key, long value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(key, value).commit();
	}

	public static boolean hasKey(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.contains(key);
	}
}
