/*
 * Carries what the host asks for with one show, and the listener that receives its outcome.
 */
package com.adsdk.lib.common.core.model;

import com.adsdk.lib.common.core.model.AdGroup.AdType;
import com.adsdk.lib.common.core.platform.AdNetwork;

/**
 * One show asked for by the host. A network other than Null asks for that network first.
 */
public class AdRequest {

	/**
	 * The host's answer to a request; each call is given the request type's value.
	 */
	public interface Listener {
		void onUnavailable(int type);

		void onFailed(int type);

		void onSuccess(int type);

		void onShown(int type);

		void onNotReady(int type);
	}

	public AdType type;
	public int position;
	public AdNetwork network = AdNetwork.Null;
	/**
	 * AdConfig.lastAdTime is kept only for tracked interstitials; AdManagerShowTest sets this for
	 * its fallback case.
	 */
	public boolean trackShow;
	public Listener listener;
}
