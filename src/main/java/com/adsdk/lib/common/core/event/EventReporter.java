/*
 * Queues each event on one background thread and posts its JSON as a UTF-8 body, so posts leave in
 * call order and never block the caller. The server address is read when report is called, and
 * with none set the event is only logged. Failures are logged and dropped, with no retry.
 */
package com.adsdk.lib.common.core.event;

import android.content.Context;

import com.adsdk.lib.common.AdLog;
import com.adsdk.lib.common.core.net.NetFetcher;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Posts events to the ad server that NetFetcher.serverUrl names, one at a time off the main thread.
 */
public class EventReporter {

	private static EventReporter sInstance = null;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized EventReporter getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EventReporter();
		}
		return sInstance;
	}

	private EventReporter() {}

	public void report(final JSONObject event) {
		// Read once here, so an event queued before serverUrl changes still goes to the old
		// address.
		final String serverUrl = NetFetcher.serverUrl;
		AdLog.debug("event : " + event);
		if (serverUrl == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
					conn.setConnectTimeout(NetFetcher.TIMEOUT);
					conn.setReadTimeout(NetFetcher.TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json");
					OutputStream out = conn.getOutputStream();
					out.write(event.toString().getBytes(StandardCharsets.UTF_8));
					out.close();
					// Reading the response code completes the exchange; the reply body is not
					// read.
					conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e) {
					AdLog.logException(e);
				}
			}
		});
	}
}
