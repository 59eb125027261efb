/*
 * Gives network adapters a shared shell: load and show methods that subclasses override, per-type
 * load failure counts, event reporting through AdContext, and one banner layer over the host
 * Activity. A show first stores its entry id by type, and the display, finish and reward-failure
 * callbacks pass that id to AdManager, so a subclass must call the super show method before its ad
 * can call back. Only the latest id per type is kept.
 */
package com.adsdk.lib.common.core.platform;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adsdk.lib.common.AdLog;
import com.adsdk.lib.common.core.AdContext;
import com.adsdk.lib.common.core.model.AdGroup.AdType;
import com.adsdk.lib.common.core.util.AdPrefs;
import com.adsdk.manager.AdManager;

import java.util.HashMap;

/**
 * The base of the network adapters. On its own it is the player of a network that has no adapter
 * here: never ready. Each show remembers its position per type, so that the adapter's callbacks
 * reach the request that AdManager cached for it.
 */
public class AdPlayer {

	public static class LoadState {
		/** Failed loads since the last one that loaded. */
		public int failCount = 0;
	}

	/**
	 * Indexed by AdType ordinal, so there is a slot for every type, Null included.
	 */
	private final int[] positions = new int[AdType.values().length];
	private final HashMap<AdType, LoadState> loadStates = new HashMap<AdType, LoadState>();
	private FrameLayout container = null;

	public AdNetwork getNetworkType() {
		return AdNetwork.Null;
	}

	public boolean isSupported(AdType adType) {
		return false;
	}

	public boolean isReady(AdType adType) {
		return false;
	}

	/**
	 * ad_control switches a type off with 0.
	 */
	protected boolean isBlocked(AdType adType) {
		// Keyed by type name only; a missing entry or any value but "0" leaves the type on.
		return "0".equals(AdPrefs.adControls.get(adType.name()));
	}

	public void loadInterstitial() {
		AdLog.debug(getNetworkType().GetName() + " loadInterstitial");
	}

	public void loadVideo() {
		AdLog.debug(getNetworkType().GetName() + " loadVideo");
	}

	public void loadBanner() {
		AdLog.debug(getNetworkType().GetName() + " loadBanner");
	}

	public void showInterstitial(int entryId) {
		positions[AdType.AD.ordinal()] = entryId;
	}

	public void showVideo(int entryId) {
		positions[AdType.Video.ordinal()] = entryId;
	}

	public void showBanner(int entryId) {
		positions[AdType.Banner.ordinal()] = entryId;
	}

	public void removeBanner() {
		if (container != null) {
			container.removeAllViews();
		}
	}

	protected void onAdDisplayed(AdType adType) {
		// Counts the show against this network, type and stored position; the daily limits in
		// AdManagerShowTest build on these counts.
		AdManager.getInstance().recordShow(getNetworkType(), adType, positions[adType.ordinal()]);
	}

	protected void onAdFinished(AdType adType) {
		AdManager.getInstance().sendPlaySuccess(adType, positions[adType.ordinal()]);
	}

	protected void onRewardFailed(AdType adType) {
		AdManager.getInstance().sendPlayFailed(adType, positions[adType.ordinal()]);
	}

	protected void onAdClosed(AdType adType) {
		AdLog.debug(getNetworkType().GetName() + " " + adType + " closed");
	}

	/**
	 * Created on first use, so from then on every type has its own state.
	 */
	public LoadState getLoadState(AdType adType) {
		if (!loadStates.containsKey(adType)) {
			loadStates.put(adType, new LoadState());
		}
		return loadStates.get(adType);
	}

	/**
	 * The detail reads name, a colon and the count, for example "applovin:2" for name applovin and
	 * count 2.
	 */
	protected void reportRequest(int count, AdType adType, String name) {
		AdContext.report("request", adType, name + ":" + count);
	}

	protected void reportLoaded(AdType adType, String name) {
		// A successful load clears the failure run, so failCount counts consecutive failures.
		getLoadState(adType).failCount = 0;
		AdContext.report("loaded", adType, name);
	}

	protected void reportLoadFailed(AdType adType, String error) {
		getLoadState(adType).failCount++;
		AdContext.report("load_failed", adType, getNetworkType().GetName() + ":" + error);
	}

	protected void reportShow(AdType adType, String name) {
		AdContext.report("show", adType, name);
	}

	protected void reportClick(AdType adType, String name) {
		AdContext.report("click", adType, name);
	}

	protected void reportReward(AdType adType, String name) {
		AdContext.report("reward", adType, name);
	}

	/**
	 * One layer over the Activity's content, which holds the banners.
	 */
	protected ViewGroup getContainer() {
		// Built once and reused; the context must be an Activity or the cast fails, and
		// removeBanner clears this same layer.
		if (container == null) {
			Activity activity = (Activity) AdContext.getContext();
			container = new FrameLayout(activity);
			activity.addContentView(container, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return container;
	}

	/**
	 * bannerPos counts a 3 x 3 grid like a keypad's reading order: 1 top left, 2 top centre, ...
	 * 9 bottom right. Any other value is 9.
	 */
	protected int getGravity(int pos) {
		int[] vertical = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
		int[] horizontal = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};
		// Example: pos 2 gives index 1, so TOP | CENTER_HORIZONTAL; pos 0 becomes 9, index 8, so
		// BOTTOM | RIGHT.
		int index = (pos >= 1 && pos <= 9 ? pos : 9) - 1;
		return vertical[index / 3] | horizontal[index % 3];
	}
}
