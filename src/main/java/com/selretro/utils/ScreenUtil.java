/*
 * Reads display density and screen size in pixels from the context's resources; density is the
 * dp-to-pixel scale, so 2.0 turns 48dp into 96 pixels.
 */
package com.selretro.utils;

import android.content.Context;

public class ScreenUtil {

	public static float getDeviceDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
