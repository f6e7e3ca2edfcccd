/*
 * Holds fixed paths; DIR.ROOT is the folder lwp on external storage, worked out once when DIR is
 * first used.
 */
package com.selretro.utils;

import java.io.File;

import android.os.Environment;

public class C {

	public static class DIR {
		public static final String ROOT = Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "lwp";
	}
}
