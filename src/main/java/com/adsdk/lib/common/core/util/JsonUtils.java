/*
 * Reads optional ints from JSON objects with a fallback; optInt simply forwards to getInt, so both
 * behave alike.
 */
package com.adsdk.lib.common.core.util;

import org.json.JSONObject;

public class JsonUtils {

	/**
	 * The int under key, or def when it is missing or not a number.
	 */
	public static int getInt(JSONObject object, String key, int def) {
		return object.optInt(key, def);
	}

	public static int optInt(JSONObject object, String key, int def) {
		return getInt(object, key, def);
	}
}
