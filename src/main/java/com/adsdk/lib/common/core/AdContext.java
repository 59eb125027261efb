/*
 * Holds the host's context in a static field and turns SDK happenings into events: each hook
 * builds a small JSON event and hands it to the EventReporter singleton, which posts it only when
 * a server is set.
 */
package com.adsdk.lib.common.core;

import android.content.Context;

import com.adsdk.lib.common.AdLog;
import com.adsdk.lib.common.core.event.EventReporter;
import com.adsdk.lib.common.core.model.AdGroup.AdType;
import com.adsdk.lib.common.core.platform.AdNetwork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host's context (its Activity, kept by AdInitializer) and the SDK's event hooks.
 */
public class AdContext {

	/**
	 * Null before setContext; AdPrefs.prefs and AdPlayer.getContainer need it set, and the latter
	 * needs it to be an Activity.
	 */
	private static Context context = null;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static void onShowStart(AdNetwork network, AdType type) {
		report("show_start", type, network.GetName());
	}

	public static void onAdsUnavailable() {
		report("ads_unavailable", AdType.Null, null);
	}

	public static void reportNotReady(AdNetwork network, AdType type) {
		report("not_ready", type, network.GetName());
	}

	/**
	 * Sends one event to the ad server: its name, the ad type and a detail (a network name or an
	 * error), with the time it was sent.
	 */
	public static void report(String event, AdType type, Object detail) {
		JSONObject json = new JSONObject();
		try {
			json.put("event", event);
			json.put("ad_type", type);
			// A null detail, as from onAdsUnavailable, makes org.json's put remove the key rather
			// than store a null.
			json.put("detail", detail);
			json.put("send_time", System.currentTimeMillis());
		} catch (JSONException e) {
			AdLog.logException(e);
		}
		EventReporter.getInstance(context).report(json);
	}
}
