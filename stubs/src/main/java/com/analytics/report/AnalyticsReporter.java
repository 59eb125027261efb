// Stand-in of the analytics SDK (an analytics service that can't be had here): it logs each event.
package com.analytics.report;

import android.util.Log;

import org.json.JSONArray;

public class AnalyticsReporter {

	public static void failedShowAd(int errorCode, int position, JSONArray data) {
		Log.i("AnalyticsReporter", "failedShowAd error_type=" + errorCode + " position=" + position + " data=" + data);
	}
}
