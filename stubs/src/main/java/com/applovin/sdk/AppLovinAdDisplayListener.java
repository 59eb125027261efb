// Stand-in of the AppLovin SDK (an ad service that can't be had here): an ad service that always has an ad.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
	void adDisplayed(AppLovinAd ad);

	void adHidden(AppLovinAd ad);
}
