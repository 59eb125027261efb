/*
 * Robolectric tests of the SDK's start path, in which init fetches the config from the harness's
 * server. They check that a status-1 reply is stored and parsed into groups, switches and cover
 * channels. They also check that a stored reply or the bundled default is used when the server
 * gives nothing, and that a bad status or broken text is handled.
 */
package com.adsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.adsdk.lib.common.core.model.AdGroup;
import com.adsdk.lib.common.core.model.AdGroup.AdType;
import com.adsdk.lib.common.core.platform.AdNetwork;
import com.adsdk.lib.common.core.util.AdPrefs;
import com.config.AdConfig;
import com.synovan.ads.core.platform.player.network.AppLovinAdapter;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The SDK's start: fetch, decode, store, fall back, parse the config. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerStartTest {

	/**
	 * ad_control entries read network@Type=value, with | between types; applovin switches Video
	 * off first and other switches it on later. Channel 2 appears in both coverParam entries.
	 */
	static final String CONFIG = "{'status':1,'is_vip':0,'next_show_time':30,'obb':0,"
			+ "'ad_control':['applovin@AD=1|Video=0','other@Video=1|Banner=1'],"
			+ "'coverParam':[{'channel':[1,2]},{'channel':[2]}],'data':["
			+ "{'type':'AD','strategy':'概率','positions':[1],'ad_cd':5,'items':[{'network':'applovin','limit':3,'weight':1}]},"
			+ "{'type':'Video','strategy':'顺序','items':[{'network':'applovin','limit':3,'weight':1}]}]}";

	final SdkTestSupport sdk = new SdkTestSupport();

	@After
	public void tearDown() {
		sdk.stop();
	}

	/**
	 * The reply store the SDK writes to, separate from AdPrefs' ad_prefs file.
	 */
	String stored() {
		return sdk.activity.getSharedPreferences("net_data_file", Context.MODE_PRIVATE).getString("net_data_key", "");
	}

	@Test
	public void initFetchesDecodesStoresAndLoadsTheConfig() throws Exception {
		sdk.start(CONFIG);
		AdManager manager = AdManager.getInstance();
		assertEquals(SdkTestSupport.json(CONFIG), stored());
		assertEquals(new HashSet<AdType>(Arrays.asList(AdType.AD, AdType.Video)), manager.getAdGroups().keySet());
		assertEquals(30, AdConfig.nextShowTime);
		// the first switch for a type wins
		assertEquals("0", AdPrefs.adControls.get("Video"));
		// getCover(2) finds a CoverParam for channel 2; no entry names channel 3, so getCover(3)
		// is null.
		assertEquals(2, manager.getCover(2).channel);
		assertNull(manager.getCover(3));
		// loadPlugins loaded AppLovin's interstitial; its video is switched off
		assertTrue(AppLovinAdapter.getInstance().isReady(AdType.AD));
		assertFalse(AppLovinAdapter.getInstance().isReady(AdType.Video));
	}

	@Test
	public void serverDownUsesTheStoredReply() throws Exception {
		// With null passed to reset, the test expects the stored reply seeded below to be the one
		// that gets parsed.
		sdk.reset(null);
		sdk.activity.getSharedPreferences("net_data_file", Context.MODE_PRIVATE).edit()
				.putString("net_data_key", SdkTestSupport.json(CONFIG)).commit();
		AdInitializer.getInstance().init(sdk.activity);
		SdkTestSupport.await(() -> AdManager.getInstance().getAdGroups() != null);
		assertEquals(2, AdManager.getInstance().getAdGroups().size());
	}

	@Test
	public void nothingStoredUsesTheDefaultConfig() throws Exception {
		sdk.start(null);
		// The bundled default_config.json, read through DataCodec.toBytes, gives every type a
		// group whose first item is applovin.
		for (AdType type : new AdType[] {AdType.AD, AdType.Video, AdType.Banner}) {
			assertEquals(AdNetwork.applovin, AdManager.getInstance().getAdGroups().get(type).getItems().get(0).getNetwork());
		}
	}

	@Test
	public void replyWithoutStatusOneIsNeitherUsedNorStored() throws Exception {
		sdk.reset(CONFIG.replace("'status':1", "'status':0"));
		AdInitializer.getInstance().init(sdk.activity);
		// Waits for the GET, then sleeps and idles, so that any late parsing or storing would have
		// happened before the asserts.
		SdkTestSupport.await(() -> sdk.server.requests.contains("GET"));
		Thread.sleep(300);
		SdkTestSupport.idle();
		assertNull(AdManager.getInstance().getAdGroups());
		assertEquals("", stored());
	}

	@Test
	public void brokenDataShowsAnError() throws Exception {
		sdk.reset(null);
		sdk.activity.getSharedPreferences("net_data_file", Context.MODE_PRIVATE).edit()
				.putString("net_data_key", "{not json").commit();
		AdInitializer.getInstance().init(sdk.activity);
		SdkTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("广告数据异常!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void vipConfigSkipsAds() throws Exception {
		sdk.start(CONFIG.replace("'is_vip':0", "'is_vip':1"));
		AdManager.getInstance().showAd(sdk.request(AdType.AD, 1, true));
		// A VIP config answers onShown without a show, so no daily show is counted.
		assertEquals("onShown:1", sdk.lastCall(0));
		assertEquals(0, AdManager.getInstance().getDailyShowCount(AdNetwork.applovin, AdType.AD));
	}

	@Test
	public void parseRules() throws Exception {
		AdGroup group = new AdGroup();
		group.parse(new JSONObject(SdkTestSupport.json("{'type':'Banner','strategy':'切换','positions':[3,'x'],"
				+ "'items':[{'network':'nowhere','limit':1},{'network':'facebook','limit':2,'weight':4,'priority':7}]}")));
		assertEquals(AdGroup.Strategy.切换, group.getStrategy());
		assertEquals(AdNetwork.Null, group.getItems().get(0).getNetwork());
		assertEquals(7, group.getItems().get(1).priority);
		// 3 matches before the "x" is read; 4 reaches it and getInt throws.
		assertTrue(group.isPositionAllowed(3));
		try {
			group.isPositionAllowed(4);
			throw new AssertionError("a position list that is not all numbers throws");
		} catch (org.json.JSONException expected) {
		}
		// Curly braces are not Base64, so decode catches the exception and the text comes back
		// empty.
		assertEquals("", DataCodec.decodeText("{not base64}"));
	}
}
