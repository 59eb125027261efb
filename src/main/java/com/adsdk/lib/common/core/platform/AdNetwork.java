/*
 * Lists the networks the config may name; Null stands for an unknown one.
 */
package com.adsdk.lib.common.core.platform;

public enum AdNetwork {
	Null, admob, facebook, sprinkle, applovin;

	/**
	 * The name that the config, the events and the daily show counts use.
	 */
	public String GetName() {
		return name();
	}
}
