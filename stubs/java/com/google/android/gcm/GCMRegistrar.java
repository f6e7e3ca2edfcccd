/*
 * Stand-in for Google's GCM client library, which no registry here serves; its push service
 * can't be had, so register() makes the registration id that the service would answer with.
 * Device and manifest checks have nothing to check on the stand-in.
 */
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	/**
	 * Empty in this stub; the library throws on devices without GCM.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return getPrefs(context).getString("regId", "");
	}

	/**
	 * Stores the id at once, where the library's answer arrives later.
	 */
	public static void register(Context context, String... senderIds) {
		getPrefs(context).edit()
				.putString("regId", UUID.randomUUID().toString())
				.remove("onServer").commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPrefs(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPrefs(context).edit().putBoolean("onServer", flag).commit();
	}

	public static void unregister(Context context) {
		getPrefs(context).edit().remove("regId")
				.remove("onServer").commit();
	}

	public static void onDestroy(Context context) {
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm",
				Context.MODE_PRIVATE);
	}
}
