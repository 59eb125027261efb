/*
 * Keeps one lazily created instance whose init stores the context and then starts the config
 * fetch.
 */
package com.adsdk.manager;

import android.content.Context;

import com.adsdk.lib.common.core.AdContext;

/**
 * The SDK's start, called by the host's Activity: keeps the context and fetches the config.
 */
public class AdInitializer {

	private static AdInitializer sInstance = null;

	public static AdInitializer getInstance() {
		if (sInstance == null) {
			sInstance = new AdInitializer();
		}
		return sInstance;
	}

	private AdInitializer() {}

	public void init(Context context) {
		// Set before the fetch, because reporting and stored values read this context.
		AdContext.setContext(context);
		AdManager.getInstance().fetchNetworkData(context);
	}
}
