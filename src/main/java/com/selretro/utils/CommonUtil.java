/*
 * Helpers that read this app's package name and open another app's market listing, naming this app
 * as the referrer.
 */
package com.selretro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CommonUtil {

	public static String getPkgName(Context context) {
		return context.getPackageName();
	}

	/**
	 * The part of the package name after its last dot.
	 */
	public static String getPkgNameEnd(Context context) {
		String pkgName = getPkgName(context);
		// With no dot, lastIndexOf gives -1, so the whole name comes back;
		// com.selretro.caisedengguang gives caisedengguang.
		return pkgName.substring(pkgName.lastIndexOf('.') + 1);
	}

	public static void gotoMarketAd(Context context, String pkgName,
			String fromPkgName) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + pkgName
						+ "&referrer=utm_source%3D" + fromPkgName));
		// Needed because the context may not be an activity, and starting an activity from such a
		// context without a new task throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
