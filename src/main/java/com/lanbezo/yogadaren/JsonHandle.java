/*
 * Small HTTP and stream helpers: requestAndSave stores a URL's body in a private app file, and
 * convertStreamToString reads any stream to its end as UTF-8 text, which the installer and the
 * repository reuse.
 */
package com.lanbezo.yogadaren;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonHandle {

	static void requestAndSave(String url, String fileName, Context context) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(MainActivity.URL_CONNECTION_TIMEOUT);
			conn.setReadTimeout(MainActivity.URL_CONNECTION_READ_TIMEOUT);
			// A non-200 answer leaves any existing file untouched; errors are only printed.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// the whole body is read before the old file is replaced
				String body = convertStreamToString(conn.getInputStream());
				// MODE_PRIVATE overwrites the file rather than appending to it.
				FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads 4 KB chunks until -1 and closes the stream, then decodes once, so a multi-byte
	 * character split across two chunks is still decoded whole.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		return bos.toString("UTF-8");
	}
}
