// Stand-in of the AppLovin SDK (an ad service that can't be had here): an ad service that always has an ad.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {

	private AppLovinAd loadedAd = null;

	public static AppLovinIncentivizedInterstitial create(Context context) {
		return new AppLovinIncentivizedInterstitial();
	}

	/**
	 * Answered at once, before preload returns, and never fails, unlike the real SDK's network
	 * load.
	 */
	public void preload(AppLovinAdLoadListener listener) {
		loadedAd = new AppLovinAd();
		listener.adReceived(loadedAd);
	}

	public boolean isAdReadyToDisplay() {
		return loadedAd != null;
	}

	/**
	 * Shows the preloaded ad, which is then used up: displayed, reward verified, hidden.
	 */
	public void show(Context context, AppLovinAdRewardListener rewardListener, Object playbackListener,
			AppLovinAdDisplayListener displayListener) {
		AppLovinAd ad = loadedAd;
		loadedAd = null;
		displayListener.adDisplayed(ad);
		rewardListener.userRewardVerified(ad, new HashMap<String, String>());
		displayListener.adHidden(ad);
	}
}
