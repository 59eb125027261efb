/*
 * Maps one item's network name onto AdNetwork by exact, case-sensitive match and reads its limit,
 * weight and priority, each defaulting to 0.
 */
package com.adsdk.lib.common.core.model;

import com.adsdk.lib.common.core.platform.AdNetwork;
import com.adsdk.lib.common.core.util.JsonUtils;

import org.json.JSONObject;

/**
 * One network of a group: {"network":"applovin","limit":10,"weight":1,"priority":0}. A network
 * this SDK does not know is Null, which every pick skips.
 */
public class AdItem {

	private AdNetwork network = AdNetwork.Null;
	private int dailyLimit;
	private int weight;
	/**
	 * Public and mutable, unlike the other fields.
	 */
	public int priority;

	public AdItem(JSONObject obj) {
		// A missing key gives "", which matches no network, so the item stays Null.
		String name = obj.optString("network");
		for (AdNetwork net : AdNetwork.values()) {
			if (net.GetName().equals(name)) {
				network = net;
			}
		}
		dailyLimit = JsonUtils.optInt(obj, "limit", 0);
		weight = JsonUtils.optInt(obj, "weight", 0);
		priority = JsonUtils.optInt(obj, "priority", 0);
	}

	public AdNetwork getNetwork() {
		return network;
	}

	public int getDailyLimit() {
		return dailyLimit;
	}

	public int getWeight() {
		return weight;
	}
}
