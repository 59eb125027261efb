// Stand-in of the AppLovin SDK (an ad service that can't be had here): an ad service that always has an ad.
package com.applovin.adview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

/**
 * The banner: a plain grey box; a tap on it is a click.
 */
public class AppLovinAdView extends View {

	private AppLovinAdLoadListener loadListener;
	private AppLovinAdDisplayListener displayListener;

	public AppLovinAdView(AppLovinAdSize size, Context context) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdLoadListener(AppLovinAdLoadListener listener) {
		loadListener = listener;
	}

	/**
	 * This stand-in's banner displays each ad that it receives, and never reports being hidden.
	 */
	public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
		displayListener = listener;
	}

	public void setAdClickListener(final AppLovinAdClickListener listener) {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.adClicked(new AppLovinAd());
			}
		});
	}

	/**
	 * The real SDK loads a banner over the network and reports later; this stub reports adReceived
	 * and then adDisplayed before returning, and reports nothing at all when no load listener is
	 * set.
	 */
	public void loadNextAd() {
		if (loadListener != null) {
			AppLovinAd ad = new AppLovinAd();
			loadListener.adReceived(ad);
			if (displayListener != null) {
				displayListener.adDisplayed(ad);
			}
		}
	}

	/**
	 * A destroyed view loads nothing more.
	 */
	public void destroy() {
		loadListener = null;
		displayListener = null;
		setOnClickListener(null);
	}
}
