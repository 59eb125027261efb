/*
 * Holds one lazily created instance with two flags, initialized and enabled, both false until
 * something sets them.
 */
package com.adsdk.lib.common.core.platform.settings;

/**
 * The facebook network's state. Nothing in this project sets it, so facebook items are reported
 * as not initialized.
 */
public class AdSettings {

	private static AdSettings sInstance = null;

	public boolean initialized = false;
	public boolean enabled = false;

	public static AdSettings getInstance() {
		if (sInstance == null) {
			sInstance = new AdSettings();
		}
		return sInstance;
	}
}
