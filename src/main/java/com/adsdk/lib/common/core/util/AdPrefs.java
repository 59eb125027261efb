/*
 * Wraps the private SharedPreferences file ad_prefs with typed getters and setters, alongside
 * static switches that config loading fills.
 */
package com.adsdk.lib.common.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.lib.common.core.AdContext;

import java.util.HashMap;

/**
 * The SDK's stored values, and the switches that the config sets.
 */
public class AdPrefs {

	/** Set for a VIP config: showAd and showVideo answer onShown without showing. */
	public static boolean skipAds = false;
	public static int controlState = 0;
	/** ad_control's switches by ad type name: "0" switches that type off. */
	public static HashMap<String, String> adControls = new HashMap<String, String>();

	private static SharedPreferences prefs() {
		// Needs AdContext's context set first, so these calls work only after AdInitializer.init
		// or setContext.
		return AdContext.getContext().getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);
	}

	public static String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	public static int getInt(String key, int def) {
		return prefs().getInt(key, def);
	}

	public static void putString(String key, String value) {
		// apply updates the in-memory values at once and writes to disk in the background.
		prefs().edit().putString(key, value).apply();
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}
}
