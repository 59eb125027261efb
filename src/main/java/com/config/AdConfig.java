/*
 * Static config values that start at 0 or false until AdManager.loadConfig sets them, plus a
 * helper that shows an error as a long Toast.
 */
package com.config;

import android.widget.Toast;

import com.adsdk.lib.common.core.AdContext;

/**
 * The config's global values, set by AdManager.loadConfig.
 */
public class AdConfig {

	public static boolean isVip = false;
	public static int firstStartTime = 0;
	/** Seconds after a tracked interstitial before a video may fall back to one. */
	public static int nextShowTime = 0;
	public static int videoIntervalTime = 0;
	public static int adInitAmount = 0;
	public static int videoInitAmount = 0;
	public static int adInitDelay = 0;
	public static int videoInitDelay = 0;
	public static int fbShareAmount = 0;
	public static int fbShareTime = 0;
	public static int evaluateDelayTime = 0;
	public static int checkInstall = 0;
	public static int isPopAttention = 0;
	public static int attentionType = 0;
	public static int obb = 0;
	/** When the last tracked interstitial finished, in ms. */
	public static long lastAdTime = 0L;

	/**
	 * Needs AdContext's context set; AdManagerStartTest expects this Toast when the stored config
	 * is not JSON.
	 */
	public static void showError(String text) {
		Toast.makeText(AdContext.getContext(), text, Toast.LENGTH_LONG).show();
	}
}
