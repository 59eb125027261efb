// Stand-in of the AppLovin SDK (an ad service that can't be had here): an ad service that always has an ad.
package com.applovin.sdk;

public class AppLovinAdService {

	/**
	 * Every load is answered with a new ad.
	 */
	public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
		// Answered synchronously here, and the size is ignored.
		listener.adReceived(new AppLovinAd());
	}
}
