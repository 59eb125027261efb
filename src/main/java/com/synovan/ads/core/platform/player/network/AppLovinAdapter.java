/*
 * Wraps AppLovin interstitials, rewarded videos and banners behind the AdPlayer lifecycle, through
 * a single instance that getInstance creates on first use. The load methods start the SDK once and
 * create the SDK objects lazily. They then post message codes to a main-looper Handler, which
 * routes 1 to loadNextInterstitial, 2 to preloadVideo, 3 to refreshBanner and 4 to createBanner.
 * SDK callbacks feed results back through the base class's report and on methods. The instance
 * holds the interstitial dialog, the last loaded interstitial, the rewarded ad and the banner
 * view, so each show method depends on an earlier load.
 */
package com.synovan.ads.core.platform.player.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.adsdk.lib.common.AdLog;
import com.adsdk.lib.common.core.AdContext;
import com.adsdk.lib.common.core.model.AdGroup;
import com.adsdk.lib.common.core.platform.AdNetwork;
import com.adsdk.lib.common.core.platform.AdPlayer;
import com.adsdk.lib.common.core.util.AdPrefs;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

/**
 * AppLovin 相关接口封装
 */
public class AppLovinAdapter extends AdPlayer {

    /**
     * Set on the first getInstance call; the private constructor makes getInstance the only way to
     * obtain an adapter.
     */
    private static AppLovinAdapter instance = null;

    /**
     * Created on first use by getHandler on the main looper, so loads posted from SDK callbacks
     * run on the UI thread.
     */
    private Handler handler = null;

    /**
     * Set before the SDK call, so initializeSdk runs at most once however many load methods call
     * initSdk.
     */
    private boolean sdkInitialized = false;
    /**
     * Read by the interstitial callbacks; it starts as AD and showInterstitial only ever sets AD,
     * so those callbacks always report AD.
     */
    private AdGroup.AdType currentAdType = AdGroup.AdType.AD;

    public static AppLovinAdapter getInstance() {
        if (instance == null) {
            instance = new AppLovinAdapter();
        }
        return instance;
    }

    @Override
    public AdNetwork getNetworkType() {
        return AdNetwork.applovin;
    }

    private AppLovinAdapter() {

    }

    @Override
    public boolean isSupported(AdGroup.AdType adType) {
        switch (adType) {
            case AD:
            case Video:
            case Banner:
                return true;
            default:
                return false;
        }
    }

    /**
     * Banner readiness depends only on blocking, even before any banner view exists. Interstitial
     * and video also need their SDK object, which only the matching load method creates.
     * Unsupported types stay false.
     */
    @Override
    public boolean isReady(AdGroup.AdType adType) {
        boolean ready = false;
        switch (adType) {
            case AD:
                ready = !isBlocked(adType) &&
                    interstitialDialog != null && interstitialDialog.isAdReadyToDisplay();
                break;
            case Video:
                ready = !isBlocked(adType) &&
                    incentivizedAd != null && incentivizedAd.isAdReadyToDisplay();
                break;
            case Banner:
                ready = !isBlocked(adType);
                break;
        }

        return ready;
    }

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            loadNextInterstitial();
                            break;
                        case 2:
                            preloadVideo();
                            break;
                        case 3:
                            refreshBanner();
                            break;
                        case 4:
                            createBanner();
                            break;
                    }
                    // Calling the base dispatch after the switch still lets Handler run any posted
                    // Runnable or handleMessage for the same message.
                    super.dispatchMessage(msg);
                }
            };
        }
        return handler;
    }

    private void initSdk() {
        if (!sdkInitialized) {
            sdkInitialized = true;
            AppLovinSdk.initializeSdk(AdContext.getContext());
        }
    }

    AppLovinInterstitialAdDialog interstitialDialog;

    @Override
    public void loadInterstitial() {
        super.loadInterstitial();

        initSdk();

        // Only the first call creates the dialog and attaches listeners. Later interstitials are
        // fetched by the message 1 posted from adHidden, not by repeated loadInterstitial calls.
        if (interstitialDialog == null) {
            interstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(AdContext.getContext()), AdContext.getContext());
            getHandler().sendEmptyMessage(1);
            interstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd ad) {
                    onAdDisplayed(currentAdType);
                    AppLovinAdapter.this.reportShow(currentAdType, "applovin");
                }

                @Override
                public void adHidden(AppLovinAd ad) {
                    // Queues the next interstitial fetch before reporting finish and close, so a
                    // replacement is requested on every dismissal.
                    getHandler().sendEmptyMessage(1);
                    onAdFinished(currentAdType);
                    onAdClosed(currentAdType);
                }
            });

            interstitialDialog.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd ad) {
                    AppLovinAdapter.this.reportClick(currentAdType, "applovin");
                }
            });
        }
    }

    /**
     * Holds the most recent interstitial from loadNextInterstitial; showInterstitial hands it to
     * showAndRender.
     */
    private AppLovinAd loadedAd;

    /**
     * On success, the ad is stored and reported as loaded. On failure, the code is reported as
     * text, for example 204 becomes "204", and no retry is scheduled here.
     */
    private void loadNextInterstitial() {
        AppLovinSdk.getInstance(AdContext.getContext()).getAdService().
            loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    loadedAd = appLovinAd;
                    reportLoaded(currentAdType, "applovin");
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    reportLoadFailed(currentAdType, errorCode + "");
                }
            });
    }

    AppLovinIncentivizedInterstitial incentivizedAd;

    /**
     * A request is reported on every call. When nothing is ready, nothing is shown and no new load
     * is started.
     */
    @Override
    public void showInterstitial(int entryId) {
        super.showInterstitial(entryId);
        currentAdType = AdGroup.AdType.AD;
        reportRequest(1, AdGroup.AdType.AD, "applovin");
        if (interstitialDialog != null && interstitialDialog.isAdReadyToDisplay()) {
            interstitialDialog.showAndRender(loadedAd);
        }
    }

    /**
     * Created by createBanner on the main thread and cleared by removeBanner; null means no banner
     * is active.
     */
    AppLovinAdView adView;

    @Override
    public void loadBanner() {
        super.loadBanner();

        initSdk();

        if (adView == null) {
            getHandler().sendEmptyMessage(4);
        }
    }

    /**
     * Builds the banner view, attaches load, display and click listeners, starts the first load
     * and adds the view to the base container.
     */
    private void createBanner() {
        adView = new AppLovinAdView(AppLovinAdSize.BANNER, AdContext.getContext());
        adView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                AppLovinAdapter.this.reportLoaded(AdGroup.AdType.Banner, "applovin");
                // A received banner ad is reported both as loaded and as finished.
                AppLovinAdapter.this.onAdFinished(AdGroup.AdType.Banner);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                reportLoadFailed(AdGroup.AdType.Banner, errorCode + "");
            }
        });
        adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                AppLovinAdapter.this.reportShow(AdGroup.AdType.Banner, "applovin");
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                AdLog.debug(getNetworkType().GetName() + "Banner onAdClosed");
            }
        });

        adView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                AppLovinAdapter.this.reportClick(AdGroup.AdType.Banner, "applovin");
            }
        });

        adView.loadNextAd();

        // 320x50 dp banner, placed by the stored position
        Context context = AdContext.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels; at density 2.0 the banner is 640x100 px, at 1.5 it is 480x75 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density));
        // The stored position is a string, "9" when absent; Integer.parseInt throws on a
        // non-numeric value.
        int bannerPos = Integer.parseInt(AdPrefs.getString("bannerPos", "9"));
        params.gravity = getGravity(bannerPos);
        getContainer().addView(adView, params);
    }

    /**
     * When no banner exists, loadBanner posts message 4 at once, while message 3 follows after 10
     * ms. On the same looper, createBanner therefore runs before refreshBanner asks for another
     * ad.
     */
    @Override
    public void showBanner(int entryId) {
        super.showBanner(entryId);

        reportRequest(1, AdGroup.AdType.Banner, "applovin");
        if (adView == null) {
            loadBanner();
        }

        getHandler().sendEmptyMessageDelayed(3, 10L);
    }

    /**
     * Does nothing once removeBanner has cleared the view.
     */
    private void refreshBanner() {
        if (adView != null) {
            adView.loadNextAd();
        }
    }

    @Override
    public void removeBanner() {
        super.removeBanner();

        // Destroying and nulling the view makes the next showBanner or loadBanner build a new
        // banner.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void loadVideo() {
        super.loadVideo();

        initSdk();

        // Only the first call creates the rewarded ad; message 2 runs the preload on the main
        // thread.
        if (incentivizedAd == null) {
            incentivizedAd = AppLovinIncentivizedInterstitial.create(AdContext.getContext());
            getHandler().sendEmptyMessage(2);
        }
    }

    /**
     * Runs only from message 2, which is posted only after incentivizedAd has been assigned.
     */
    private void preloadVideo() {
        incentivizedAd.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                AdLog.debug("adReceived");
                AppLovinAdapter.this.reportLoaded(AdGroup.AdType.Video, "applovin");
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                // While fewer than 3 failures are recorded, another preload is scheduled 60000 ms
                // (1000 * 60) later. The count is read before reportLoadFailed is called for this
                // failure.
                if (getLoadState(AdGroup.AdType.Video).failCount < 3) {
                    getHandler().sendEmptyMessageDelayed(2, 1000 * 60L);
                }
                reportLoadFailed(AdGroup.AdType.Video, "" + errorCode);
            }
        });
    }

    @Override
    public void showVideo(int entryId) {
        super.showVideo(entryId);

        reportRequest(1, AdGroup.AdType.Video, "applovin");
        if (incentivizedAd != null && incentivizedAd.isAdReadyToDisplay()) {
            incentivizedAd.show(AdContext.getContext(), new AppLovinAdRewardListener() {
                @Override
                public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                    // A verified reward reports finished and reward together. Rejected or
                    // declined views report neither.
                    onAdFinished(AdGroup.AdType.Video);
                    reportReward(AdGroup.AdType.Video, "applovin");
                }

                @Override
                public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                    // An over-quota user and a failed server validation both report a failed
                    // reward.
                    onRewardFailed(AdGroup.AdType.Video);
                }

                @Override
                public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
                }

                @Override
                public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
                    onRewardFailed(AdGroup.AdType.Video);
                }

                @Override
                public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                }
            }, null, new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    onAdDisplayed(AdGroup.AdType.Video);
                    AppLovinAdapter.this.reportShow(AdGroup.AdType.Video, "applovin");
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    onAdClosed(AdGroup.AdType.Video);
                    // Posts a preload as soon as the video closes, so the next one starts loading
                    // right away.
                    getHandler().sendEmptyMessage(2);
                }
            });
        } else {
            AdLog.debug("applovin视频还没有加载成功");
            // When no video is ready, a not-ready state and a load failure are reported, and a
            // preload is retried after 10 ms; before any loadVideo, the video is loaded instead.
            AdContext.reportNotReady(AdNetwork.applovin, AdGroup.AdType.Video);
            reportLoadFailed(AdGroup.AdType.Video, "");
            if (incentivizedAd == null) {
                loadVideo();
            } else {
                getHandler().sendEmptyMessageDelayed(2, 10);
            }
        }
    }
}
