/*
 * Static helpers that write to Android's log under one tag, AdSDK; logException logs at error
 * level with the stack trace.
 */
package com.adsdk.lib.common;

import android.util.Log;

public class AdLog {

	private static final String TAG = "AdSDK";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void logException(Exception e) {
		Log.e(TAG, e.toString(), e);
	}
}
