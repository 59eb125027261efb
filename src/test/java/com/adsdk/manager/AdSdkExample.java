/*
 * Walks through the host app's start against the ad server named by the adserver property, and
 * prints what the SDK ends up with instead of asserting it. NetFetcher.serverUrl must be set
 * before AdInitializer.init, so that the config is fetched from there. Robolectric runs
 * main-looper tasks only when asked, so each step is followed by idle. It then prints the loaded
 * groups and flags, shows an AD, a Video and a Banner, finds the banner in the activity's content
 * view and removes it. Last, it drives UnityPayAbc and prints its payment callback.
 */
package com.adsdk.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.adsdk.lib.common.core.model.AdGroup;
import com.adsdk.lib.common.core.model.AdGroup.AdType;
import com.adsdk.lib.common.core.model.AdRequest;
import com.adsdk.lib.common.core.net.NetFetcher;
import com.adsdk.lib.common.core.platform.AdNetwork;
import com.adsdk.lib.common.core.platform.AdPlatformRegistry;
import com.config.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import selredex.UnityPayAbc;

/**
 * The host app's start, under Robolectric, against the stand-in ad server (README):
 * mvn -q test -Dtest=AdSdkExample [-Dadserver=http://127.0.0.1:8080/]
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {

	/**
	 * Runs all queued main-thread tasks, delayed ones included, then sleeps 20 ms, and repeats
	 * until ms milliseconds of wall time have passed; work posted while waiting, from any thread,
	 * still gets run, so idle(300) makes about 15 rounds and idle(0) makes none.
	 */
	static void idle(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		}
	}

	/**
	 * Each callback only prints its argument, so the output shows which of the five the SDK chose
	 * for this request; trackShow is on for every request made here.
	 */
	static AdRequest request(AdType type, int position) {
		AdRequest request = new AdRequest();
		request.type = type;
		request.position = position;
		request.trackShow = true;
		request.listener = new AdRequest.Listener() {
			public void onUnavailable(int t) { System.out.println("  listener: onUnavailable " + t); }
			public void onFailed(int t) { System.out.println("  listener: onFailed " + t); }
			public void onSuccess(int t) { System.out.println("  listener: onSuccess " + t); }
			public void onShown(int t) { System.out.println("  listener: onShown " + t); }
			public void onNotReady(int t) { System.out.println("  listener: onNotReady " + t); }
		};
		return request;
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NetFetcher.serverUrl = System.getProperty("adserver", "http://127.0.0.1:8080/");
		AdInitializer.getInstance().init(activity);
		// A fixed wait, where SdkTestSupport.start polls instead, so the config must arrive within
		// 1.5 s for getAdGroups() below to be filled.
		idle(1500);
		AdManager manager = AdManager.getInstance();
		// get(0) takes for granted that each loaded group has at least one item; an empty group
		// throws IndexOutOfBoundsException here.
		for (AdGroup group : manager.getAdGroups().values()) {
			System.out.println("group " + group.getType() + ": " + group.getStrategy() + ", first network "
					+ group.getItems().get(0).getNetwork());
		}
		System.out.println("next_show_time: " + AdConfig.nextShowTime + ", is_vip: " + AdConfig.isVip
				+ ", channel 1 covered: " + (manager.getCover(1) != null));

		System.out.println("showAd(AD, 1):");
		manager.showAd(request(AdType.AD, 1));
		idle(300);
		System.out.println("  applovin AD today: " + manager.getDailyShowCount(AdNetwork.applovin, AdType.AD)
				+ ", position 1 today: " + manager.getPositionShowCount(1));
		System.out.println("showVideo(Video, 2):");
		manager.showVideo(request(AdType.Video, 2));
		idle(300);
		System.out.println("showBanner(Banner, 3):");
		manager.showBanner(request(AdType.Banner, 3));
		idle(300);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The banner's layer is taken to be the content view's last child, one added after setup,
		// and the banner view to be its first child.
		ViewGroup layer = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		System.out.println("  banner on screen: " + layer.getChildAt(0));
		AdPlatformRegistry.get(AdNetwork.applovin).removeBanner();
		// Counts what is left in that same layer after the applovin player's removeBanner.
		System.out.println("  after removeBanner, banners on screen: " + layer.getChildCount());

		UnityPayAbc.onCreate(activity, "PayHandler");
		UnityPayAbc.setHandleName("PayHandler", "OnPayResult");
		UnityPayAbc.doCharge(101, "channel", "cookie");
		// With the a_2 in this build this prints PayHandler.OnPayResult([101, channel, cookie],
		// unpaid), and after offerCharge it prints PayHandler.OnPayResult([7, shop], unpaid).
		System.out.println("pay callback: " + UnityPayAbc.getPaymentCb());
		UnityPayAbc.offerCharge(7, "shop");
		System.out.println("pay callback: " + UnityPayAbc.getPaymentCb());
	}
}
