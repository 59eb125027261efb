/*
 * Loads ad configuration JSON, builds one AdGroup per AdType, and decides which network serves
 * each show request. Show calls cache the AdRequest by type and position, then post message 2 to a
 * main-looper Handler. That message runs dispatchShow, which asks pickAd for a network, applies
 * the Video-to-interstitial fallback and the cooldown, reports failures, and then calls the
 * platform player. Platform callbacks come back through sendPlaySuccess, sendPlayFailed and
 * sendAdShown, which look up the cached request and post listener messages. Daily show counts per
 * network and per position are kept in AdPrefs, keyed by date. Groups exist only after loadConfig
 * or addAdGroup has run; until then showAd, showVideo and showBanner end in onUnavailable unless
 * skipAds applies.
 */
package com.adsdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.adsdk.lib.common.AdLog;
import com.adsdk.lib.common.core.AdContext;
import com.adsdk.lib.common.core.event.EventReporter;
import com.adsdk.lib.common.core.model.AdGroup;
import com.adsdk.lib.common.core.model.AdGroup.AdType;
import com.adsdk.lib.common.core.model.AdItem;
import com.adsdk.lib.common.core.model.AdRequest;
import com.adsdk.lib.common.core.model.CoverParam;
import com.adsdk.lib.common.core.platform.AdNetwork;
import com.adsdk.lib.common.core.platform.AdPlayer;
import com.adsdk.lib.common.core.platform.AdPlatformRegistry;
import com.adsdk.lib.common.core.platform.settings.AdSettings;
import com.adsdk.lib.common.core.util.AdPrefs;
import com.adsdk.lib.common.core.util.JsonUtils;
import com.adsdk.lib.common.core.net.NetFetcher;
import com.config.AdConfig;
import com.analytics.report.AnalyticsReporter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is read and written on the main thread by the handler, while fetchNetworkData writes
 * netData from a background thread.
 */
public class AdManager {

	/**
	 * These int switches gate the interstitial fallback scans in canShowVideo and dispatchShow: 0
	 * excludes that network's items and any other value keeps them. The cooldown report with code
	 * 3 is also sent only when at least one of them is non-zero.
	 */
	public int facebookEnabled = 0;
	public int admobEnabled = 1;
	/**
	 * Cleared at the start of each dispatchShow and set when a Video request is served by an
	 * interstitial. In that case the Video branch calls showInterstitial instead of showVideo.
	 */
	public boolean rewardFromAd = false;//判断激励从插屏返回
	private Handler handler = null;
	/**
	 * Set once a parsed config contains status and never cleared in this class. While it is false,
	 * a code 1 message with no groups loaded also calls AdContext.onAdsUnavailable.
	 */
	private boolean hasStatus;//判断后台是否下发status字段
	/**
	 * Written together with AdConfig.lastAdTime, which is the value the cooldown checks actually
	 * read.
	 */
	private long lastAdShownTime = 0L;
	/**
	 * Holds the AD group's ad_cd converted from seconds to milliseconds, so 5 becomes 5000; it is
	 * 0 when the field is absent.
	 */
	private long adCdInterval = 0L;
	
	private static AdManager sInstance = null;
	private boolean requesting = false;
    private HashMap<AdGroup.AdType, AdGroup> adGroups = null;
    /**
     * Keyed by type and position joined with an underscore. A later request for the same pair
     * replaces the earlier one, so callbacks reach the most recent listener.
     */
    private HashMap<String, AdRequest> showRecords = new HashMap<String, AdRequest>();
    /**
     * Filled from coverParam in loadConfig; a later entry for the same channel overwrites the
     * earlier one.
     */
    private HashMap<Integer, CoverParam> coverParams = new HashMap<Integer, CoverParam>();
    /**
     * Holds either the raw fetched reply or the decoded config text; loadConfig treats null and
     * empty alike as nothing loaded.
     */
    private String netData = "";

    /**
     * Takes only the values 1 and 2 and is used only by the 优先 strategy in pickAd. It alternates
     * the choice between the group's first item and the rotation.
     */
    private int priorityState = 1;
	
	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static AdManager getInstance() {
		if (sInstance == null) {
			sInstance = new AdManager();
		}
		return sInstance;
	}
	
	private AdManager() {}

	/**
	 * Returns null for a channel that no coverParam entry defined.
	 */
	public CoverParam getCover(int channel){
		if(coverParams.containsKey(channel)){
			return coverParams.get(channel);
		}
		return null;
	}


	public HashMap<AdType, AdGroup> getAdGroups() {
		return adGroups;
	}


	/**
	 * A null request is ignored, so callbacks for it later find nothing.
	 */
	private void cacheAd(AdRequest request) {
		if (request == null) {
			return;
		}
		String key = request.type + "_" + request.position;
		showRecords.put(key, request);
	}
	
	private AdRequest getCachedAd(AdType type, int positionId) {
		String key = type + "_" + positionId;
		if (showRecords.containsKey(key)) {
			return showRecords.get(key);
		}
		return null;
	}
	
	/**
	 * A group whose type is already present replaces the old one. Only the last group of each type
	 * from the config is kept.
	 */
	public void addAdGroup(AdGroup group) {
		if (adGroups == null) {
			adGroups = new HashMap<AdGroup.AdType, AdGroup>();
		}
		adGroups.put(group.getType(), group);
	}
	
	//只做公共判断
	public boolean hasAds(AdType type) {
		// A Null type only asks whether any group was loaded at all; any other type needs its own
		// group with at least one item. The result is false before any config is loaded and on any
		// exception.
		boolean bret = false;
		try {
			if (adGroups != null && !adGroups.isEmpty()) {
				if (type == AdType.Null) {
					bret = true;//adGroup不为空，且类型为null
				} else {
					bret = adGroups.containsKey(type) && adGroups.get(type).getItems().size() > 0;
				}
			}
		}catch(Exception e) {
			AdLog.logException(e);
		}
		return bret;
	}
	
	public void showAd(AdRequest request) {
		AdLog.info("showAd : " + request.position + "=>" + request.trackShow);
		cacheAd(request);
		// skipAds comes from the config's is_vip flag. The request gets onShown through message 8
		// without any ad being played.
		if (AdPrefs.skipAds) {
			sendAdShown(request);
		} else {
			Message msg = new Message();
			msg.obj = request;
			// Message 2 runs dispatchShow on the main thread, while message 1 answers the listener
			// with onUnavailable straight away.
			if (hasAds(AdType.AD)) {
				msg.what = 2;
				getHandler().sendMessage(msg);
			} else {
				msg.what = 1;
				getHandler().sendMessage(msg);
			}
		}
	}
	
	public void showVideo(AdRequest request) {
		AdLog.info("showVideo : " + request.position + "=>" + request.trackShow);
		cacheAd(request);
		if (AdPrefs.skipAds) {
			sendAdShown(request);
		} else {
			Message msg = new Message();
			msg.obj = request;
			if (hasAds(AdType.Video)) {
				msg.what = 2;
				getHandler().sendMessage(msg);
			} else {
				msg.what = 1;
				getHandler().sendMessage(msg);
			}
		}
	}
	
	public void showBanner(AdRequest request) {
		AdLog.info("showBanner : " + request.position + "=>" + request.trackShow);
		// Unlike showAd and showVideo, banners are not skipped when AdPrefs.skipAds is set.
		cacheAd(request);
		Message msg = new Message();
		msg.obj = request;
		if (hasAds(AdType.Banner)) {
			msg.what = 2;
			getHandler().sendMessage(msg);
		} else {
			msg.what = 1;
			getHandler().sendMessage(msg);
		}
	}

	//判断是否可以展示视频
	public boolean canShowVideo() {
		// A missing Video or AD group gives null from the map. The resulting exception lands in
		// the catch, so the method returns false.
		try {
			//视频中拉出广告
			ArrayList<AdItem> ads = adGroups.get(AdType.Video).getItems();
			for (AdItem item : ads) {
				AdNetwork network = item.getNetwork();
				if (network == AdNetwork.Null) {
					continue;
				}

				//如果天展示次数没到上限 && 当前SDK可展示 , 就可以当做存在视频
				if(getDailyShowCount(network, AdType.Video) < item.getDailyLimit() && AdPlatformRegistry.get(network).isReady(AdType.Video)){
					return true;
				}
			}
			//计算广告cd
			if(System.currentTimeMillis() - AdConfig.lastAdTime < AdConfig.nextShowTime*1000){
				// 广告冷却中,计算时间
				AdLog.warn("广告冷却中,冷却时间" + AdConfig.nextShowTime);
				// nextShowTime is in seconds: with 30 and the last tracked interstitial 10 s ago,
				// 10000 < 30000 and the method returns false. Video items checked above are never
				// held back by this cooldown.
				return false;
			}

			//全屏广告中拉出视频
			ads = adGroups.get(AdType.AD).getItems();
			// Skips Null items, admob or facebook while disabled, and every sprinkle item, which
			// is the same filter dispatchShow uses when it converts a Video request.
			for (AdItem item : ads) {
				AdNetwork network = item.getNetwork();
				if (network == AdNetwork.Null) {
					continue;
				}
				if (network == AdNetwork.admob && admobEnabled == 0) {
					continue;
				}
				if (network == AdNetwork.facebook && facebookEnabled == 0) {
					continue;
				}
				if (network == AdNetwork.sprinkle) {
					continue;
				}

				//如果天展示次数没到上限 && 当前SDK可展示 , 就可以当做存在视频
				if(getDailyShowCount(network, AdType.AD) < item.getDailyLimit() && AdPlatformRegistry.get(network).isReady(AdType.AD)){
					return true;
				}
			}

		} catch (Exception e) {
			AdLog.logException(e);
		}

		return false;
	}

	/**
	 * Runs on the main thread via message 2. If pickAd finds nothing, it either reports the
	 * cooldown, converts a Video request into an interstitial, or collects per-item reasons and
	 * reports code 4; it then answers the listener with message 9 or 1. A network that was found
	 * must still be allowed for the position before its player is called.
	 */
	private void dispatchShow(AdRequest request) {
		// Cleared first so that an earlier fallback cannot make a later Video request use
		// showInterstitial.
		rewardFromAd = false;
		if (request != null) {
			AdResult result = getInstance().pickAd(request.type, request.position, request.network);
			AdLog.debug(result.network.GetName());
			ArrayList<String> notAllowReason = new ArrayList<String>();
			JSONArray array = new JSONArray();
			// array gathers one reason object per rejected item for the code 4 report. coolingDown
			// suppresses that report while still answering the listener.
			boolean coolingDown = false;
			if (result.network == AdNetwork.Null) {
				//视频展示时，没有视频广告也要播放全屏广告
				if (request.type == AdType.Video && (System.currentTimeMillis() - AdConfig.lastAdTime < AdConfig.nextShowTime*1000)) {
					//计算广告cd
					AdLog.warn("广告冷却中,冷却时间" + AdConfig.nextShowTime);
					if(admobEnabled != 0 || facebookEnabled != 0){
						reportShowFailure(3, request.position, null);
					}
					coolingDown = true;
				} else if (request.type == AdType.Video && hasAds(AdType.AD)) {
					// Takes the first AD item that passes the switches, is under its daily limit
					// and whose platform is ready.
					ArrayList<AdItem> ads = adGroups.get(AdType.AD).getItems();
					for (AdItem item : ads) {
						AdNetwork network = item.getNetwork();
						if (network == AdNetwork.Null) {
							continue;
						}
						if (network == AdNetwork.admob && admobEnabled == 0) {
							continue;
						}
						if (network == AdNetwork.facebook && facebookEnabled == 0) {
							continue;
						}
						if (network == AdNetwork.sprinkle) {
							continue;
						}
						int showCount = getDailyShowCount(network, AdType.AD);
						if (showCount >= item.getDailyLimit()) {//次数达到上限，无广告
							continue;
						}
						if (!AdPlatformRegistry.get(network).isReady(AdType.AD)) {//sdk不支持
							continue;
						}

						// The request is mutated and cached again under type AD and position 100.
						// This lets sendPlaySuccess(AD, 100) and sendPlayFailed(AD, 100) find it;
						// the Video entry also remains in showRecords.
						request.position = 100;//流量数据无理插屏，强制插屏
						request.type = AdType.AD;
						cacheAd(request);
						//有全屏广告
						result = new AdResult();
						result.network = item.getNetwork();
						// allowed is true so the permission check below passes, and the
						// interstitial is shown with the converted position.
						result.hasCandidates = false;
						result.allowed = true;
						rewardFromAd = true;
						break;
					}
				}
				
				// Nothing usable was found, so the code below builds the failure report unless in
				// cooldown and then replies to the listener.
				if (result.network == AdNetwork.Null) {
					if(!coolingDown) {
						try {
							// This loop only diagnoses and never selects an item; items excluded
							// by request.network add no record. It writes ad_error 1 or 4 for
							// facebook when AdSettings is not initialized or not enabled, 2 at the
							// daily limit, and 3 when the platform is not ready.
							ArrayList<AdItem> ads = adGroups.get(request.type).getItems();
							for (AdItem item : ads) {
								AdNetwork network = item.getNetwork();
								if (network == AdNetwork.Null) {
									continue;
								}
								if (request.network != AdNetwork.Null && network != request.network) {
									continue;
								}
								if (item.getNetwork().GetName().equals("facebook")) {
									if(!AdSettings.getInstance().initialized){
										JSONObject errorObject = new JSONObject();
										errorObject.put("ad_name", item.getNetwork().GetName());
										errorObject.put("ad_type", request.type);
										errorObject.put("ad_error", 1);
										array.put(errorObject);
										continue;
									}
									if(!AdSettings.getInstance().enabled){
										JSONObject errorObject = new JSONObject();
										errorObject.put("ad_name", item.getNetwork().GetName());
										errorObject.put("ad_type", request.type);
										errorObject.put("ad_error", 4);
										array.put(errorObject);
										continue;
									}
								}
								
								int showCount = getDailyShowCount(network, request.type);
								if (showCount >= item.getDailyLimit()) {
									JSONObject errorObject = new JSONObject();
									errorObject.put("ad_name", item.getNetwork().GetName());
									errorObject.put("ad_type", request.type);
									errorObject.put("ad_error", 2);
									array.put(errorObject);
									continue;
								}
								
								if (!AdPlatformRegistry.get(network).isReady(request.type)) {//sdk不支持
									JSONObject errorObject = new JSONObject();
									errorObject.put("ad_name", item.getNetwork().GetName());
									errorObject.put("ad_type", request.type);
									errorObject.put("ad_error", 3);
									array.put(errorObject);
									continue;
								}
							}
							//未找到有效广告，加入全屏广告错误信息
							if(request.type == AdType.Video) {
								// For Video requests the AD items are diagnosed too, with ad_type
								// set to the literal string AD. Disabled admob or facebook items
								// and sprinkle items are skipped without a record.
								ArrayList<AdItem> interstitialAds = adGroups.get(AdType.AD).getItems();
								for (AdItem item : interstitialAds) {
									AdNetwork network = item.getNetwork();
									if (network == AdNetwork.Null) {
										continue;
									}
									if (network == AdNetwork.admob && admobEnabled == 0) {
										continue;
									}
									if (network == AdNetwork.facebook && facebookEnabled == 0) {
										continue;
									}
									if (network == AdNetwork.facebook && !AdSettings.getInstance().initialized) {
										JSONObject errorObject = new JSONObject();
										errorObject.put("ad_name", item.getNetwork().GetName());
										errorObject.put("ad_type", "AD");
										errorObject.put("ad_error", 1);
										array.put(errorObject);
										continue;
									}
									if (network == AdNetwork.sprinkle) {
										continue;
									}
									int showCount = getDailyShowCount(network, AdType.AD);
									if (showCount >= item.getDailyLimit()) {
										JSONObject errorObject = new JSONObject();
										errorObject.put("ad_name", item.getNetwork().GetName());
										errorObject.put("ad_type", "AD");
										errorObject.put("ad_error", 2);
										array.put(errorObject);
										continue;
									}

									if (!AdPlatformRegistry.get(network).isReady(AdType.AD)) {//sdk不支持
										JSONObject errorObject = new JSONObject();
										errorObject.put("ad_name", item.getNetwork().GetName());
										errorObject.put("ad_type", "AD");
										errorObject.put("ad_error", 3);
										array.put(errorObject);
										continue;
									}
								}
							}
							
						} catch(Exception e) {
							AdLog.logException(e);
						}
						// Sent even after an exception, carrying whatever reasons were collected
						// up to that point.
						reportShowFailure(4, request.position, array);
					}
					
					// hasCandidates is true when the group has any items at all. A configured but
					// unready type therefore hears onNotReady (9) rather than onUnavailable (1).
					Message msg = new Message();
					msg.obj = request;
					if (result.hasCandidates) {//有备选广告
						msg.what = 9;
						getHandler().sendMessage(msg);
						return;
					}
					msg.what = 1;
					getHandler().sendMessage(msg);
					return;
				}
			}
			
			try {
				// Code 1 means the server config does not allow this position. The listener gets
				// onUnavailable.
				if (!result.allowed) {
					getHandler().sendMessage(getHandler().obtainMessage(1, request));
					AdLog.info(request.type + " , 当前位置(渠道)的广告不能显示(服务器控制) , " + request.position);
					reportShowFailure(1, request.position, null);
					return;
				}
			} catch (Exception e) {
				AdLog.logException(e);
			}
			
			getInstance().onAdEvent(result.network, request.position, request.type == AdType.Video ? "Video" : "Ad");
			AdPlayer player = AdPlatformRegistry.get(result.network);
			// Video calls onShowStart whether or not it fell back to an interstitial. AD calls it
			// only when trackShow is set, the same flag sendPlaySuccess uses to restart the
			// cooldown.
			switch (request.type) {
			case Banner:
				AdPlatformRegistry.get(result.network).showBanner(request.position);
				break;
			case Video:
				if(!rewardFromAd){
					AdContext.onShowStart(result.network, request.type);
					player.showVideo(request.position);
				}else{
					AdContext.onShowStart(result.network, request.type);
					player.showInterstitial(request.position);
				}
				break;
			case AD:
				if (request.trackShow) {
					AdContext.onShowStart(result.network, request.type);
				}
				AdPlatformRegistry.get(result.network).showInterstitial(request.position);
				break;
			default:
				break;
			}
		}
	}

	
	/**
	 * network is Null when nothing was chosen. allowed comes from the group's position rule and is
	 * true if that check throws. hasCandidates is true when the group has at least one item.
	 */
	private class AdResult {
		public AdNetwork network;
		public boolean allowed;
		public boolean hasCandidates = true;
	}

	/**
	 * Builds error_type, position, optional data and send_time, and always hands the object to
	 * EventReporter; only calls that pass an array also go to AnalyticsReporter. Codes used here:
	 * 1 position not allowed, 3 cooldown, 4 no usable item. On a JSONException the stack trace is
	 * printed and the partial object is still reported.
	 */
	public void reportShowFailure(int errorCode, int channel, JSONArray array){
		JSONObject showJson = new JSONObject();
		try {
			showJson.put("error_type",errorCode);
			showJson.put("position",channel);
			if(array != null){
				showJson.put("data", array);
				AnalyticsReporter.failedShowAd(errorCode, channel, array);
				AdLog.warn("Flurry广告展示失败事件");
			}
			showJson.put("send_time", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		EventReporter.getInstance(AdContext.getContext()).report(showJson);
	}



	/**
	 * Returns at once while requesting is set. Otherwise it copies global settings into AdConfig
	 * and AdPrefs and adds this class's groups and cover parameters. Any exception logs and shows
	 * the data error message.
	 */
	public void loadConfig() {
		if (requesting) {
			AdLog.debug("正在请求数据中，不需要重复请求...");
			return;
		}
		requesting = true;//请求状态为"true"
		int status = 0;
		try {
			// Empty or null netData, meaning nothing was fetched or the fetch thread set it to
			// null, first falls back to the copy that fetchNetworkData saved in SharedPreferences.
			if (netData == null || "".equals(netData)) {
				netData = AdContext.getContext().getSharedPreferences("net_data_file", Context.MODE_PRIVATE).getString("net_data_key", "");
				if(netData == null || "".equals(netData)){
					byte[] bData = DataCodec.toBytes(netData);
					netData = new String(DataCodec.decode(bData));
					if(!"".equals(netData)) {
						AdLog.info("Local Data => " + netData);
					} else {
						AdConfig.showError("广告数据异常!");
					}
				}else{
					AdLog.info("SharedPreferences Data => " + netData);
				}
			}
			if(null != netData && !"".equals(netData)){
				JSONObject object = new JSONObject(netData);
				if (!object.has("status")) {//不包含status字段，直接结束
					return;
				}
				this.hasStatus = true;//标记后台已下发status字段
				// Only status 1 applies settings; any other value leaves hasStatus set but changes
				// nothing else.
				status = JsonUtils.getInt(object, "status", 0);
				if (status == 1) {
					//获取全局批类型参数
					if (object.has("is_vip")){
						// is_vip equal to 1 also turns on skipAds, so showAd and showVideo reply
						// onShown without playing.
						AdConfig.isVip = object.getInt("is_vip")==1;
						AdPrefs.skipAds = AdConfig.isVip;
					}
					if (object.has("first_start_time")){
						AdConfig.firstStartTime = object.getInt("first_start_time");
					}
					if (object.has("next_show_time")){
						// Stored in seconds; canShowVideo and dispatchShow multiply it by 1000 for
						// their cooldown checks.
						AdConfig.nextShowTime = object.getInt("next_show_time");
					}
					if (object.has("video_interval_time")){
						AdConfig.videoIntervalTime = object.getInt("video_interval_time");
					}
					if (object.has("ad_init_amount")){
						AdConfig.adInitAmount = object.getInt("ad_init_amount");
					}
					if (object.has("video_init_amount")){
						AdConfig.videoInitAmount = object.getInt("video_init_amount");
					}
					if (object.has("ad_init_delay")){
						AdConfig.adInitDelay = object.getInt("ad_init_delay");
					}
					if (object.has("video_init_delay")){
						AdConfig.videoInitDelay = object.getInt("video_init_delay");
					}
					if (object.has("fb_share_amount")){
						AdConfig.fbShareAmount = object.getInt("fb_share_amount");
					}
					if (object.has("fb_share_time")){
						AdConfig.fbShareTime = object.getInt("fb_share_time");
					}
					if (object.has("evaluate_delay_time")){
						AdConfig.evaluateDelayTime = object.getInt("evaluate_delay_time");
					}
					if (object.has("check_install")) {
						AdConfig.checkInstall = object.getInt("check_install");
					}
					if (object.has("is_pop_attention")){
						AdConfig.isPopAttention = object.getInt("is_pop_attention");
					}
					if (object.has("attention_type")){
						AdConfig.attentionType = object.getInt("attention_type");
					}
					if(object.has("obb")){
						AdConfig.obb = object.getInt("obb");
						// With obb equal to 1, AdInitializer is started from here during config
						// parsing.
						if(AdConfig.obb == 1){
							AdLog.warn("obb:1");
							AdInitializer.getInstance().init(AdContext.getContext());
						}
					}

					if (object.has("ad_control")) {//获取广告开关字段
						JSONArray ad_controls = object.getJSONArray("ad_control");
						// controlState becomes -1 whenever the field is present. Each entry keeps
						// the text after its first '@' and splits it on '|' into key=value pairs,
						// so x@a=1|b=0 gives a -> 1 and b -> 0. A key already in adControls keeps
						// its old value. An entry without '@' or '=' throws into the outer catch,
						// which stops the rest of parsing.
						AdPrefs.controlState = -1;
						for (int i = 0; i < ad_controls.length(); i++) {
							String control = ad_controls.getString(i);
							String[] controllers = control.split("@")[1].split("\\|");
							for (int t = 0; t < controllers.length; t++) {
								String type = controllers[t].split("=")[0].trim();
								String status_string = controllers[t].split("=")[1].trim();
								if (!AdPrefs.adControls.containsKey(type)) {
									AdPrefs.adControls.put(type, status_string);
								}
							}
						}
					}

					if (object.has("coverParam")) {//获取控制数据
						//处理配置参数
						JSONArray channelParamArray = object.optJSONArray("coverParam");
						if (channelParamArray != null && channelParamArray.length() > 0) {
							for (int index = 0; index < channelParamArray.length(); index++) {
								// One array element may yield several CoverParams, each stored
								// under its own channel.
								List<CoverParam> paramList = CoverParam.parse(channelParamArray.getJSONObject(index));
								if (paramList != null && paramList.size() != 0) {
									for (int j = 0; j < paramList.size(); j++) {
										coverParams.put(paramList.get(j).channel, paramList.get(j));
									}
								}
							}
						}
					}
					
					JSONArray array = object.optJSONArray("data");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							AdGroup group = new AdGroup();
							JSONObject dataObj = array.getJSONObject(i);
							AdLog.info("parse data:" + dataObj.toString());
							group.parse(dataObj);
							addAdGroup(group);
							if(group.getType() == AdType.AD){
								// Only an AD group sets adCdInterval; a later AD group in the
								// array overwrites it.
								adCdInterval = JsonUtils.optInt(dataObj,"ad_cd", 0) * 1000;
							}
						}
						// Posted once after all groups are added, so plugins load with the full
						// set. It is not sent when data is missing or empty.
						getHandler().sendEmptyMessage(4);//加载广告插件
					}
				}
			} else {//未取到数据
				return;
			}
		} catch (Exception e) {
			AdLog.logException(e);
			AdConfig.showError("广告数据异常!");
		}
	}
	
	/**
	 * Created lazily on the main looper, so listener callbacks, dispatchShow and loadConfig run on
	 * the main thread even when posted from the fetch thread. Codes: 1 unavailable, 2 dispatch, 4
	 * load plugins, 5 failed, 6 success, 8 shown, 9 not ready, 11 load config.
	 */
	private Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					AdRequest request = (AdRequest) msg.obj;
					
					switch (msg.what) {
					case 1:
						// A null request, such as a callback for a pair that was never cached,
						// skips the listener.
						if (request != null && request.listener != null) {
							request.listener.onUnavailable(request.type.value);
						}
						// The app-wide onAdsUnavailable fires only when no parsed config had a
						// status field and no group is loaded.
						if (!hasStatus) {//没有status字段
							if(!hasAds(AdType.Null)){
								AdContext.onAdsUnavailable();
							}
						}
						break;
					case 2:
						dispatchShow(request);
						break;
					case 4:
						AdPlatformRegistry.loadPlugins();
						break;
					case 5:
						if (request != null && request.listener != null) {
							AdLog.debug("播放失败");
							request.listener.onFailed(request.type.value);
						}
						break;
					case 6:
						if (request != null && request.listener != null) {
							AdLog.debug("播放成功");
							request.listener.onSuccess(request.type.value);
						}
						break;
					case 8:
						if (request != null && request.listener != null) {
							request.listener.onShown(request.type.value);
						}
						break;
					case 9:
						if (request != null && request.listener != null) {
							request.listener.onNotReady(request.type.value);
						}
						break;
					case 11:
						loadConfig();
						break;
					}
					super.handleMessage(msg);
				}
			};
		}
		return handler;
	}
	
	public void onAdEvent(AdNetwork network, int channel, String eventType) {
	}
	
	/**
	 * Called with the type and position the player was given. If no request was cached for that
	 * pair, msg.obj is null and the handler skips the listener.
	 */
	public void sendPlayFailed(AdType adType, int posId) {
		AdRequest request = this.getCachedAd(adType, posId);
		Message msg = new Message();
		msg.what = 5;
		msg.obj = request;
		getHandler().sendMessage(msg);
	}

	public void sendPlaySuccess(AdType adType, int posId) {
		// The lookup also finds requests that dispatchShow converted to type AD and position 100.
		AdRequest request = this.getCachedAd(adType, posId);
		// Only tracked interstitials update lastAdShownTime and the cooldown's AdConfig.lastAdTime.
		if(request != null && request.type == AdType.AD && request.trackShow) {
			lastAdShownTime = System.currentTimeMillis();
			AdConfig.lastAdTime = lastAdShownTime;
		}
		Message msg = new Message();
		msg.what = 6;
		msg.obj = request;
		getHandler().sendMessage(msg);
	}

	public void sendAdShown(AdRequest request) {
		Message msg = new Message();
		msg.what = 8;
		msg.obj = request;
		getHandler().sendMessage(msg);
	}

	/**
	 * Chooses a network with the group's strategy from non-Null items that are under their daily
	 * limit and whose platform reports isReady(type). A requested network narrows this to that
	 * network unless its limit is reached, in which case any network may serve. The 切换 and 优先
	 * strategies change item priorities and priorityState, so repeated calls rotate.
	 */
	public AdResult pickAd(AdType type, int position, AdNetwork network) {
		AdResult result = new AdResult();
		result.network = AdNetwork.Null;
		result.allowed = false;
		result.hasCandidates = false;
		
		if (!hasAds(type)) {
			return result;
		}
		
		AdGroup group = adGroups.get(type);
		try {
			// allowed is computed even when no network is picked; dispatchShow checks it only
			// after a pick succeeds.
			result.allowed = group.isPositionAllowed(position);
		} catch (Exception e) {
			result.allowed = true;
			AdLog.logException(e);
		}
		
		ArrayList<AdItem> adItems = group.getItems();//获取数据集
		if (adItems == null || adItems.size() <= 0) {
			return result;
		}
		if (adItems != null && adItems.size() > 0) {
			// True for any non-empty group, even if no item is ready, which turns a failed pick
			// into onNotReady.
			result.hasCandidates = adItems.size() > 0;
		}
		ArrayList<AdItem> candidates = new ArrayList<AdItem>();
		
		if (network != AdNetwork.Null) {//指定sdk
			AdItem matchedItem = null;
			//查找与指定sdk相同的广告
			for (AdItem item : adItems) {
				if (item.getNetwork() == network) {
					matchedItem = item;
					break;
				}
			}
			
			// A requested network that is not in the group stays requested, so no item matches and
			// result.network stays Null.
			if (matchedItem != null) {
				//判断是否次数已达上限
				int showCount = getDailyShowCount(network, type);
				if (showCount >= matchedItem.getDailyLimit()) {
					//次数已达上限则不再指定sdk
					network = AdNetwork.Null;
				}
			}
		}
		
		// Weighted random choice: with usable weights 3 and 1, totalWeight is 4 and randomWeight
		// is 0 to 3. Values 0 to 2 fall below the running sum 3 and pick the first item, while 3
		// picks the second.
		if (group.getStrategy() == AdGroup.Strategy.概率) {
			//按照概率取
			int totalWeight = 0;
			for (AdItem item : adItems) {
				AdNetwork net = item.getNetwork();
				if (net == AdNetwork.Null) {
					continue;
				}
				if (network != AdNetwork.Null && net != network) {
					continue;
				}
				int showCount = getDailyShowCount(net, type);

				if (showCount < item.getDailyLimit() && AdPlatformRegistry.get(net).isReady(type)) {
					totalWeight += item.getWeight();
					candidates.add(item);
				}
			}

			// nextInt needs a positive bound, so zero total weight, for example when every usable
			// item has weight 0, returns no pick.
			if (candidates.size() <= 0 || totalWeight <= 0) {
				return result;
			}
			int randomWeight = new Random().nextInt(totalWeight);
			int weightSum = 0;
			for (AdItem item : candidates) {
				weightSum += item.getWeight();
				if (randomWeight < weightSum) {
					result.network = item.getNetwork();
					break;
				}
			}
		} else if (group.getStrategy() == AdGroup.Strategy.顺序) {
			// Picks the first usable item with the highest weight, in the group's item order;
			// weights 2, 5, 5 choose the second item. Priorities are neither read nor changed.
			for (AdItem item : adItems) {
				AdNetwork net = item.getNetwork();
				if (net == AdNetwork.Null) {
					continue;
				}
				if (network != AdNetwork.Null && net != network) {
					continue;
				}
				int showCount = getDailyShowCount(net, type);
				if (showCount < item.getDailyLimit() && AdPlatformRegistry.get(net).isReady(type)) {
					candidates.add(item);
				}
			}

			if(candidates.size() <= 0){
				return result;
			}

			int maxWeight = 0;
			ArrayList<AdItem> newCandidates = new ArrayList<AdItem>();
			for (int i = 0; i < candidates.size(); i++) {
				AdItem item = candidates.get(i);
				newCandidates.add(item);
				maxWeight = Math.max(maxWeight, item.getWeight());
			}
			for (AdItem item : newCandidates) {
				if (maxWeight == item.getWeight()) {
					result.network = item.getNetwork();
					break;
				}
			}
		} else if (group.getStrategy() == AdGroup.Strategy.切换) {
			// Among usable non-sprinkle items it keeps the highest priority, breaks ties by
			// highest weight and then by item order. For A and B both at priority 5, with weights
			// 2 and 1, A wins and drops to 4; the next call picks B at 5, and the call after that
			// picks A again.
			int maxPriority = Integer.MIN_VALUE;
			for (AdItem item : adItems) {
				AdNetwork net = item.getNetwork();
				if (net == AdNetwork.sprinkle || net == AdNetwork.Null) {
					continue;
				}
				if (network != AdNetwork.Null && net != network) {
					continue;
				}
				int showCount = getDailyShowCount(net, type);

				if (showCount < item.getDailyLimit() && AdPlatformRegistry.get(net).isReady(type)) {
					maxPriority = Math.max(maxPriority, item.priority);
					candidates.add(item);
				}
			}

			if (candidates.size() > 0) {
				int maxWeight = Integer.MIN_VALUE;
				ArrayList<AdItem> newCandidates = new ArrayList<AdItem>();
				for (int i = 0; i < candidates.size(); i++) {
					AdItem item = candidates.get(i);
					if (item.priority >= maxPriority) {//新数组存放达到最大优先级的广告
						newCandidates.add(item);
						maxWeight = Math.max(maxWeight, item.getWeight());
					}
				}
				for (AdItem item : newCandidates) {
					if (maxWeight == item.getWeight()) {
						result.network = item.getNetwork();
						item.priority--;
						break;
					}
				}
			} else {
				// When no non-sprinkle item is usable, only sprinkle items pass this filter. Each
				// usable one overwrites the result, so the last one wins.
				for (AdItem item : adItems) {
					AdNetwork net = item.getNetwork();
					if (net != AdNetwork.sprinkle || net == AdNetwork.Null) {
						continue;
					}
					if (network != AdNetwork.Null && net != network) {
						continue;
					}
					int showCount = getDailyShowCount(net, type);
					if (showCount < item.getDailyLimit() && AdPlatformRegistry.get(net).isReady(type)) {
						result.network = item.getNetwork();
					}
				}
			}
		} else if (group.getStrategy() == AdGroup.Strategy.优先) {
			// beginItem is the group's first item. In state 1, if it is usable, it is picked and
			// the state moves to 2. In state 2 the 切换 rotation runs, and a pick other than
			// beginItem returns the state to 1, so beginItem and the rotation alternate. If
			// beginItem is the only usable item, the rotation keeps picking it and the state stays
			// 2.
			int maxPriority = Integer.MIN_VALUE;
			AdItem beginItem = null;
			int maxWeight = Integer.MIN_VALUE;

			for (int i = 0; i < adItems.size(); i++) {
				AdItem item = adItems.get(i);
				AdNetwork net = item.getNetwork();
				if (i == 0) {
					beginItem = item;
				}
				if (net == AdNetwork.sprinkle) {
					continue;
				}
				if (net == AdNetwork.Null) {
					continue;
				}
				if (network != AdNetwork.Null && net != network) {
					continue;
				}
				int showCount = getDailyShowCount(net, type);
				if (showCount < item.getDailyLimit() && AdPlatformRegistry.get(net).isReady(type)) {
					maxPriority = Math.max(maxPriority, item.priority);
					candidates.add(item);
				}
			}

			if (candidates.size() > 0) {
				ArrayList<AdItem> newCandidates = new ArrayList<AdItem>();
				if (priorityState == 1) {

					if (!candidates.contains(beginItem)) {
						//logic 2进入顺序轮询
						for (int i = 0; i < candidates.size(); i++) {
							AdItem item = candidates.get(i);
							if (item.priority >= maxPriority) {
								newCandidates.add(item);
								maxWeight = Math.max(maxWeight, item.getWeight());
							}
						}
						for (AdItem item : newCandidates) {
							if (maxWeight == item.getWeight()) {
								result.network = item.getNetwork();
								item.priority--;
								break;
							}
						}
					}else{
						//logic 1进入优先级
						result.network = beginItem.getNetwork();
						// Subtracting 10000 keeps the first item out of the top-priority set
						// during the rotation calls.
						beginItem.priority -= 10000;
					}
				} else {
					for (int i = 0; i < candidates.size(); i++) {
						AdItem item = candidates.get(i);
						if (item.priority >= maxPriority) {
							newCandidates.add(item);
							maxWeight = Math.max(maxWeight, item.getWeight());
						}
					}
					for (AdItem item : newCandidates) {
						if (maxWeight == item.getWeight()) {
							result.network = item.getNetwork();
							item.priority--;
							break;
						}
					}
				}
			} else {
				for (AdItem item : adItems) {
					AdNetwork net = item.getNetwork();
					if (net != AdNetwork.sprinkle || net == AdNetwork.Null) {
						continue;
					}
					if (network != AdNetwork.Null && net != network) {
						continue;
					}
					int showCount = getDailyShowCount(net, type);
					if (showCount < item.getDailyLimit() && AdPlatformRegistry.get(net).isReady(type)) {
						result.network = item.getNetwork();
					}
				}
			}
			// beginItem is set from the first item even when that item is sprinkle or Null, so
			// this comparison always has a value for a non-empty group.
			if (result.network == beginItem.getNetwork()) {
				priorityState = 2;
			} else {
				priorityState = 1;
			}
		}
		return result;
	}
	
	/**
	 * Uses the first item of that network and ignores platform readiness. It returns false when
	 * the group has no item for the network.
	 */
	public boolean canShowAd(AdNetwork network, AdType type) {
		if (!hasAds(type)) {
			return false;
		}
		int showCount = getDailyShowCount(network, type);
		ArrayList<AdItem> items = adGroups.get(type).getItems();
		if (items != null && items.size() > 0) {
			for (AdItem item : items) {
				if (item.getNetwork() != network) {
					continue;
				}
				return showCount < item.getDailyLimit();
			}
		}
		return false;
	}
	
	/**
	 * Reading may also reset: if the date stored for network_TYPE is not today's local yyyy-MM-dd,
	 * the date is rewritten and the count set to 0. Counts therefore restart on the first read of
	 * each day. Returns 0 on any exception.
	 */
	public int getDailyShowCount(AdNetwork network, AdType type) {
		int count = 0;
		try {
			String adnetwork = network.GetName();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String today = format.format(new Date());
			String key = adnetwork + "_" + type.name();
			String timeKey = "ad_info_time_" + key;
			String contentKey = "ad_info_" + key;
			String savedDate = AdPrefs.getString(timeKey, "");
			if (savedDate.equals(today)) {
				count = AdPrefs.getInt(contentKey, 0);
			} else {
				AdPrefs.putString(timeKey, today);
				AdPrefs.putInt(contentKey, 0);
			}
		} catch (Exception e) {
			AdLog.logException(e);
		}
		return count;
	}
	
	public void recordShow(AdNetwork network, AdType type, int position) {
		try {
			// Reading first makes a new day start from 0 before the count plus one is written.
			int count = getInstance().getDailyShowCount(network, type);
			String key = network + "_" + type.name();
			AdPrefs.putInt("ad_info_" + key, count + 1);
			recordPositionShow(position);
		} catch (Exception e) {
			AdLog.logException(e);
		}
	}


	/**
	 * The date is part of the key, so each day starts at 0 with no reset step; keys from earlier
	 * days stay in AdPrefs.
	 */
	public int getPositionShowCount(int position) {
		int count = 0;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String today = format.format(new Date());
			String contentKey = "position_" + position + "_" +today;
			count = AdPrefs.getInt(contentKey, 0);
		} catch (Exception e) {
			AdLog.logException(e);
		}
		return count;
	}

	public int recordPositionShow(int position) {
		try {
			int count = getPositionShowCount(position);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String today = format.format(new Date());
			String contentKey = "position_" + position + "_" +today;
			AdPrefs.putInt(contentKey, count + 1);
		} catch (Exception e) {
			AdLog.logException(e);
		}
		return 0;
	}

	/**
	 * Fetches on a new thread with up to two attempts, stopping at the first non-empty reply. If
	 * both come back empty, netData becomes null and message 11 still runs loadConfig, which then
	 * uses the saved copy. A reply is kept only if DataCodec.decodeText yields non-empty JSON with
	 * status 1; in that case the decoded text replaces netData, loadConfig is posted, and the text
	 * is saved for the next start.
	 */
	public void fetchNetworkData(Context context){
		try {
			new Thread(){
				@Override
				public void run() {
					for (int i = 0; i < 2; i++) {
						netData = new NetFetcher(context).fetch();
						if(!"".equals(netData)){
							break;
						}
					}
					if("".equals(netData) || netData == null){
						//获取联网数据，异常
						AdLog.warn("联网获取失败！！！！！！！");
						netData = null;
						getHandler().sendEmptyMessage(11);
						return;
					}
					try {
						String decodedData =  DataCodec.decodeText(netData);
						if(!"".equals(decodedData)){
							JSONObject fetchJson = new JSONObject(decodedData);
							// A decoded reply without status 1 is dropped: netData keeps the raw
							// fetched text and no reload is posted.
							if (JsonUtils.getInt(fetchJson, "status", 0) != 1) {
								return;
							}
						}else{
							return;
						}
						AdLog.warn("联网数据 == " + decodedData);
						netData = decodedData;
						getHandler().sendEmptyMessage(11);
						// The save runs after message 11 is posted. loadConfig reads the in-memory
						// netData, so it does not wait for this commit.
						context.getSharedPreferences("net_data_file", Context.MODE_PRIVATE).edit().putString("net_data_key", decodedData).commit();
					} catch (Exception e) {
						AdLog.logException(e);
					}
				}
			}.start();
		} catch (Exception e) {
			AdLog.logException(e);
		}
	}
}
