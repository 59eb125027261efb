/*
 * Parses one config group into its type, pick strategy, items and optional position list, and
 * answers whether a request position may use the group.
 */
package com.adsdk.lib.common.core.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One group of the config's "data": the networks that serve one ad type, and how one is picked.
 * {"type":"AD","strategy":"概率","positions":[1,2],"ad_cd":5,"items":[AdItem, ...]}; without
 * "positions" every position is allowed.
 */
public class AdGroup {

	public enum AdType {
		Null(0), AD(1), Video(2), Banner(3);

		public final int value;

		AdType(int value) {
			this.value = value;
		}
	}

	public enum Strategy {
		概率, 顺序, 切换, 优先
	}

	private AdType type = AdType.Null;
	private Strategy strategy = Strategy.概率;
	private ArrayList<AdItem> items = new ArrayList<AdItem>();
	private JSONArray positions = null;

	/**
	 * Unknown type or strategy names make valueOf throw IllegalArgumentException, not
	 * JSONException. Items are appended, so parsing the same object twice doubles them.
	 */
	public void parse(JSONObject obj) throws JSONException {
		type = AdType.valueOf(obj.getString("type"));
		strategy = Strategy.valueOf(obj.getString("strategy"));
		JSONArray array = obj.getJSONArray("items");
		for (int i = 0; i < array.length(); i++) {
			items.add(new AdItem(array.getJSONObject(i)));
		}
		// optJSONArray gives null for a missing or non-array value, which isPositionAllowed treats
		// as allow-all.
		positions = obj.optJSONArray("positions");
	}

	public AdType getType() {
		return type;
	}

	public Strategy getStrategy() {
		return strategy;
	}

	public ArrayList<AdItem> getItems() {
		return items;
	}

	public boolean isPositionAllowed(int position) throws JSONException {
		if (positions == null) {
			return true;
		}
		// Stops at the first match: with [3,"x"], position 3 returns true, but 4 reaches "x" and
		// getInt throws.
		for (int i = 0; i < positions.length(); i++) {
			if (positions.getInt(i) == position) {
				return true;
			}
		}
		return false;
	}
}
