// Stand-in of the AppLovin SDK (an ad service that can't be had here): an ad service that always has an ad.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {

	private static AppLovinSdk sInstance = null;
	private final AppLovinAdService adService = new AppLovinAdService();

	public static void initializeSdk(Context context) {
		Log.i("AppLovinSdk", "initialized (stand-in)");
		getInstance(context);
	}

	/**
	 * The context is ignored, and no setup happens here.
	 */
	public static AppLovinSdk getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppLovinSdk();
		}
		return sInstance;
	}

	public AppLovinAdService getAdService() {
		return adService;
	}
}
