/*
 * Robolectric tests that drive AdManager through the shared SdkTestSupport harness. Each test
 * starts the SDK with a config built from the small string helpers and makes requests whose
 * listener calls are read back in order with lastCall. The tests then check show counts, adapter
 * state and the events the SDK posts. picks adds an always-ready admob player to compare the four
 * pick strategies against AppLovinAdapter.
 */
package com.adsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adsdk.lib.common.core.model.AdGroup.AdType;
import com.adsdk.lib.common.core.platform.AdNetwork;
import com.adsdk.lib.common.core.platform.AdPlatformRegistry;
import com.adsdk.lib.common.core.platform.AdPlayer;
import com.adsdk.lib.common.core.util.AdPrefs;
import com.applovin.adview.AppLovinAdView;
import com.config.AdConfig;
import com.synovan.ads.core.platform.player.network.AppLovinAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shows through AdManager and AppLovinAdapter, the pick strategies and the failure reports. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerShowTest {

	/**
	 * extra holds top-level fields and must end with a comma, as in "'next_show_time':60,"; an
	 * empty extra leaves just status and data.
	 */
	static String config(String extra, String groups) {
		return "{'status':1," + extra + "'data':[" + groups + "]}";
	}

	/**
	 * No positions key, so groups built here allow every position.
	 */
	static String group(String type, String strategy, String items) {
		return "{'type':'" + type + "','strategy':'" + strategy + "','items':[" + items + "]}";
	}

	static String item(String network, int limit, int weight, int priority) {
		return "{'network':'" + network + "','limit':" + limit + ",'weight':" + weight + ",'priority':" + priority + "}";
	}

	/**
	 * Give applovin limits of 2 and 5 shows a day, for the interstitial and the video.
	 */
	static final String AD = group("AD", "概率", item("applovin", 2, 1, 0));
	static final String VIDEO = group("Video", "概率", item("applovin", 5, 1, 0));

	final SdkTestSupport sdk = new SdkTestSupport();
	AdManager manager() {
		return AdManager.getInstance();
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void interstitialShowsAndStopsAtTheDailyLimit() throws Exception {
		sdk.start(config("", AD));
		// Each pass adds the next listener call, so call shown - 1 holds its result; 1 is
		// AdType.AD's value.
		for (int shown = 1; shown <= 2; shown++) {
			manager().showAd(sdk.request(AdType.AD, 1, true));
			assertEquals("onSuccess:1", sdk.lastCall(shown - 1));
			assertEquals(shown, manager().getDailyShowCount(AdNetwork.applovin, AdType.AD));
			assertEquals(shown, manager().getPositionShowCount(1));
		}
		// After two shows the limit of 2 is reached, so the third request is not ready and posts
		// an error_type 4 event naming applovin.
		assertFalse(manager().canShowAd(AdNetwork.applovin, AdType.AD));
		manager().showAd(sdk.request(AdType.AD, 1, true));
		assertEquals("onNotReady:1", sdk.lastCall(2));
		sdk.awaitEvent("\"error_type\":4", "\"ad_name\":\"applovin\",\"ad_type\":\"AD\",\"ad_error\":2");
	}

	@Test
	public void rewardedVideoShows() throws Exception {
		sdk.start(config("", AD + "," + VIDEO));
		assertTrue(manager().canShowVideo());
		manager().showVideo(sdk.request(AdType.Video, 3, false));
		assertEquals("onSuccess:2", sdk.lastCall(0));
		assertEquals(1, manager().getDailyShowCount(AdNetwork.applovin, AdType.Video));
	}

	@Test
	public void videoFallsBackToAnInterstitialUntilTheCooldown() throws Exception {
		// ad_control switches the Video type off, so showVideo falls back to the interstitial
		// group; next_show_time 60 then blocks a second fallback within 60 seconds.
		sdk.start(config("'next_show_time':60,'ad_control':['applovin@Video=0'],", AD + "," + VIDEO));
		assertTrue(manager().canShowVideo());
		manager().showVideo(sdk.request(AdType.Video, 3, true));
		// The fallback answers with AD's value 1 and counts the show under position 100, not the
		// request's 3.
		assertEquals("onSuccess:1", sdk.lastCall(0));
		assertEquals(1, manager().getPositionShowCount(100));
		assertTrue(AdConfig.lastAdTime > 0);
		assertFalse(manager().canShowVideo());
		manager().showVideo(sdk.request(AdType.Video, 3, true));
		assertEquals("onNotReady:2", sdk.lastCall(1));
		sdk.awaitEvent("\"error_type\":3");
	}

	@Test
	public void bannerShowsAtBannerPosAndIsRemoved() throws Exception {
		// reset instead of start, so bannerPos is stored before init runs.
		sdk.reset(config("", group("Banner", "优先", item("applovin", 5, 1, 0))));
		AdPrefs.putString("bannerPos", "2");
		AdInitializer.getInstance().init(sdk.activity);
		SdkTestSupport.await(() -> manager().getAdGroups() != null);
		manager().showBanner(sdk.request(AdType.Banner, 4, false));
		assertEquals("onSuccess:3", sdk.lastCall(0));
		ViewGroup content = sdk.activity.findViewById(android.R.id.content);
		// getContainer's layer is the last view added to the content.
		ViewGroup layer = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		assertTrue(layer.getChildAt(0) instanceof AppLovinAdView);
		// bannerPos 2 maps to top centre through AdPlayer.getGravity.
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				((FrameLayout.LayoutParams) layer.getChildAt(0).getLayoutParams()).gravity);
		// shown without a click
		sdk.awaitEvent("\"event\":\"show\"", "\"ad_type\":\"Banner\"");
		AdPlatformRegistry.get(AdNetwork.applovin).removeBanner();
		assertEquals(0, layer.getChildCount());
	}

	@Test
	public void videoWithNothingReadyAndNoInterstitialGroup() throws Exception {
		// A limit of 0 and no AD group leave neither a video nor a fallback interstitial.
		sdk.start(config("", group("Video", "概率", item("applovin", 0, 1, 0))));
		assertFalse(manager().canShowAd(AdNetwork.applovin, AdType.AD));
		manager().showVideo(sdk.request(AdType.Video, 3, false));
		assertEquals("onNotReady:2", sdk.lastCall(0));
	}

	@Test
	public void unavailableTypesAndPositions() throws Exception {
		sdk.start(config("", "{'type':'AD','strategy':'概率','positions':[1],'items':[" + item("applovin", 2, 1, 0) + "]}"));
		assertTrue(manager().hasAds(AdType.AD));
		assertFalse(manager().hasAds(AdType.Video));
		// the adapter's video, shown before any loadVideo, gets loaded
		AppLovinAdapter.getInstance().showVideo(1);
		SdkTestSupport.idle();
		assertTrue(AppLovinAdapter.getInstance().isReady(AdType.Video));
		// Even with the adapter's video ready, a type with no group is unavailable, and position 5
		// lies outside the AD group's [1].
		manager().showVideo(sdk.request(AdType.Video, 1, false));
		assertEquals("onUnavailable:2", sdk.lastCall(0));
		manager().showAd(sdk.request(AdType.AD, 5, false));
		assertEquals("onUnavailable:1", sdk.lastCall(1));
		sdk.awaitEvent("\"error_type\":1", "\"position\":5");
	}

	@Test
	public void notReadyReportsEachNetworksReason() throws Exception {
		// One error_type 4 event is expected to list all three items, each with its own ad_error:
		// facebook while AdSettings is uninitialized, sprinkle with no adapter, and applovin at
		// limit 0.
		sdk.start(config("", group("AD", "顺序",
				item("facebook", 5, 1, 0) + "," + item("sprinkle", 5, 1, 0) + "," + item("applovin", 0, 1, 0))));
		manager().showAd(sdk.request(AdType.AD, 1, false));
		assertEquals("onNotReady:1", sdk.lastCall(0));
		sdk.awaitEvent("\"error_type\":4", "\"ad_name\":\"facebook\",\"ad_type\":\"AD\",\"ad_error\":1",
				"\"ad_name\":\"sprinkle\",\"ad_type\":\"AD\",\"ad_error\":3", "\"ad_name\":\"applovin\",\"ad_type\":\"AD\",\"ad_error\":2");
	}

	@Test
	public void playbackResultsReachTheListener() throws Exception {
		sdk.start(config("", AD));
		AdManager.getInstance().showVideo(sdk.request(AdType.Video, 7, false));
		// The first listener call is awaited but not checked.
		sdk.lastCall(0);
		// sendPlayFailed reaches the listener of the Video request at position 7 made above, as
		// the second call; sendAdShown answers the AD request it is given.
		manager().sendPlayFailed(AdType.Video, 7);
		assertEquals("onFailed:2", sdk.lastCall(1));
		manager().sendAdShown(sdk.request(AdType.AD, 8, false));
		assertEquals("onShown:1", sdk.lastCall(2));
	}

	/** Which network each of n interstitials went to, with admob as a second, always ready network. */
	List<String> picks(String strategy, String items, int n) throws Exception {
		sdk.start(config("", group("AD", strategy, items)));
		// admob always reports ready and records its show through onAdDisplayed, after super has
		// stored the position.
		AdPlatformRegistry.register(new AdPlayer() {
			public AdNetwork getNetworkType() { return AdNetwork.admob; }
			public boolean isReady(AdType adType) { return true; }
			public void showInterstitial(int entryId) {
				super.showInterstitial(entryId);
				onAdDisplayed(AdType.AD);
			}
		});
		List<String> picks = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			int admob = manager().getDailyShowCount(AdNetwork.admob, AdType.AD);
			manager().showAd(sdk.request(AdType.AD, 1, false));
			SdkTestSupport.idle();
			// A pick is read from admob's daily count: if the count did not rise, the show is
			// counted as applovin's.
			picks.add(manager().getDailyShowCount(AdNetwork.admob, AdType.AD) > admob ? "admob" : "applovin");
		}
		return picks;
	}

	/**
	 * Worked 切换 case: both items start at priority 5. Applovin wins on weight 3 and drops to 4,
	 * admob at 5 wins next and drops to 4, and the tie at 4 again goes to applovin by weight.
	 */
	@Test
	public void pickStrategies() throws Exception {
		// 概率: a weight of 0 is never picked
		assertEquals(List.of("admob", "admob", "admob"), picks("概率", item("applovin", 9, 0, 0) + "," + item("admob", 9, 1, 0), 3));
		// 顺序: the highest weight, the earliest on a tie
		assertEquals(List.of("admob", "admob"), picks("顺序", item("applovin", 9, 1, 0) + "," + item("admob", 9, 3, 0), 2));
		assertEquals(List.of("applovin"), picks("顺序", item("applovin", 9, 3, 0) + "," + item("admob", 9, 3, 0), 1));
		// 切换: the highest priority, then weight; the winner's priority drops by one
		assertEquals(List.of("applovin", "admob", "applovin"), picks("切换", item("applovin", 9, 3, 5) + "," + item("admob", 9, 1, 5), 3));
		// 优先: the first item, then the best other one, in turn
		assertEquals(List.of("admob", "applovin", "admob", "applovin"), picks("优先", item("admob", 9, 1, 0) + "," + item("applovin", 9, 1, 0), 4));
	}
}
