/*
 * Maps each network to the player that shows its ads and, once AdManager holds the config's
 * groups, asks every configured player to start loading the ad type of its group.
 */
package com.adsdk.lib.common.core.platform;

import com.adsdk.lib.common.core.model.AdGroup;
import com.adsdk.lib.common.core.model.AdItem;
import com.adsdk.manager.AdManager;
import com.synovan.ads.core.platform.player.network.AppLovinAdapter;

import java.util.HashMap;

/**
 * The player of each network: AppLovinAdapter for applovin, a registered player for another, and a
 * never-ready player for a network with no adapter.
 */
public class AdPlatformRegistry {

	private static final AdPlayer NONE = new AdPlayer();
	private static final HashMap<AdNetwork, AdPlayer> players = new HashMap<AdNetwork, AdPlayer>();

	public static void register(AdPlayer player) {
		// One player per network: a later registration replaces the earlier one.
		players.put(player.getNetworkType(), player);
	}

	public static AdPlayer get(AdNetwork network) {
		// Checked before the map, so registering an applovin player has no effect on get.
		if (network == AdNetwork.applovin) {
			return AppLovinAdapter.getInstance();
		}
		AdPlayer player = players.get(network);
		return player != null ? player : NONE;
	}

	/**
	 * Starts loading each configured group's networks for the group's type.
	 */
	public static void loadPlugins() {
		for (AdGroup group : AdManager.getInstance().getAdGroups().values()) {
			for (AdItem item : group.getItems()) {
				AdPlayer player = get(item.getNetwork());
				switch (group.getType()) {
				case AD:
					player.loadInterstitial();
					break;
				case Video:
					player.loadVideo();
					break;
				case Banner:
					player.loadBanner();
					break;
				// Null groups load nothing; a network listed in several groups loads once per
				// group.
				default:
					break;
				}
			}
		}
	}
}
