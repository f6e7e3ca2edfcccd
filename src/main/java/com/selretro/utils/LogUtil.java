/*
 * Writes error and info log lines tagged with the full class name of the object passed in.
 */
package com.selretro.utils;

import android.util.Log;

public class LogUtil {

	/**
	 * Logs the name of the calling method.
	 */
	public static void e(Object obj) {
		// Frame 0 is this method, so frame 1 is the method that called it.
		e(obj, new Throwable().getStackTrace()[1].getMethodName());
	}

	public static void e(Object obj, String msg) {
		Log.e(obj.getClass().getName(), msg);
	}

	public static void i(Object obj, String msg) {
		Log.i(obj.getClass().getName(), msg);
	}
}
