/*
 * Registers this device's push registration id with the app's server by POSTing it as a
 * URL-encoded form field. setDoOutput makes the connection a POST once its output stream is
 * opened. Only a 2xx reply makes GCMRegistrar record the device as registered on the server. Any
 * IOException or other status returns false and leaves that record as it was.
 */
package com.adesk.google.gcm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

public final class ServerUtilities {
	public static final String SERVER_URL = "http://api.example/v1/gcm/device";

	/**
	 * Sends the registration id to the app's server; a 2xx answer marks the device as registered
	 * there.
	 */
	public static boolean register(Context context, String regId) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL)
					.openConnection();
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(("regId=" + URLEncoder.encode(regId, "UTF-8"))
					.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			conn.disconnect();
			// Integer division keeps only the status class: 204 / 100 = 2 passes, while 302 / 100
			// = 3 and 404 / 100 = 4 return false.
			if (status / 100 != 2) {
				return false;
			}
			GCMRegistrar.setRegisteredOnServer(context, true);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
