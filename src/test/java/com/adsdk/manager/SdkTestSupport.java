/*
 * Starts the SDK for a test the way the host does, undoing what earlier tests left in the JVM.
 * reset nulls the singletons by reflection, empties the platform registry and puts the static
 * switches back. With a config, it also starts an AdServer on a free port serving that config;
 * then it builds a new Activity. start runs AdInitializer.init after reset and polls until the ad
 * groups are loaded. The other helpers wait through await, which pumps the main looper while
 * polling, and they read state shared with the SDK: server.requests for posted events and calls
 * for listener callbacks. Call stop after each test that passed a config, so that its port is
 * released.
 */
package com.adsdk.manager;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adsdk.lib.common.core.AdContext;
import com.adsdk.lib.common.core.model.AdGroup.AdType;
import com.adsdk.lib.common.core.model.AdRequest;
import com.adsdk.lib.common.core.net.NetFetcher;
import com.adsdk.lib.common.core.platform.AdPlatformRegistry;
import com.adsdk.lib.common.core.util.AdPrefs;
import com.config.AdConfig;
import com.synovan.ads.core.platform.player.network.AppLovinAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import adserver.AdServer;

/**
 * Starts the SDK as the host does, against the stand-in ad server, from a clean state: the SDK's
 * singletons and static switches live as long as the test JVM.
 */
class SdkTestSupport {

	Activity activity;
	AdServer server;
	/**
	 * Holds the listener calls of every request made through request, in the order they arrived;
	 * reset does not clear it, so lastCall is given the size taken before an action.
	 */
	final List<String> calls = new ArrayList<String>();

	/** Config JSON from single-quoted text. */
	static String json(String text) {
		// Lets a config be written in a Java string without escapes, e.g. {'a':1} becomes {"a":1};
		// any apostrophe inside a value also becomes a quote.
		return text.replace('\'', '"');
	}

	/** A fresh Activity and SDK state; with a config, a stand-in server serving it. */
	void reset(String config) throws Exception {
		// Nulling these makes the next getInstance build a new object; getDeclaredField throws
		// NoSuchFieldException if either field is renamed, so a rename fails every test at once.
		for (Field field : new Field[] {AdManager.class.getDeclaredField("sInstance"),
				AppLovinAdapter.class.getDeclaredField("instance")}) {
			field.setAccessible(true);
			field.set(null, null);
		}
		Field players = AdPlatformRegistry.class.getDeclaredField("players");
		players.setAccessible(true);
		((Map<?, ?>) players.get(null)).clear();
		AdPrefs.skipAds = false;
		AdPrefs.adControls.clear();
		AdConfig.isVip = false;
		AdConfig.nextShowTime = 0;
		AdConfig.lastAdTime = 0L;
		NetFetcher.serverUrl = null;
		if (config != null) {
			// Port 0 lets the system pick a free port, which getPort reads back into the URL, so
			// tests never clash over a fixed port.
			server = new AdServer(0, json(config));
			NetFetcher.serverUrl = "http://127.0.0.1:" + server.getPort() + "/";
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The context is set right after the Activity is built, before the test makes any SDK
		// call.
		AdContext.setContext(activity);
	}

	/** reset, then the host's start; returns once the config and the networks are loaded. */
	void start(String config) throws Exception {
		reset(config);
		AdInitializer.getInstance().init(activity);
		// Non-null groups mean the config was fetched and parsed; the idle afterwards runs the
		// tasks posted meanwhile.
		await(() -> AdManager.getInstance().getAdGroups() != null);
		idle();
	}

	void stop() {
		if (server != null) {
			server.stop();
		}
	}

	static void idle() {
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
	}

	/**
	 * Polls at most 500 times, about 10 ms apart, so roughly five seconds plus the time the tasks
	 * themselves take; the condition is checked once more at the end, and a false result fails the
	 * test through assertTrue.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Waits for an event posted to the stand-in server that holds every part. */
	String awaitEvent(String... parts) throws InterruptedException {
		// A one-slot array is used because the lambda can change a captured array but not a local;
		// the scan keeps the last matching event, since later matches overwrite earlier ones.
		final String[] found = {null};
		await(() -> {
			// Iterating a synchronizedList needs its lock, because the server's handler thread may
			// add to it at the same time.
			synchronized (server.requests) {
				for (String event : server.requests) {
					boolean all = true;
					// With no parts, every request matches, including a "GET".
					for (String part : parts) {
						all &= event.contains(part);
					}
					if (all) {
						found[0] = event;
					}
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** A request whose listener notes each call in calls, as "onSuccess:1". */
	AdRequest request(AdType type, int position, boolean trackShow) {
		AdRequest request = new AdRequest();
		request.type = type;
		request.position = position;
		request.trackShow = trackShow;
		request.listener = new AdRequest.Listener() {
			public void onUnavailable(int t) { calls.add("onUnavailable:" + t); }
			public void onFailed(int t) { calls.add("onFailed:" + t); }
			public void onSuccess(int t) { calls.add("onSuccess:" + t); }
			public void onShown(int t) { calls.add("onShown:" + t); }
			public void onNotReady(int t) { calls.add("onNotReady:" + t); }
		};
		return request;
	}

	/** The listener's last call, once there is one more than before. */
	String lastCall(int before) throws InterruptedException {
		// For before = 2 this waits for the third call, but it returns the newest call, which may
		// be a later one if several arrived.
		await(() -> calls.size() > before);
		return calls.get(calls.size() - 1);
	}
}
