// Stand-in for the ironSource LevelPlay SDK (not served here): init completes, loads fill at once, shows report through the registered listeners.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IronSource {

    public enum AD_UNIT {
        BANNER,
        INTERSTITIAL
    }

    public static String appKey;
    public static String userId;
    public static Boolean consent;
    public static final Map<String, JSONObject> networkData = new LinkedHashMap<>();

    public static InitializationListener initializationListener;
    public static LevelPlayInterstitialListener interstitialListener;
    public static LevelPlayRewardedVideoListener rewardedVideoListener;
    public static final List<ImpressionDataListener> impressionDataListeners = new ArrayList<>();

    public static boolean interstitialReady;
    public static boolean rewardedVideoAvailable;

    private IronSource() {
    }

    // After init completes, rewarded video loads by itself, as the SDK does.
    public static void init(Activity activity, String key, final InitializationListener listener) {
        appKey = key;
        initializationListener = listener;
        // Init does no network work here and always completes, posted to the main looper; the
        // activity is ignored.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete();
                loadRewardedVideo();
            }
        });
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setConsent(boolean given) {
        consent = given;
    }

    public static void setNetworkData(String network, JSONObject data) {
        networkData.put(network, data);
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.add(listener);
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(final IronSourceBannerLayout banner) {
        // Every banner load fills here, unlike the real SDK, which can call onAdLoadFailed; the
        // banner stays empty.
        post(new Runnable() {
            @Override
            public void run() {
                if (banner.levelPlayBannerListener != null) {
                    banner.levelPlayBannerListener.onAdLoaded(new AdInfo());
                }
            }
        });
    }

    public static void loadInterstitial() {
        // Ready turns true at once, before onAdReady is delivered, and loads never fail, unlike
        // the real SDK.
        interstitialReady = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onAdReady(new AdInfo());
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        final AdInfo adInfo = new AdInfo();
        if (!interstitialReady) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (interstitialListener != null) {
                        interstitialListener.onAdShowFailed(new IronSourceError(509, "No ads to show"), adInfo);
                    }
                }
            });
            return;
        }
        // Nothing is shown: opened, succeeded and closed are just posted in that order, with no
        // clicks.
        interstitialReady = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onAdOpened(adInfo);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onAdShowSucceeded(adInfo);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onAdClosed(adInfo);
                }
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    // A finished show loads the next rewarded video by itself.
    public static void showRewardedVideo() {
        final AdInfo adInfo = new AdInfo();
        if (!rewardedVideoAvailable) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onAdShowFailed(new IronSourceError(509, "No ads to show"), adInfo);
                    }
                }
            });
            return;
        }
        // Nothing plays: opened, rewarded with an empty Placement, then closed are posted in
        // order.
        rewardedVideoAvailable = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onAdOpened(adInfo);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onAdRewarded(new Placement(), adInfo);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onAdClosed(adInfo);
                }
                loadRewardedVideo();
            }
        });
    }

    private static void loadRewardedVideo() {
        // Availability is set at once and every load fills, so onAdUnavailable never comes from
        // this stub.
        rewardedVideoAvailable = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onAdAvailable(new AdInfo());
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
