/*
 * Asks a server for a file's size without downloading the body, using a HEAD request for HTTP
 * connections.
 */
package com.rentatix.blackbox.common;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Utils {

	/** 원격 파일 크기 (Content-Length, 모르면 -1) */
	public static long getFileSizeAtURL(URL url) throws IOException {
		URLConnection conn = url.openConnection();
		try {
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).setRequestMethod("HEAD");
			}
			// Returns the Content-Length header as reported, or -1 when it is absent.
			return conn.getContentLength();
		} finally {
			// Disconnects in finally so the connection is released on both return and exception.
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
	}
}
