// Stand-in of the AppLovin SDK (an ad service that can't be had here): an ad service that always has an ad.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {

	private AppLovinAdDisplayListener displayListener;

	public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
		displayListener = listener;
	}

	/**
	 * Nobody taps this stand-in's interstitial, so no click is ever reported.
	 */
	public void setAdClickListener(AppLovinAdClickListener listener) {
	}

	/**
	 * Always true here, whether or not an ad is loaded, unlike the real SDK.
	 */
	public boolean isAdReadyToDisplay() {
		return true;
	}

	/**
	 * The ad is displayed and at once hidden again.
	 */
	public void showAndRender(AppLovinAd ad) {
		displayListener.adDisplayed(ad);
		displayListener.adHidden(ad);
	}
}
