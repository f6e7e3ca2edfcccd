/*
 * Stand-in for the analytics service, which can't be had here: it logs each event.
 */
package com.selretro.utils;

import android.content.Context;
import android.util.Log;

public class AnalyticsUtils {

	public static void sendEvent(Context context, String category,
			String action, String label) {
		Log.i("AnalyticsUtils", category + "/" + action + "/" + label);
	}
}
