/*
 * Fetches a URL's body as UTF-8 text over HttpURLConnection, using MyMapActivity's timeout for
 * both connecting and reading.
 */
package com.ixteza;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utilities {

	/**
	 * GETs the URL and returns the body as a string, or null on any failure, a non-2xx answer
	 * included.
	 */
	public static String getJSON(URL url) {
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(MyMapActivity.CONNECTION_TIMEOUT_VALUE);
			urlConnection.setReadTimeout(MyMapActivity.CONNECTION_TIMEOUT_VALUE);
			// Integer division groups the status codes. 200 and 204 give 2 and go on, while 301
			// gives 3 and 404 gives 4, and both of those return null.
			if (urlConnection.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = urlConnection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs on every path, the early null return included, so the connection is always
			// released.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}
}
