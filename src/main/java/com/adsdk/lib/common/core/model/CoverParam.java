/*
 * Expands one coverParam entry into one CoverParam per listed channel, so {"channel":[1,2]} gives
 * two objects, with channel 1 and channel 2.
 */
package com.adsdk.lib.common.core.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the config's "coverParam" names the channels it covers: {"channel":[1,2]}.
 */
public class CoverParam {

	public int channel;

	/**
	 * One CoverParam for each channel that the entry names.
	 */
	public static List<CoverParam> parse(JSONObject obj) throws JSONException {
		List<CoverParam> list = new ArrayList<CoverParam>();
		// A missing channel array, or a non-number in it, throws JSONException and yields no list.
		JSONArray channels = obj.getJSONArray("channel");
		for (int i = 0; i < channels.length(); i++) {
			CoverParam param = new CoverParam();
			param.channel = channels.getInt(i);
			list.add(param);
		}
		return list;
	}
}
