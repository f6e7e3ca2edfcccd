/*
 * Copies a zip archive from the app's assets onto disk, entry by entry. A single ZipInputStream is
 * read throughout, each file's bytes pass through one shared 8 KB buffer, and the archive stream
 * is closed even when writing fails.
 */
package com.selretro.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import android.content.Context;

public class ZipUtil {

	/**
	 * Unpacks every entry of an asset archive into outDir; files already there are replaced only
	 * when overwrite is true.
	 */
	public static void unZipInDirFromAssets(Context context, String assetName,
			String outDir, boolean overwrite) throws IOException {
		ZipInputStream zis = new ZipInputStream(context.getAssets().open(
				assetName));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else if (overwrite || !file.exists()) {
					// Archives may list a file without its folders, so the parents are made first.
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					try {
						int count;
						// read returns -1 at the end of the current entry, not of the archive, so
						// each file gets only its own bytes.
						while ((count = zis.read(buffer)) != -1) {
							out.write(buffer, 0, count);
						}
					} finally {
						out.close();
					}
				}
			}
		} finally {
			zis.close();
		}
	}
}
