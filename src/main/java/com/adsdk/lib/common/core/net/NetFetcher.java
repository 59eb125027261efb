/*
 * Makes one blocking GET to serverUrl and returns the body as UTF-8 text, or "" on any failure;
 * Android does not allow it on the main thread.
 */
package com.adsdk.lib.common.core.net;

import android.content.Context;

import com.adsdk.lib.common.AdLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the encoded config from the ad server.
 */
public class NetFetcher {

	/** The ad server's address, set by the host before AdInitializer.init; null fetches nothing. */
	public static String serverUrl = null;
	/**
	 * Milliseconds, used for both connect and read here and by EventReporter's posts.
	 */
	public static final int TIMEOUT = 5000;

	public NetFetcher(Context context) {}

	/**
	 * The server's reply, or "" when no server is set or the request fails.
	 */
	public String fetch() {
		if (serverUrl == null) {
			return "";
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// An HTTP error status makes getInputStream throw, which ends in the "" branch.
			InputStream in = conn.getInputStream();
			String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			conn.disconnect();
			return reply;
		} catch (Exception e) {
			AdLog.logException(e);
			return "";
		}
	}
}
