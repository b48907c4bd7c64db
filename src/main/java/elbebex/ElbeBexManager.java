/*
 * Runs ads, attribution, consent and analytics for a host app through one shared instance reached
 * by getInstance. preInit stores the context and activity, starts Adjust and the UMP consent flow,
 * and opens the private prefs file "HwSDK". If server parameters are already cached there, it
 * restores them and starts ironSource. Otherwise it fetches them over HTTP, and parseServerConfig
 * (fed by the server or by the bundled hw-services.json) saves them to prefs and starts ironSource
 * once, whose init callback registers the reward, interstitial, banner and impression listeners
 * and begins loading. Impression callbacks turn revenue into Adjust events, Firebase events and
 * per-day counters in prefs that fire threshold events. State lives in public fields touched by
 * the UI thread, OkHttp threads and delayed Handler runnables, and prefs, prefsEditor, context and
 * activity stay null until preInit has run, so most methods depend on it.
 */
package elbebex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.SDKUtilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hw.hwadssdk.ElbeBexBannerListener;
import com.hw.hwadssdk.ElbeBexInterstitialListener;
import com.hw.hwadssdk.ElbeBexRewardVideoListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;
import com.ironsource.adqualitysdk.sdk.ISAdQualityCustomMediationRevenue;
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Server settings are kept as strings and parsed where they are used, so a non-numeric value only
 * throws at that use site (inside isInterstitialLoaded, isInterChangeToReward, isAbTestTimeUp or
 * the purchase methods). Default field values apply until parseServerConfig or the cached-prefs
 * branch of preInit overwrites them.
 */
public class ElbeBexManager {

    // ========================================
    // 常量定义
    // ========================================
    private static final String HW_ADS_LIB_VERSION = "10.2.73";  // ElbeBexSDK库版本号
    private static final String TAG = "ElbeBexMain";

    /**
     * Assigned by preInit and used for assets, preferences, package info, Firebase and Adjust.
     * Methods that touch it fail before preInit.
     */
    public Context context;

    /**
     * Filled once in the static block below when the class is first loaded.
     */
    public static final List<String> requiredPermissions = new ArrayList<>();

    // APS banner 回调后只重新加载一次 ironSource banner
    public static boolean retryEnabled;

    static {
        requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE); // 访问SD卡的权限
        // Starts true for the whole process. The first APS banner callback that reaches its
        // retryEnabled check clears it, so only that one APS response triggers an extra ironSource
        // banner load. Later APS refreshes only hand over bid data.
        retryEnabled = true;
    }

    /**
     * The host activity, cast from the context given to preInit. It is used for runOnUiThread,
     * content-view banners, consent forms and ironSource init.
     */
    public Activity activity;
    public SharedPreferences prefs;
    /**
     * Static copy of the preInit context, so the static getInstallTime can reach the package
     * manager. getInstallTime returns 0 while it is null.
     */
    public static Context appContext;
    public String appToken = "";
    public String testDeviceId = "";
    /**
     * preInit sets this before it checks its arguments, so a call with a blank code or token still
     * blocks every later preInit in the same process.
     */
    public boolean initialized; // 是否预初始化过
    public String abTestState = "yes";

    public String mediationName;

    public String purchaseRatio = "0.8";
    public String purchaseSubscribeRatio = "0.8";
    public String importantToken = "";

    public String interEventToken = "orurp0";
    public String bannerEventToken = "gjhmj4";
    public String impressionEventToken = "zee89a";

    public String purchaseToken = "";
    public String serviceErrorToken = "";

    public AdView adView;
    public int versionCode;
    public String versionName;

    public AdRequest adRequest;

    /**
     * Config request attempts made today. preInit restores it from prefs unless a new day began,
     * and requestAgain increments and persists it to cap retries at 2 when cached parameters exist
     * and 4 when they do not.
     */
    public int todayRequestTimes = 0;
    /**
     * Counts fetchAdjustAdid calls in this process. Only the first one sends an AB request
     * straight away, and the polling chain stops once the count passes 30.
     */
    public int abRequestCount = 0;

    /**
     * Retry counter for the AB segment request. retrySetSegment persists it and stops scheduling
     * once it exceeds 4.
     */
    public int setAbRequestCount = 0;

    /**
     * Shared by the AdMob and ironSource banner failure handlers. The retry delay is 2^min(5,
     * count) seconds, and each handler's successful load resets it to 0.
     */
    public int bannerRetryCount;//追踪重新请求的次数

    /**
     * Lazily created client and last request for the AB segment endpoint, kept apart from
     * httpClient/request, which serve the ad configuration endpoint.
     */
    public OkHttpClient asyncHttpClient;
    public Request serverRequest;

    /**
     * Created on first use by requestServerParams and reused for every later config request and
     * retry.
     */
    public OkHttpClient httpClient;
    public Request request;

    public ElbeBexRewardVideoListener rewardListener;
    public ElbeBexInterstitialListener interstitialListener;

    public ElbeBexBannerListener bannerListener;

    public SharedPreferences.Editor prefsEditor;

    /**
     * lastCallMillis is only written. The comparison in shouldThrottle uses the static
     * lastThrottleMillis, which starts at 0, so the first call after class load always passes.
     */
    public long lastCallMillis;
    public static long lastThrottleMillis;
    public int bannerHeightPx;

    public String abTestParams;

    /**
     * Set true when a rewarded video opens and cleared after the first of onAdClosed or
     * onAdRewarded runs handleRewardClose, so each show reports its close at most once.
     */
    public boolean needSendReawardCallBack = true;

    /**
     * Set by onAdRewarded and read, then reset, by handleRewardClose to choose between
     * completed-plus-closed and closed-only callbacks.
     */
    public boolean rewardWatchedSuccess = false;

    public String purchaseTestLog = "0";

    /**
     * Daily cap on interstitial-to-reward swaps. With the default "0" the condition
     * todayWatchTimes < 0 can never hold, so no swap happens until the server sends a positive
     * count.
     */
    public String interChangeToVideoCount = "0";

    /**
     * Minutes since the last ad before a swap is allowed. isInterChangeToReward multiplies it by
     * 60000.
     */
    public String interChangeToVideoIntervalTime = "3";

    /**
     * Seconds between interstitials, the seconds of ad-free time after install, the minimum
     * seconds between any two ads, and the games between interstitials, in that order.
     * isInterstitialLoaded multiplies the first three by 1000.
     */
    public String interAdsInterval = "35";
    public String noAdTime = "120";
    public String hwNoAdsInterval = "20";
    public String interAdsCount = "3";
    /**
     * playedGameCount and todayWatchTimes persist under keys of the same name. lastShowAdTime is
     * epoch milliseconds, where 0 means no ad seen this run, and recordImpressionTime updates only
     * the field.
     */
    public int playedGameCount = 0;
    public long lastShowAdTime = 0;
    public int todayWatchTimes = 0;
    /**
     * Hours between AB test config requests, compared against whole elapsed hours in
     * isAbTestTimeUp.
     */
    public String timeInterval = "4";
    public String splashAdSwitch = "0";

    /**
     * True while a rewarded video is playing in place of an interstitial. The reward close and
     * show-failure paths then report through interstitialListener.onInterstitialDismissed instead
     * of the reward listener, and clear the flag.
     */
    public boolean interChangeToReward = false;

    public boolean hwIsNewDay = false;

    /**
     * "1" until preInit finds cached server parameters. It is sent as is_new in the AB segment
     * URL.
     */
    public String isNewInstall = "1";

    /**
     * Last ad config URL passed to initSdkWithUrl. requestAgain reuses it for the first retry when
     * nothing is cached yet.
     */
    public String initUrl = "";

    public String appId = "";
    public String apsAppId = "";
    public String apsBannerId = "";
    public String apsInterstitialId = "";
    public String campaignName = "purchase-aeo-iap-mco-cpp-unattributed";

    /**
     * Any other value makes isInterstitialLoaded ask only ironSource and disables the
     * interstitial-to-reward swap.
     */
    public String isSdkJudge = "1"; // 1：由SDK按间隔规则判断插屏是否可展示
    public String sdkUrl = "";

    public String isAdjustPurchase = "1";

    // GB后台参数配置项
    public String maxBannerId = "";

    public String appKey = "";

    public String appCode = "";

    public String ironSourceDebugger = "0";

    public String ironSourceBannerId = "";

    public String ironSourceInterId = "";

    public String ironSourceRewardId = "";

    public IronSourceBannerLayout ironSourceBanner;

    /**
     * ironSource banner load state. loadIronSourceBanner skips re-attaching while it is true, and
     * isBannerLoaded reports it when bannerMaxOrAdmob is not "1".
     */
    public boolean bannerLoaded = false;

    /**
     * Consecutive interstitial load failures. The retry delay is 2^min(6, count) seconds, from 2 s
     * up to 64 s, and onAdReady resets it.
     */
    public int interLoadFailCount = 0;
    public boolean interReady = false;
    public boolean facebookInter = false;

    public String admobBannerId = "";

    /**
     * "1" sends show, hide, get and isLoaded banner calls to the AdMob AdView. Any other value,
     * including the empty default, uses the ironSource banner.
     */
    public String bannerMaxOrAdmob = "";

    /**
     * admobBannerLoaded follows AdMob load callbacks. admobBannerShowing tracks whether
     * showAdmobBanner added the view, which hideAdmobBanner undoes.
     */
    public boolean admobBannerLoaded = false;
    public boolean admobBannerShowing = false;

    public FrameLayout.LayoutParams bannerLayoutParams;

    /**
     * ARGB colour. Alpha 0x33 is 51 of 255, about 20 percent opaque black behind the ironSource
     * banner. preInit overwrites it with the caller's colour.
     */
    public int bannerBackgroundColor = 0x33000000;

    public ViewGroup contentView;

    /**
     * Only the exact value "no" suppresses Firebase logging. preInit switches it to "yes" when
     * asked to.
     */
    public String firebaseEnabled = "no";

    public String packageName = "";

    /**
     * Guards initIronSource from running twice. preInit sets it after starting ironSource from
     * cache, and parseServerConfig sets it after starting from fresh parameters.
     */
    public boolean serverParamsLoaded = false;

    public String abTestFlag = "0";

    public String abTestEnabled = "no";

    /**
     * Type of the most recent ironSource impression ("Inter", "Reward" or "Banner"), overwritten
     * by every impression callback.
     */
    public String adType = "Other";

    public String adjustAdid;

    /**
     * Null and empty input return false. The impression listener uses the result to decide whether
     * an impression's auction ID qualifies for Adjust ad revenue and Firebase reporting.
     */
    public static boolean hasUnderscore(String input) {
        if (input == null || input.isEmpty()) return false;
        return input.contains("_");
    }

    /**
     * Any exception while reading the ID gives an empty string, which then goes into the AB
     * request as an empty device_id.
     */
    public static String getAndroidId(Context context) {

        String androidId;

        try {

            androidId = Settings.Secure.getString(

                    context.getContentResolver(),

                    Settings.Secure.ANDROID_ID);

        } catch (Exception e) {

            e.printStackTrace();

            androidId = "";

        }

        return androidId;

    }

    /**
     * Holder idiom: the JVM creates the instance when InstanceHolder is first initialised and runs
     * that initialisation once, so callers of getInstance share one manager. The public
     * constructor can still create others.
     */
    public static class InstanceHolder {
        public static final ElbeBexManager instance = new ElbeBexManager();

        public static ElbeBexManager get() {
            return instance;
        }
    }

    /**
     * Fields are not zero-padded, so day 5 of month 3 in year Y gives "Y-3-5". Keys in ad_stats
     * and the last_track_date_ values are compared as exact strings, so the format must stay the
     * same.
     */
    public static String getTodayString() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;      // 月份从0开始，需要+1
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Log.i(TAG, "getTodayString==" + year + "-" + month + "-" + day);

        // 拼接成 YYYY-M-D 格式
        return year + "-" + month + "-" + day;
    }


    /**
     * Compares with ==. This works for thresholds such as 0.25 stored by addLifetimeRevenue,
     * because a double written to JSON text and read back is the same value. Entries that are not
     * numbers are logged and skipped.
     */
    public static boolean containsDouble(JSONArray array, double target) {
        for (int i = 0; i < array.length(); i++) {
            try {
                if (array.getDouble(i) == target) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Substring match, true if any keyword occurs anywhere in text. An empty keyword matches every
     * text. initAdjust splits campaignName on "-", so "purchase-aeo-iap" yields the keywords
     * purchase, aeo and iap.
     */
    public static boolean containsAny(String[] keywords, String text) {
        for (String keyword : keywords) {
            if (text.contains(keyword)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the package manager's first-install timestamp in epoch milliseconds, or 0 while
     * appContext is still unset before preInit.
     */
    public static long getInstallTime() {

        if (null == appContext) {
            return 0;
        }

        PackageManager packageManager = appContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 处理包名未找到异常
            e.printStackTrace();
        }
        Log.e(TAG, "getFirstInstallTime: " + packageInfo.firstInstallTime);
        return packageInfo.firstInstallTime;
    }

    /**
     * Kept empty. All setup happens in preInit, so a new instance is unusable until that runs.
     */
    public ElbeBexManager() {
    }

    //单例
    public static synchronized ElbeBexManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Called from the consent-info update success callback. UMP shows a form only if the user's
     * region and status need one, and onConsentResult runs in both cases.
     */
    private void showConsentFormIfRequired() {
        // 根据地理位置和同意状态判断是否需要显示同意表单
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this.activity, formError -> {
            // 弹窗结束后（用户操作完毕或无需弹窗），在回调中检查错误和同意结果

            this.onConsentResult(formError);
        });
    }


    /**
     * 处理同意流程结束后的回调
     *
     * @param formError 如果同意过程中发生错误，此参数不为null
     */
    private void onConsentResult(@Nullable FormError formError) {
        // A form error is only logged. The consent check below still runs, so ads can be cleared
        // from an earlier stored consent.
        if (formError != null) {
            Log.e(TAG, String.format("CMP错误%s: %s", formError.getErrorCode(), formError.getMessage()));
        }

        // Nothing is sent to Adjust unless UMP says ads may be requested.
        if (consentInfo.canRequestAds()) {
            Log.e(TAG, "1呵呵哈哈哈" + consentInfo.getConsentStatus());
            // 读取 TCF 目的同意串，第一位表示目的1的同意状态
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // IABTCF_PurposeConsents is written by the consent platform to the default
            // SharedPreferences, not to the "HwSDK" file. It is a string of '0'/'1' characters,
            // one per TCF purpose.
            String coreString = prefs.getString("IABTCF_PurposeConsents", "");
            Log.i(TAG, "6呵呵哈哈哈" + coreString);

            if (!coreString.isEmpty()) {
                // Only purpose 1 is checked. "1101…" grants consent and sends DMA flags 1/1/1,
                // while "0…" sends eea=1 with personalization and user data denied.
                boolean purposeOneConsent = String.valueOf(coreString.charAt(0)).equals("1");
                IronSource.setConsent(purposeOneConsent);
                if (purposeOneConsent) {
                    sendDmaConsent("1", "1", "1");
                } else {
                    sendDmaConsent("1", "0", "0");
                }
            } else {
                // An empty string means no TCF data was stored, and it is reported to Adjust as
                // outside the EEA with both grants set.
                sendDmaConsent("0", "1", "1");
            }
        }

    }

    /**
     * May return an empty string. initHwSdk and requestGbSegment substitute "-1" for any value
     * that is not two letters long.
     */
    public final String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    //判断是否是新的一天并保存最新登录时间
    public final boolean isNewDay() {
        // Compares yyyy-MM-dd in the device time zone. When the saved day differs it stores the
        // current time, so a second call on the same day returns false. preInit therefore calls it
        // once and keeps the answer in hwIsNewDay. With no saved time the stored 0 formats to a
        // long-past day, so a first launch counts as new.
        long currentTimeMillis = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        //将当前时间转换为日期
        String currentTime = sdf.format(currentTimeMillis);

        String lastLoginTime = sdf.format(prefs.getLong("LastLoginTime", 0L));
        Log.i(TAG, "isNewDay: lastLoginTime:" + lastLoginTime);
        Log.i(TAG, "isNewDay: currentTime:" + currentTime);
        Log.i(TAG, "isNewDay: currentTime.equals(lastLoginTime):" + currentTime.equals(lastLoginTime));
        if (!currentTime.equals(lastLoginTime)) {

            prefsEditor.putLong("LastLoginTime", currentTimeMillis);
            prefsEditor.commit();


            return true;
        } else {

            return false;
        }
    }

    /**
     * Only shows the ironSource banner that loadIronSourceBanner attached as GONE. It touches a
     * view, so showBannerByMode routes it onto the main thread.
     */
    public void showBanner() {
        Log.i(TAG, "showBanner: ");
        if (ironSourceBanner != null) {
            ironSourceBanner.setVisibility(View.VISIBLE);
            notifyStateChanged();
        }
    }


    /**
     * Records revenue only within two days of InstallTime. ad_stats holds one array per day, for
     * example {"Y-3-5":[0.0012,0.0031]}, and earlier days are kept. Each append triggers
     * checkAdjustEventTriggers on today's array.
     */
    public void addAdWatch(double revenue) {

        if (!isWithinDays(2)) return;
        // 获取今天的日期（只保留年月日）
        String today = getTodayString();
        Log.i(TAG, "1addAdWatch" + today);

        // 读取历史记录
        String storedData = prefs.getString("ad_stats", "{}");
        try {
            JSONObject jsonObject = new JSONObject(storedData);

            // 取出今天的记录，如果不存在则初始化
            JSONArray todayArray;
            if (jsonObject.has(today)) {
                todayArray = jsonObject.getJSONArray(today);
            } else {
                todayArray = new JSONArray();
            }

            // 追加新的数据
            todayArray.put(revenue);

            // 更新 JSON
            jsonObject.put(today, todayArray);

            // 使用 apply() 异步存储
            prefsEditor.putString("ad_stats", jsonObject.toString()).apply();
            // The write above uses apply(), so it is queued asynchronously. The same editor
            // instance holds any still-uncommitted puts from elsewhere, which go out with it.
            Log.i(TAG, "2addAdWatch" + jsonObject.toString());

            // 检查是否触发 Adjust 事件
            checkAdjustEventTriggers(todayArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Needs an ironSource banner id of at least 5 characters. An APS banner id shorter than 5
     * loads ironSource directly. Otherwise a 320x50 APS bid is requested first and handed to
     * ironSource as network data before the load.
     */
    public void loadApsBanner() {
        if (TextUtils.isEmpty(ironSourceBannerId)) {
            return;
        } else if (ironSourceBannerId != null) {
            if (ironSourceBannerId.length() < 5) {
                return;
            }
        }

        // apsBannerId defaults to "", so without an APS id from config this branch runs.
        if (apsBannerId.length() < 5) {
            IronSource.loadBanner(ironSourceBanner);
        } else {
            Log.e(TAG, "APS BannerAd加载" + apsBannerId);
            DTBAdRequest loader = new DTBAdRequest();
            loader.setRefreshFlag(true);

            loader.setSizes(new DTBAdSize(320, 50, apsBannerId));


            loader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    Log.e(TAG, "APS Banner " + "Failed to load the ad " + adError.getMessage());
                    // retryEnabled is static, so after the first APS callback in the process,
                    // further APS failures no longer trigger an ironSource load. The banner then
                    // relies on its own failure backoff.
                    if (retryEnabled) {
                        retryEnabled = false; // 只重试一次
                        IronSource.loadBanner(ironSourceBanner);
                    }

                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    try {
                        Log.e(TAG, "APS Banner-onSuccess" + SDKUtilities.getBidInfo(dtbAdResponse));
                        Log.e(TAG, "2APS Banner-onSuccess" + SDKUtilities.getPricePoint(dtbAdResponse));

                        JSONObject adMarketBidObject = new JSONObject();

                        adMarketBidObject.put("bidInfo", SDKUtilities.getBidInfo(dtbAdResponse));
                        adMarketBidObject.put("pricePointEncoded", SDKUtilities.getPricePoint(dtbAdResponse));
                        adMarketBidObject.put("uuid", apsBannerId);
                        // Width and height come from the first ad in the APS response and are
                        // passed with the bid so ironSource can match the slot size.
                        adMarketBidObject.put("width", dtbAdResponse.getDTBAds().get(0).getWidth());
                        adMarketBidObject.put("height", dtbAdResponse.getDTBAds().get(0).getHeight());

                        JSONObject bannerObject = new JSONObject();
                        // The bid is keyed by ironSource's banner ad-unit name, and setNetworkData
                        // registers it under "APS" for the next banner auction.
                        bannerObject.put(IronSource.AD_UNIT.BANNER.toString(), adMarketBidObject);

                        IronSource.setNetworkData("APS", bannerObject);
                        if (retryEnabled) {
                            retryEnabled = false; // 只重试一次
                            IronSource.loadBanner(ironSourceBanner);
                        }
                    } catch (JSONException e) {
                        // If the bid JSON cannot be built, ironSource still loads without APS
                        // data. This path ignores retryEnabled.
                        IronSource.loadBanner(ironSourceBanner);
                        Log.e(TAG, "APS Banner-error");
                    }
                }
            });
        }
    }

    /**
     * Reads consentInfo, which is only set once initConsent has run.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }


    /**
     * Catches anything requestServerParams throws while building or enqueuing the request, such as
     * the IllegalArgumentException OkHttp raises for an unparsable URL, so startup continues
     * without configuration.
     */
    public final void requestServerParamsSafely(String url) {
        try {
            Log.i(TAG, "Time2 parseServerParams"); // 请求服务端参数
            requestServerParams(url);
        } catch (Exception e) {
            Log.i(TAG, "initHwSDK: " + e.toString());
            e.printStackTrace();
        }
    }


    /**
     * Returns true when at least 3000 ms have passed since the previous call, meaning a callback
     * may be sent. The timestamp is updated on every call, even rejected ones. Calls at t=10000,
     * 12500 and 16000 return true, false (2500 ms) and true (3500 ms).
     */
    public final boolean shouldThrottle() {
        long currentMillis = System.currentTimeMillis();
        lastCallMillis = currentMillis;

        // 检查是否已经超过3000毫秒（3秒）
        boolean canSendCallback = currentMillis - lastThrottleMillis >= 3000;

        // 更新最后一次调用的时间戳

        lastThrottleMillis = currentMillis;

        return canSendCallback;
    }

    /**
     * There is no reload on the unavailable branch. Loading is left to ironSource's rewarded video
     * handling.
     */
    public final void showRewardVideo() {
        Log.i(TAG, "showReward: " + IronSource.isRewardedVideoAvailable());
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
            notifyStateChanged();
        } else {
            notifyStateChanged();
        }
    }


    //判断距离上次请求AB测试配置是否已超过 timeInterval 小时
    public final boolean isAbTestTimeUp() {

        // Both times are formatted to whole seconds and parsed back, so the difference ignores
        // milliseconds. A never-saved time (0) or a due interval stores now and returns true. A
        // parse failure or a non-numeric timeInterval falls into the catch and returns false.
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        //将当前时间转换为日期
        String currentTimeDate = sdf.format(currentTime);

        long lastLoginTimeMills = prefs.getLong("LastRequestABTime", 0L);

        String lastLoginTime = sdf.format(lastLoginTimeMills);

        try {
            Date lastDate = sdf.parse(lastLoginTime);//上次请求时间
            Date currentDate = sdf.parse(currentTimeDate);//现在

            long diffInMillies = currentDate.getTime() - lastDate.getTime();//相差的毫秒数
            // Days and leftover hours are split and then recombined as days*24+hours, which is the
            // whole hours elapsed. From 10:00 to 15:30 is 5.5 h, giving 0 days and 5 hours, and 5
            // >= 4 counts as due with the default timeInterval.
            long days = diffInMillies / (1000 * 60 * 60 * 24);
            long hours = (diffInMillies - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60);
            long minutes = (diffInMillies - (days * (1000 * 60 * 60 * 24)) - (hours * (1000 * 60 * 60))) / (1000 * 60);
            Log.i(TAG, "isTimeUp: days:" + days);
            Log.i(TAG, "isTimeUp: hours:" + hours);
            Log.i(TAG, "isTimeUp: minutes:" + minutes);
            Log.i(TAG, "isTimeUp: lastLoginTimeMills:" + lastLoginTimeMills);
            Log.i(TAG, "isTimeUp: lastLoginTime:" + lastLoginTime);
            Log.i(TAG, "isTimeUp: currentTime:" + currentTimeDate);

            if (days * 24 + hours >= Integer.parseInt(timeInterval) || lastLoginTimeMills == 0L) {
                Log.i(TAG, "isTimeUp: hours大于:" + timeInterval);
                prefsEditor.putLong("LastRequestABTime", currentTime);
                prefsEditor.commit();
                return true;
            } else
                return false;

        } catch (Exception e) {

            return false;
        }
    }

    /**
     * The same bundle is logged twice, once as a custom event and once as Firebase's standard
     * ad_impression event. The value parameter is left out when ironSource gives no revenue.
     */
    public final void logImpressionEvent(ImpressionData impressionData) {
        if ("no".equals(firebaseEnabled)) return;
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "ironSource");  ///广告平台
        bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, impressionData.getAdNetwork()); ////广告来源
        bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, impressionData.getAdUnit()); ////广告格式
        bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, impressionData.getInstanceName());
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        if (impressionData.getRevenue() != null)
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, impressionData.getRevenue());

        mFirebaseAnalytics.logEvent("Ad_Impression_Revenue1", bundle);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, bundle);
    }

    /**
     * The AB state and parameters are read from prefs, with the fields as fallback. The abTest
     * suffix is filled only when the state is "yes". The combined string goes out as one Adjust
     * callback parameter on the importantToken event.
     */
    public void adjustPurchaseNoVerify(String noVerifyTokenParams) {
        String abTestS = prefs.getString("abTestState", abTestState);
        String abTestP = prefs.getString("abTestParams", abTestParams);
        String abTestData = "";
        if ("yes".equalsIgnoreCase(abTestS) && (abTestP != null)) {
            abTestData = buildAbTestParams();
        }
        String result = noVerifyTokenParams + "&abTest=" + abTestData;
        Log.i(TAG, "HwAdjustPurchaseLTVNoVerify: " + result);
        AdjustEvent event = new AdjustEvent(importantToken);
        event.addCallbackParameter("HwNoVerfy", result);
        Adjust.trackEvent(event);
    }


    /**
     * Same id gating as loadApsBanner. Both the success and failure callbacks end in
     * loadInterstitial, so every call that passes the checks leads to exactly one ironSource
     * interstitial load, with or without an APS video bid. There is no retryEnabled gate here.
     */
    public final void loadApsInterstitial() {
        if (TextUtils.isEmpty(ironSourceInterId)) {
            return;
        } else if (ironSourceInterId != null) {
            if (ironSourceInterId.length() < 5) {
                return;
            }
        }

        if (apsInterstitialId.length() < 5) {
            loadInterstitial();
        } else {
            Log.e(TAG, "APS InterstitialAd加载" + apsInterstitialId);
            DTBAdRequest loader = new DTBAdRequest();
            loader.setSizes(new DTBAdSize.DTBVideo(320, 480, apsInterstitialId));
            loader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(@NonNull AdError adError) {
                    Log.e(TAG, "APSInterstitialAd加载广告失败" + adError.getMessage());
                    loadInterstitial();
                }

                @Override
                public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                    try {
                        Log.e(TAG, "APSInterstitialAd-onSuccess");
                        Log.e(TAG, "APS Inter-onSuccess" + SDKUtilities.getBidInfo(dtbAdResponse));
                        Log.e(TAG, "2APS Inter-onSuccess" + SDKUtilities.getPricePoint(dtbAdResponse));

                        JSONObject adMarketBidObject = new JSONObject();

                        adMarketBidObject.put("bidInfo", SDKUtilities.getBidInfo(dtbAdResponse));
                        adMarketBidObject.put("pricePointEncoded", SDKUtilities.getPricePoint(dtbAdResponse));
                        adMarketBidObject.put("uuid", apsInterstitialId);

                        JSONObject bannerObject = new JSONObject();
                        // The APS bid is registered under ironSource's interstitial ad-unit key,
                        // so it takes part in the next interstitial auction.
                        bannerObject.put(IronSource.AD_UNIT.INTERSTITIAL.toString(), adMarketBidObject);

                        IronSource.setNetworkData("APS", bannerObject);
                        loadInterstitial();
                    } catch (JSONException e) {
                        Log.e(TAG, "APSInterstitialAd-error");
                        loadInterstitial();
                    }
                }
            });
        }
    }

    /**
     * Each call destroys the previous AdView, builds a new one and resets admobBannerLoaded and
     * adRequest, so requestAdmobBanner sizes the new view. The listener below refers to the adView
     * field.
     */
    public final void loadAdmobBanner() {
        Log.i(TAG, "loadAdmobBanner: ");
        // An empty id is only logged. Building the AdView continues and its load will fail, which
        // starts the retry backoff.
        if (admobBannerId == null || admobBannerId.isEmpty()) {
            Log.i(TAG, "banner id 为空，告知对接人员: ");
        }
        admobBannerLoaded = false;

        bannerLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        bannerLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        Log.i(TAG, "requestBanner: 111111111111111");
        // The previous AdView is destroyed before the field is replaced. Any host that kept a
        // reference from getAdmobBannerAdView then holds a destroyed view.
        if (adView != null) {
            adView.destroy();
        }
        adRequest = null;
        adView = new AdView(context);
        adView.setAdUnitId(admobBannerId);
        Log.i(TAG, "requestBanner: 22222222222222222");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.i(TAG, "onAdClicked: ");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i(TAG, "Banner onAdClosed: ");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.i(TAG, "Banner onAdFailedToLoad: " + loadAdError.getCode());
                admobBannerLoaded = false;


                // Each failure waits longer before requestAdmobBanner runs again: 2 s, 4 s, 8 s,
                // 16 s, and 32 s from the fifth failure on. The Handler is bound to the Looper of
                // the thread delivering this callback.
                bannerRetryCount++;
                // 指数级退避策略，最大延迟为32秒
                long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(5, bannerRetryCount)));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestAdmobBanner();
                    }
                }, delay);

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.i(TAG, "Banner onAdImpression: 111111111111");
                // mediationName is the value onAdLoaded stored. Normalizing an already normalized
                // name gives the same label, since "Admob" lowercased still contains "admob".
                String mediationNetwork = normalizeNetworkName(mediationName);

                // A new paid-event listener replaces the old one on each impression, capturing
                // that impression's network label for the Firebase report.
                adView.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        Log.i(TAG, "Banner onPaidEvent: micros:" + adValue.getValueMicros() + " cuurencyCode:" + adValue.getCurrencyCode() + " precisionType:" + adValue.getPrecisionType() + " classname：" + adView.getResponseInfo().getMediationAdapterClassName());
                        String mediationAdapterClassName = adView.getResponseInfo().getMediationAdapterClassName();

                        // Converts micro-units to whole currency: 1500 micros gives 0.0015. The
                        // float arithmetic adds tiny noise that formatRevenue's six-place rounding
                        // absorbs. The currency is labelled USD downstream whatever adValue
                        // reports.
                        double valueInUSD = adValue.getValueMicros() * 1.0f / 1000000.0f;
                        String admobChannelData = "adPlatform=" + "Admob" +
                                "&adtype=" + "Banner" +
                                "&adSource=" + mediationAdapterClassName +
                                "&adRevenue=" + formatRevenue(valueInUSD) +
                                "&currentTime=" + getCurrentTime() +
                                "&createID=" + randomString(6);

                        trackLtvRevenue(admobChannelData);
                        reportAdMobRevenueFirebase(adValue, mediationNetwork);
                    }

                });
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i(TAG, "a Banner onAdLoaded: ");
                // A successful load resets the shared backoff counter, so the next failure
                // restarts at 2 s.
                bannerRetryCount = 0;
                admobBannerLoaded = true;
                mediationName = normalizeNetworkName(adView.getResponseInfo().getMediationAdapterClassName());

                if (null != bannerListener) {
                    bannerListener.onBannerLoadSuccess();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i(TAG, "Banner onAdOpened: ");
            }
        });
        Log.i(TAG, "requestBanner: 3333333333333333");
        requestAdmobBanner();
    }

    /**
     * Session callback parameters are attached by Adjust to later sessions and events. The account
     * id is added only when it is non-empty.
     */
    public void setTrackingIds(String distinctId, String accountId) {
        Adjust.addSessionCallbackParameter("ta_distinct_id", distinctId);
        if (accountId != null && !accountId.isEmpty()) {
            Adjust.addSessionCallbackParameter("ta_account_id", accountId);
        }
    }

    /**
     * ironSource reports the result through the LevelPlay interstitial listener, which retries on
     * failure.
     */
    public final void loadInterstitial() {
        Log.i(TAG, "loadHwInterAd: ");

        IronSource.loadInterstitial();

        notifyStateChanged();
    }


    /**
     * Adjust revenue is the price times a server ratio, for example "4.99" with the default 0.8
     * gives 3.992. Type 1 uses the subscription ratio instead. An unparsable price sends the event
     * with revenue 0. The ratios are parsed outside the try, so a non-numeric ratio throws to the
     * caller.
     */
    public void reportPurchase(String price, String currency, int purchaseType) {
        // Re-read from prefs so a server switch saved by parseServerConfig applies without
        // restarting.
        isAdjustPurchase = prefs.getString("isAdjustPurchase", "1");
        if ("1".equals(isAdjustPurchase)) {
            double value;
            AdjustEvent event = new AdjustEvent(purchaseToken);
            event.addCallbackParameter("HWPurchase", price);
            double ratio = Double.valueOf(purchaseRatio);
            if (purchaseType == 1) {
                ratio = Double.valueOf(purchaseSubscribeRatio);
            }
            // 将String类型转换为double
            try {
                value = Double.valueOf(price);

            } catch (NumberFormatException e) {
                // 当字符串不是数字类型时，catch到异常，做相关的处理
                Log.e(TAG, "不是Double类型");
                value = 0;
            }
            event.setRevenue(ratio * value, currency);
            // 检查本地存储中是否有邮箱和用户ID
            String email = prefs.getString("fbEmail", "");

            // Values of length 0 or 1 are not attached. Both values come from saveFbLogin.
            if (email.length() > 1) {
                //em代表邮箱
                event.addPartnerParameter("em", email);
            }


            String userId = prefs.getString("fb_login_id", "");
            if (userId.length() > 1) {
                //fb_login_id代表用户ID
                event.addPartnerParameter("fb_login_id", userId);
            }

            Adjust.trackEvent(event);
        }
    }

    /**
     * Attaches the ironSource banner to the bottom of the activity's content view in GONE state.
     * Actual loading happens in loadApsBanner and the failure retries, and showBanner makes it
     * visible.
     */
    public final void loadIronSourceBanner() {
        Log.i(TAG, "loadBanner: ");
        // Skips re-attaching once a banner has loaded, so repeated calls after success leave the
        // view as it is.
        if (bannerLoaded) return;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        ironSourceBanner.setLayoutParams(params);
        ironSourceBanner.setBackgroundColor(bannerBackgroundColor);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        contentView = activity.findViewById(android.R.id.content);

        // A view can have only one parent, so it is detached from any earlier container before
        // addView, which would otherwise throw IllegalStateException.
        if (ironSourceBanner.getParent() != null) {
            Log.i(TAG, "loadBanner: first remove before add ");
            ((ViewGroup) ironSourceBanner.getParent()).removeView(ironSourceBanner);
        }
        // The add is posted to the UI thread, while the detach and setVisibility run on the
        // calling thread. Callers from the ironSource init callback run on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contentView.addView(ironSourceBanner, layoutParams);
            }
        });
        Log.i(TAG, "loadBanner: banner");
        ironSourceBanner.setVisibility(View.GONE);

    }

    /**
     * Each of email and userId is added as a partner parameter only when it is non-null and
     * non-empty, and the event is sent in any case.
     */
    public void trackLoginEvent(String token, String email, String userId) {
        AdjustEvent event = new AdjustEvent(token);

        // 如果邮箱不为空，则添加到事件中
        // em代表邮箱
        if (email != null && !email.isEmpty()) {
            event.addPartnerParameter("em", email);
        }

        // 如果用户ID不为空，则添加到事件中
        // fb_login_id代表用户ID
        if (userId != null && !userId.isEmpty()) {
            event.addPartnerParameter("fb_login_id", userId);
        }

        Adjust.trackEvent(event);
    }

    /**
     * An id that is blank after trimming, or shorter than 5 characters, counts as unset and
     * nothing is built. Otherwise loadAdmobBanner replaces any existing AdView.
     */
    public final void createAdmobBannerIfNeeded() {
        if (TextUtils.isEmpty(admobBannerId.trim())) {
            return;
        } else if (admobBannerId != "") {
            if (admobBannerId.length() < 5) {
                return;
            }
        }
        if (adView == null) {
            Log.i(TAG, "creatAdmobBanner: 1111111111111");
        }
        loadAdmobBanner();
    }

    /**
     * Runs once per rewarded show, chosen by the needSendReawardCallBack flag in
     * registerRewardListener. If it runs again within 3 s of the previous call, no listener is
     * notified and the flags keep their values. recordImpressionTime runs in both cases.
     */
    public final void handleRewardClose() {
        Log.i(TAG, "postRewardCloseCallBack: ");
        if (!shouldThrottle()) {
            Log.i(TAG, "postRewardCloseCallBack: " + "send callback too fast");
            // 回调间隔过短，不重复发送关闭回调
        } else {
            Log.i(TAG, "postRewardCloseCallBack: " + " reward close send callback");

            // A swapped interstitial reports only a dismissal. A normal reward reports completed
            // then closed on success, or closed alone when onAdRewarded did not fire first.
            if (interChangeToReward) {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialDismissed(false);
                }

            } else {
                if (rewardWatchedSuccess) {
                    Log.i(TAG, "postRewardCloseCallBack: reward watch success");
                    if (rewardListener != null) {
                        rewardListener.onRewardedVideoCompleted();
                        rewardListener.onRewardedVideoClosed();
                    }
                } else {
                    Log.i(TAG, "postRewardCloseCallBack: reward watch failed");
                    if (rewardListener != null) {
                        Log.i(TAG, "onAdHidden: onRewardedVideoPlaybackError");
                        rewardListener.onRewardedVideoClosed();

                    }
                }
            }
            // Resetting here keeps the next show from inheriting this show's success or swap
            // state.
            rewardWatchedSuccess = false;
            interChangeToReward = false;
            Log.i(TAG, "Time6 reloadReward");
        }
        recordImpressionTime();
    }

    /**
     * Reads assets/hw-services.json, which must exist, parse as JSON and carry a gb_id equal to
     * appId. Otherwise an error dialog is posted and a RuntimeException is thrown out of this
     * method. With fromApiCall true the file is only validated; with false it is also parsed as
     * non-server configuration.
     */
    public final void loadLocalServiceConfig(boolean fromApiCall) {
        try {
            Log.i(TAG, "本地JSON----");
            AssetManager assetManager = context.getAssets();
            // 打开assets文件夹下的JSON文件并读取
            InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open("hw-services.json"), "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks. JSON treats them as whitespace, so joining the lines
            // keeps the content valid.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            // 关闭流
            bufferedReader.close();
            inputStreamReader.close();

            // 将JSON数据转换为字符串
            String jsonData = sb.toString();

            JSONObject jsonObject = new JSONObject(jsonData);
            String gb_id = jsonObject.getString("gb_id");
            Log.i(TAG, "hw-services文件的GBID" + gb_id);
            Log.i(TAG, "初始化传进来文件的GBID" + appId);
            // preInit sets appId from appCode just before its validation call, so gb_id must equal
            // the app code passed to preInit.
            if (!gb_id.equals(appId)) {
                Log.e(TAG, "hw-services文件的GBID和初始化传的GBID不符");
                //弹窗提示，并crash掉
                String jsonV = "hw-services文件的GBID和初始化传的GBID不符";
                showErrorDialog(jsonV);
                throw new RuntimeException("Test Crash"); // 会导致程序崩溃

            }
            Log.i(TAG, "本地JSON----" + jsonData);
            // Parsing with isRequested false loads the values and may start ironSource, but does
            // not mark hasISServerParams, so the next launch still asks the server.
            if (!fromApiCall) {
                parseServerConfig(jsonData, false);
            }

        } catch (IOException | JSONException e) {

            Log.e(TAG, "请在assets目录下添加hw-services.json文件");
            String jsonV = "请在assets目录下添加hw-services.json文件";
            showErrorDialog(jsonV);
            throw new RuntimeException("Test Crash"); // 会导致程序崩溃
        }
    }

    /**
     * Enqueues an asynchronous GET, and its callbacks run on an OkHttp worker thread. A 2xx body
     * goes to parseServerConfig as server data. A transport failure or non-2xx status schedules
     * requestAgain and reports a service error: 4001 with the exception text, or the HTTP status
     * with its message.
     */
    public final void requestServerParams(String strURL) throws Exception {
        Log.i(TAG, "parseServerParams: " + strURL);

        Log.i(TAG, "parseServerParams: " + "request is null");
        request = new Request.Builder()
                .addHeader("Connection", "close")
                .url(strURL)
                .build();
        if (httpClient == null) {
            Log.i(TAG, "parseServerParams: " + "okHttpClient is null");
            httpClient = new OkHttpClient();
        }

        httpClient.newCall(request).enqueue(new Callback() {// 发送请求

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: " + e.toString());
                // 如果超过了最大重试次数，不再进行重试
                requestAgain();

                //第一时间上报服务数据错误
                Log.e(TAG, "新增的token===onFailure: " + serviceErrorToken);
                reportServiceError(e.toString(), "4001", "2001");//4001：ServerFailure onFailure;2001 ：网络错误Exception
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Headers headers = response.headers();
                    for (int i = 0; i < headers.size(); i++) {
                        System.out.println(headers.name(i) + ": " + headers.value(i));
                        Log.i(TAG, "onResponse: header " + headers.value(i));
                    }
                    Log.i(TAG, "run: threadid:" + Thread.currentThread().getId());
                    // string() reads the whole body and closes it, so the success path needs no
                    // explicit close.
                    String strData = response.body().string();

                    parseServerConfig(strData, true);

                } else {
                    // Non-successful responses are closed here, since their body is never read.
                    response.close();
                    // 如果超过了最大重试次数，不再进行重试
                    requestAgain();

                    //第一时间上报服务数据错误
                    Log.e(TAG, "新增的token===onResponse Failure: " + serviceErrorToken);
                    String statusCode = String.valueOf(response.code());
                    reportServiceError(response.message(), statusCode, "2001"); // 2001 ：网络错误Exception
                    Log.e(TAG, "onResponse Failure: " + response.message());
                    Log.e(TAG, "onResponse Failure: " + response.code());
                }
            }
        });
    }


    /**
     * The form is posted to the UI thread. Its dismissal result is ignored, and any consent change
     * shows up in consentInfo and the TCF prefs.
     */
    public void showPrivacyOptions() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserMessagingPlatform.showPrivacyOptionsForm(activity, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(@Nullable FormError formError) {

                    }
                });
            }
        });
    }

    /**
     * One key per impression count, such as last_track_date_5, holding the day string it last
     * fired. A match with today blocks that count's events for the rest of the day.
     */
    public boolean isTrackedToday(int threshold) {
        String key = "last_track_date_" + threshold;
        String lastTrackDate = prefs.getString(key, "");
        String currentDate = getTodayString();
        return currentDate.equals(lastTrackDate);
    }

    /**
     * Does nothing after a successful load. The size is computed and set only when adRequest is
     * null, once per AdView because loadAdmobBanner clears adRequest, and AdMob allows an AdView's
     * size to be set only once. Retries reuse the same request.
     */
    public final void requestAdmobBanner() {
        Log.i(TAG, "requestAdmobBanner: ");
        if (admobBannerLoaded) return;
        if (adRequest == null) {
            adRequest = new AdRequest.Builder().build();
            Log.i(TAG, "requestBanner: 44444444444444");

            // 根据设备的屏幕宽度获取AdaptiveAdSize
            AdSize adSize = createAdSize();

            // 计算 banner 的高度
            bannerHeightPx = adSize.getHeightInPixels(context);
            Log.i(TAG, "requestAdmobBanner: " + bannerHeightPx);

            adView.setAdSize(adSize);
            Log.i(TAG, "requestBanner: 55555555555555555");
        }
        adView.loadAd(adRequest);
    }


    /**
     * Needs an ironSource banner id of at least 5 characters. The SMART banner and its listener
     * are created once and then attached through loadIronSourceBanner. Loading is started
     * separately by loadApsBanner or the retry path.
     */
    public final void initIronSourceBanner() {
        if (TextUtils.isEmpty(ironSourceBannerId)) {
            return;
        } else if (ironSourceBannerId != null) {
            if (ironSourceBannerId.length() < 5) {
                return;
            }
        }
        if (ironSourceBanner == null) {
            ironSourceBanner = IronSource.createBanner(activity, ISBannerSize.SMART);
            ironSourceBanner.setLevelPlayBannerListener(new LevelPlayBannerListener() {
                @Override
                public void onAdClicked(AdInfo adInfo) {
                    Log.i(TAG, "onBannerAdClicked: ");
                }

                @Override
                public void onAdLeftApplication(AdInfo adInfo) {
                    Log.i(TAG, "onBannerAdLeftApplication: ");
                }

                @Override
                public void onAdLoadFailed(IronSourceError ironSourceError) {
                    Log.i(TAG, "onBannerAdLoadFailed: " + ironSourceError.getErrorMessage());
                    bannerLoaded = false;

                    // Same backoff as the AdMob banner: 2^min(5, count) seconds, capped at 32 s.
                    // bannerListener hears about every failed attempt, not just the last.
                    bannerRetryCount++;
                    // 指数级退避策略，最大延迟为32秒
                    long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(5, bannerRetryCount)));
                    if (null != bannerListener) {
                        bannerListener.onBannerLoadFailed();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The retry loads ironSource directly, without a new APS bid.
                            IronSource.loadBanner(ironSourceBanner);
                            notifyStateChanged();
                        }
                    }, delay);

                }

                @Override
                public void onAdLoaded(AdInfo adInfo) {
                    Log.i(TAG, "onBannerAdLoaded: ");
                    bannerRetryCount = 0;
                    bannerLoaded = true;
                    if (null != bannerListener) {
                        bannerListener.onBannerLoadSuccess();
                    }

                }

                @Override
                public void onAdScreenDismissed(AdInfo adInfo) {
                    Log.i(TAG, "onBannerAdScreenDismissed: ");
                }

                @Override
                public void onAdScreenPresented(AdInfo adInfo) {
                    Log.i(TAG, "onBannerAdScreenPresented: ");
                }
            });
        }
        loadIronSourceBanner();
        notifyStateChanged();

    }

    /**
     * The attempt counter is incremented and committed first. With cached parameters only attempts
     * 1 and 2 reschedule. Without them the local file is applied on every attempt, which can start
     * ironSource, and attempts 1 to 4 reschedule.
     */
    public final void requestAgain() {
        ++todayRequestTimes;
        prefsEditor.putInt("todayRequestTimes", todayRequestTimes);
        prefsEditor.commit();
        boolean hasISServerParams = prefs.getBoolean("hasISServerParams", false);
        Log.i(TAG, "requestAgain: " + todayRequestTimes);
        if (hasISServerParams) {//服务端参数已请求到过
            if (todayRequestTimes > 2) {
                return;
            }
        } else {//服务端参数未请求到过
            loadLocalServiceConfig(false);
            if (todayRequestTimes > 4) {
                return;
            }
        }

        // OkHttp callbacks run on threads without a Looper, where new Handler() would throw, so
        // the 15 s delay is scheduled from the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Log.i(TAG, "initHwSDK:" + initUrl);
                        // Re-read because a response that arrived during the 15 s wait may have
                        // cached parameters.
                        boolean hasISServerParams = prefs.getBoolean("hasISServerParams", false);
                        // Fallback URL on the host from the configured sdk_url. initHwSdk then
                        // appends the country and AB flag.
                        String strURl = "https://" + sdkUrl + "/advertise/tab_json?appid=" + appId;

                        // Since the counter is at least 1 by now, a cached state always uses the
                        // sdk_url endpoint. Without a cache, attempt 1 repeats initUrl and
                        // attempts 2 to 4 switch to the sdk_url endpoint.
                        if (hasISServerParams) {//服务端参数已请求到过
                            if (todayRequestTimes >= 1) {
                                initHwSdk(strURl, abTestFlag);
                            } else {
                                requestServerParamsSafely(initUrl);
                            }

                        } else {//服务端参数未请求到过
                            if (todayRequestTimes >= 2) {
                                initHwSdk(strURl, abTestFlag);
                            } else {
                                requestServerParamsSafely(initUrl);
                            }
                        }

                    }

                }, 15 * 1000);

            }
        });
    }

    /**
     * Impressions with null revenue are only logged. For the others: app code "304" records daily
     * and lifetime revenue; the Adjust id becomes the ironSource user id; the ad unit string picks
     * the type; the revenue row is sent 40 ms later; interstitials and rewards update
     * lastShowAdTime; auction ids with an underscore go to Adjust ad revenue and Firebase; and the
     * last revenue is saved.
     */
    public final void registerImpressionListener() {
        IronSource.addImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                if (impressionData != null) {
                    Log.i(TAG, "onImpressionSuccess" + impressionData.toString());
                    if (impressionData.getRevenue() == null) {
                        Log.i(TAG, "impressionData.getAllData:" + impressionData.getAllData());
                    } else {
                        //保存广告观看记录、累计广告收益
                        if (appCode.equalsIgnoreCase("304")) {
                            addAdWatch(impressionData.getRevenue());
                            addLifetimeRevenue(impressionData.getLifetimeRevenue());
                        }
                        String adid = Adjust.getAdid();
                        if (adid != null) {
                            Log.i(TAG, "Impression Adjust.getAdid: " + adid);
                            IronSource.setUserId(adid);
                        }


                        String adUnit = impressionData.getAdUnit();
                        String mediacheck = impressionData.getAdNetwork();
                        // 根据不同的广告类型处理
                        if (adUnit.contains("interstitial")) {
                            adType = "Inter";

                            ISAdQualityCustomMediationRevenue.Builder customMediationRevenue = new ISAdQualityCustomMediationRevenue.Builder();
                            customMediationRevenue.setMediationNetwork(ISAdQualityMediationNetwork.SELF_MEDIATED);
                            customMediationRevenue.setAdType(ISAdQualityAdType.INTERSTITIAL);
                            customMediationRevenue.setPlacement(impressionData.getPlacement());
                            customMediationRevenue.setRevenue(impressionData.getRevenue());
                            IronSourceAdQuality.getInstance().sendCustomMediationRevenue(customMediationRevenue.build());

                        } else if (adUnit.contains("rewarded")) {
                            adType = "Reward";

                            ISAdQualityCustomMediationRevenue.Builder customMediationRevenue = new ISAdQualityCustomMediationRevenue.Builder();
                            customMediationRevenue.setMediationNetwork(ISAdQualityMediationNetwork.SELF_MEDIATED);
                            customMediationRevenue.setAdType(ISAdQualityAdType.REWARDED_VIDEO);
                            customMediationRevenue.setPlacement(impressionData.getPlacement());
                            customMediationRevenue.setRevenue(impressionData.getRevenue());
                            IronSourceAdQuality.getInstance().sendCustomMediationRevenue(customMediationRevenue.build());

                        } else {
                            adType = "Banner";

                            /** 判断 APS banner id **/
                            if (apsBannerId.length() > 5) {
                                // A banner impression starts the next APS bid, so each shown
                                // banner refreshes the APS price. Ids of 5 characters or fewer
                                // skip this.
                                loadApsBanner();
                            }
                        }

                        // Local copies: the inner Runnable needs effectively final values, and the
                        // adType field can be overwritten by another impression before the delayed
                        // report runs.
                        final ImpressionData tempImpressionData = impressionData;
                        final String impressionAdType = adType;
                        Log.i(TAG, "tempImpressionData:" + tempImpressionData.getAllData());


                        // 延迟执行的操作
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Query-string style row, for example
                                // adPlatform=Ironsource&adtype=Inter&adSource=…&adRevenue=0.001500&….
                                // trackLtvRevenue adds version and AB data before sending it to
                                // Adjust.
                                String ironSourceChannelData = "adPlatform=" + "Ironsource" +
                                        "&adtype=" + impressionAdType +
                                        "&adSource=" + tempImpressionData.getAdNetwork() +
                                        "&adRevenue=" + formatRevenue(tempImpressionData.getRevenue()) +
                                        "&currentTime=" + getCurrentTime() +
                                        "&createID=" + randomString(6) +
                                        "&allImpressionData=" + tempImpressionData.getAllData();

                                trackLtvRevenue(ironSourceChannelData);
                                if ("Banner".equals(impressionAdType)) {
                                    notifyStateChanged();
                                }
                            }
                        }, 40); // 40毫秒后执行
                        //记录本次广告展示时间，作为下次插屏弹出判断的时间

                        Log.i(TAG, "onImpressionSuccess:" + adType);
                        // Banners do not reset the ad timer, so they do not delay interstitials or
                        // swaps.
                        if ("Inter".equals(adType) || "Reward".equals(adType)) {
                            recordImpressionTime();
                        }


                        //上报 AdjustAdRevenue 和 Firebase ad_impression
                        if (hasUnderscore(tempImpressionData.getAuctionId())) {
                            // Only auction ids containing '_' are passed to reportAdjustRevenue
                            // and logImpressionEvent; others send neither.
                            Log.i(TAG, "impressionData.getAuctionId:" + tempImpressionData.getAuctionId());
                            reportAdjustRevenue(tempImpressionData);
                            logImpressionEvent(tempImpressionData);
                        }

                        // Stored as "revenue&adSource=network", for example "0.001500&adSource=…".
                        // trackUserValue later appends it as adRevenue.
                        String adRevenue = formatRevenue(impressionData.getRevenue()) + "&adSource=" + mediacheck;
                        prefsEditor.putString("adRevenue", adRevenue);
                        prefsEditor.commit();
                    }
                }
            }
        });
    }


    /**
     * Expects {"data":[{"test_id":…,"variant_code":…},…]}. The whole array is saved only if it is
     * non-empty and its first item has test_id; otherwise the earlier saved parameters stay.
     * Errors are logged without a retry.
     */
    public void parseAbTestJson(String abResponse) {//保存的AB测试参数只解析最外层
        try {

            JSONObject jsonObject = new JSONObject(abResponse);
            // 获取"data"字段的值并转换为JSONArray
            JSONArray dataArray = new JSONArray(jsonObject.get("data").toString());
            if (dataArray.length() > 0) {
                JSONObject firstObject = (JSONObject) dataArray.get(0);
                if (firstObject.has("test_id")) {
                    //保存AB测试参数到本地
                    abTestParams = dataArray.toString();
                    prefsEditor.putString("abTestParams", abTestParams);
                    prefsEditor.commit();

                    Log.i(TAG, "parseSetSegJSONWithJSONArray==" + dataArray);

                }

            }


        } catch (Exception e) {
            // 处理请求失败的情况
            Log.i(TAG, "parseJSONWithJSONObject: error " + e.toString());
            e.printStackTrace();
        }
    }


    /**
     * With a test device id, consent is requested in forced EEA debug geography for that hashed
     * device. Otherwise the user is marked as not under the age of consent. On a successful update
     * the form flow runs; update errors are only logged.
     */
    public final void initConsent() {
        ConsentRequestParameters params;

        if (!testDeviceId.isEmpty()) {
            Log.i(TAG, "umpTestDeviceIdentifiers有值");

            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(context)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId(testDeviceId)
                    .build();

            params = new ConsentRequestParameters.Builder()
                    .setConsentDebugSettings(debugSettings)
                    .build();
        } else {
            Log.i(TAG, "umpTestDeviceIdentifiers是空值");
            params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
        }


        consentInfo = UserMessagingPlatform.getConsentInformation(context);
        consentInfo.requestConsentInfoUpdate(activity, params, () -> this.showConsentFormIfRequired(), formError -> {
            Log.e(TAG, String.format("CMP报错%s: %s", formError.getErrorCode(), formError.getMessage()));
        });
    }

    /**
     * Null until initConsent runs. onConsentResult and isPrivacyOptionsRequired read it.
     */
    public ConsentInformation consentInfo;

    /**
     * new BigDecimal(double) takes the exact binary value, then HALF_UP rounds to six places as a
     * plain string. 0.0015 is stored as 0.00149999…, so it becomes "0.001500"; 1e-7 becomes
     * "0.000000"; values never appear in exponent form.
     */
    public String formatRevenue(double revenue) {
        BigDecimal bigDecimal = new BigDecimal(revenue);
        bigDecimal = bigDecimal.setScale(6, BigDecimal.ROUND_HALF_UP);
        String revenueValue = bigDecimal.toPlainString();
        Log.i(TAG, "getMaxLengthValue: " + revenueValue);
        return revenueValue;
    }


    /**
     * The counter is persisted and checked after incrementing, so attempts 1 to 4 schedule a retry
     * 3 s later and the fifth stops. requestUrl already starts with http, so requestGbSegment
     * resends it unchanged.
     */
    public final void retrySetSegment() {
        ++setAbRequestCount;
        prefsEditor.putInt("todaySetABRequestTimes", setAbRequestCount);
        prefsEditor.commit();
        Log.i(TAG, "requestSetSegAgain: " + setAbRequestCount);
        if (setAbRequestCount > 4) return;
        // Posted to the UI thread so the Handler gets a Looper, because this runs on an OkHttp
        // callback thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        requestGbSegment(requestUrl);

                    }


                }, 3 * 1000);

            }
        });
    }


    /**
     * 注册 ironsource interstitial 回调接口
     */
    public final void registerInterstitialCallbacks() {
        // Without an interstitial id of at least 5 characters no listener is registered, and
        // ironSource interstitial events reach nobody.
        if (TextUtils.isEmpty(ironSourceInterId)) {
            return;
        } else if (ironSourceInterId != null) {
            if (ironSourceInterId.length() < 5) {
                return;
            }
        }
        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
            @Override
            public void onAdClicked(AdInfo adInfo) {
                Log.i(TAG, "onInterstitialAdClicked: ");
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialClicked();
                }
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                Log.i(TAG, "onInterstitialAdClosed: ");
                // On close, the next interstitial is requested right away through the APS path, so
                // one is usually ready by the next show. The close also counts as the last ad
                // time.
                facebookInter = false;
                // 无论Inter广告被关闭还是展示失败，都加载APS Inter广告
                loadApsInterstitial();

                if (interstitialListener != null) {
                    interstitialListener.onInterstitialDismissed(false);
                }
                recordImpressionTime();
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                Log.i(TAG, "onInterstitialAdLoadFailed: " + ironSourceError.getErrorMessage());
                // Delays grow 2 s, 4 s, … up to 64 s from the sixth failure on.
                // interstitialListener hears about each failure.
                interLoadFailCount++;
                if (null != interstitialListener) {
                    interstitialListener.onInterstitialFailed();
                }
                // 指数级退避策略，最大延迟为64秒
                long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, interLoadFailCount)));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadApsInterstitial();
                        notifyStateChanged();
                    }
                }, delay);

            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                Log.i(TAG, "onInterstitialAdOpened: ");
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialShown();
                }
                // Opening counts as an ad shown, so the interstitial interval rules start from
                // here; the close updates the time again.
                recordImpressionTime();
            }

            @Override
            public void onAdReady(AdInfo adInfo) {
                Log.i(TAG, "onInterstitialAdReady: ");
                // A ready ad resets the backoff, so the next failure waits 2 s again.
                interLoadFailCount = 0;
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialLoaded();
                }
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                // A failed show also reloads and is reported as a dismissal, so the host continues
                // as if the ad had closed.
                Log.i(TAG, "onInterstitialAdShowFailed: ");
                // 无论Inter广告被关闭还是展示失败，都加载APS Inter广告
                loadApsInterstitial();
                notifyStateChanged();
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialDismissed(false);
                }
            }

            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {
                Log.i(TAG, "onInterstitialAdShowSucceeded: ");
            }
        });
        notifyStateChanged();
    }

    // 状态变化通知的预留挂钩，当前不做任何处理
    public void notifyStateChanged() {
    }

    /**
     * Same request pattern as requestServerParams, on its own client and request, for the AB
     * segment endpoint. Success goes to parseAbTestJson; a failure or non-2xx response runs
     * retrySetSegment and reports a service error.
     */
    public final void requestGbServerParams(String strURL) throws Exception {
        Log.i(TAG, "parseServerParams: " + strURL);

        Log.i(TAG, "parseServerParams: " + "request is null");
        serverRequest = new Request.Builder()
                .addHeader("Connection", "close")
                .url(strURL)
                .build();
        if (asyncHttpClient == null) {
            Log.i(TAG, "parseServerParams: " + "okHttpClient is null");
            asyncHttpClient = new OkHttpClient();
        }

        asyncHttpClient.newCall(serverRequest).enqueue(new Callback() {// 发送请求

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: " + e.toString());
                // 如果超过了最大重试次数，不再进行重试
                retrySetSegment();

                //第一时间上报服务数据错误
                Log.e(TAG, "新增的token===onFailure: " + serviceErrorToken);
                reportServiceError(e.toString(), "4001", "2001");//4001：ServerFailure onFailure;2001 ：网络错误Exception
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Headers headers = response.headers();
                    for (int i = 0; i < headers.size(); i++) {
                        System.out.println(headers.name(i) + ": " + headers.value(i));
                        Log.i(TAG, "onResponse: header " + headers.value(i));
                    }
                    Log.i(TAG, "run: threadid:" + Thread.currentThread().getId());
                    // body().string() consumes and closes the body on this worker thread before
                    // parsing.
                    String strData = response.body().string();

                    parseAbTestJson(strData);

                } else {
                    response.close();
                    // 如果超过了最大重试次数，不再进行重试
                    retrySetSegment();

                    //第一时间上报服务数据错误
                    Log.e(TAG, "新增的token===onResponse Failure: " + serviceErrorToken);
                    String statusCode = String.valueOf(response.code());
                    reportServiceError(response.message(), statusCode, "2001"); // 2001 ：网络错误Exception
                    Log.e(TAG, "onResponse Failure: " + response.message());
                    Log.e(TAG, "onResponse Failure: " + response.code());

                }
            }
        });
    }

    /**
     * Builds count characters drawn uniformly from the 36 lowercase letters and digits, for
     * example "k3x9qa" for count 6. It is used as the createID in revenue rows.
     */
    public String randomString(int count) {
        String source = "abcdefghijklmnopqrstuvwxyz0123456789"; // 创建一个字符串对象
        Random random = new Random();       // 创建一个伪随机发生器
        StringBuffer sb = new StringBuffer();  // 用于存放产生的字符串的缓存
        for (int i = 0; i < count; i++) {   // 使用一个循环进行赋值
            int number = random.nextInt(source.length()); //从固定长度的字符串获得随机位置
            char charAt = source.charAt(number);     //从该位置获得字符
            sb.append(charAt);  // 将字符添加到缓存中
        }

        return sb.toString();
    }

    /**
     * Matching is case-insensitive, and anything other than "yes" (including null) stores "no".
     * The stored value takes precedence over the field where AB data is attached.
     */
    public void setAbTestState(String abState) {
        if ("yes".equalsIgnoreCase(abState)) {
            abTestState = "yes";
            prefsEditor.putString("abTestState", "yes");
            prefsEditor.commit();
        } else {
            abTestState = "no";
            prefsEditor.putString("abTestState", "no");
            prefsEditor.commit();
        }
    }

    /**
     * ironSource may report onAdRewarded before or after onAdClosed. Whichever arrives first after
     * onAdOpened runs handleRewardClose. If close comes first, rewardWatchedSuccess is still
     * false, so only closed is reported and the later reward is not forwarded.
     */
    public final void registerRewardListener() {
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                Log.i(TAG, "onRewardedVideoAvailable");
                if (rewardListener != null) {
                    rewardListener.onRewardedVideoLoadSuccess();
                }
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                Log.i(TAG, "onRewardedVideoAdClicked: ");
                if (rewardListener != null) {
                    rewardListener.onRewardedVideoClicked();
                }
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                Log.i(TAG, "onRewardedVideoAdClosed: " + "needSendReawardCallBack :" + needSendReawardCallBack);
                if (needSendReawardCallBack) {
                    Log.i(TAG, "onAdHidden: " + "postRewardCloseCallBack");
                    handleRewardClose();
                    needSendReawardCallBack = false;
                }
                // Runs even when the close callback was already sent, so the ad timer reflects
                // when the video actually closed.
                recordImpressionTime();
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                Log.i(TAG, "onRewardedVideoAdOpened: ");
                // Arms the one-time close handling for this show.
                needSendReawardCallBack = true;
                if (rewardListener != null) {
                    rewardListener.onRewardedVideoStarted();
                }
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                Log.i(TAG, "onRewardedVideoAdRewarded: ");
                // Set before the flag check, so handleRewardClose sees a successful watch when
                // this arrives first.
                rewardWatchedSuccess = true;
                //关闭回调尚未发送过时，在这里发送播放完成回调
                if (needSendReawardCallBack) {
                    Log.i(TAG, "onUserRewarded: " + "postRewardCloseCallBack");
                    handleRewardClose();
                    needSendReawardCallBack = false;
                }
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                Log.i(TAG, "onRewardedVideoAdShowFailed: " + ironSourceError.getErrorMessage());
                // A failed show resets the success flag but leaves needSendReawardCallBack as it
                // was, since onAdOpened never ran for this attempt.
                rewardWatchedSuccess = false;
                if (interChangeToReward) {
                    interChangeToReward = false;
                    if (interstitialListener != null) {
                        interstitialListener.onInterstitialDismissed(false);
                    }
                } else if (rewardListener != null) {
                    Log.i(TAG, "onAdDisplayFailed: " + "onRewardedVideoPlaybackError");
                    rewardListener.onRewardedVideoClosed();
                }
            }

            @Override
            public void onAdUnavailable() {

            }
        });
    }

    /**
     * A value without "http" and shorter than 20 characters is taken as an app id and expanded to
     * the config URL. The country (or "-1") and, when abFlag is non-null, hwABtest are appended.
     * App id "123" with locale US and flag "0" gives …tab_json?appid=123&country=US&hwABtest=0.
     */
    public final void initHwSdk(String strURl, String abFlag) {
        Log.i(TAG, "onCreate: initHwSDK");
        if (!strURl.contains("http") && strURl.length() < 20) {
            //此时strURL传参的是appid,拼接最终的url
            strURl = "https://console.adconfig.example/advertise/tab_json?appid=" + strURl;
        }
        //国家参数
        String country = this.getCountry(context);
        // Locales without a two-letter region give "-1" so the parameter is never empty.
        String countryParam = country.length() == 2 ? country : "-1";
        strURl += "&country=" + countryParam;
        //AB测试标记
        if (abFlag != null) {
            strURl += "&hwABtest=" + abFlag;

        }
        Log.i(TAG, "onCreate: strURl:" + strURl);
        initSdkWithUrl(strURl);

    }

    /**
     * Input without "http" is taken as an Adjust id, possibly empty, and expanded into the AB
     * config URL with app, platform, SDK, app version, install, country, device and attribution
     * data. The final URL is kept in requestUrl for retries. When offline the call repeats every 5
     * s until a network is seen.
     */
    public final void requestGbSegment(String strURL) {
        Log.i(TAG, "onCreate: initHwSDK");

        if (!strURL.contains("http")) {
            //strURL传参的是AdjustID,拼接最终的url
            strURL = "https://ab.adconfig.example/abtest/getConfig?app_id=" + appId + "&adjust_id=" + strURL
                    + "&platform=android&platform_version=" + Build.VERSION.SDK_INT + "&sdk_version=" + HW_ADS_LIB_VERSION
                    + "&app_version=" + getVersionCode() + "&is_new=" + isNewInstall;

            //国家参数
            String country = this.getCountry(context);
            String countryParam = country.length() == 2 ? country : "-1";
            strURL += "&country=" + countryParam;
            //安装时间参数
            strURL += "&installTime=" + getInstallTime();
            //ANDROIDID
            String idValue = getAndroidId(context);
            strURL += "&device_id=" + idValue;
            Log.i(TAG, "此ID可填写后台用于AB测试：" + idValue);
            // "1" or "0" as computed by the attribution listener in initAdjust; "0" when
            // attribution has not arrived yet.
            String campaignValue = this.prefs.getString("HwAttributionValue", "0");
            strURL += "&feature=" + campaignValue;

        }
        Log.i(TAG, "requestGBSetSegment parseServerParams" + strURL);
        requestUrl = strURL;
        if (isNetworkAvailable(context)) {
            Log.i(TAG, "InitSDK: " + "network available");
            try {
                Log.i(TAG, "Time2 parseServerParams"); // 请求服务端参数
                requestGbServerParams(requestUrl);
            } catch (Exception e) {
                Log.i(TAG, "initHwSDK: " + e.toString());
                e.printStackTrace();
            }

        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Log.i(TAG, "InitSDK: " + "network not available");
                    requestGbSegment(requestUrl);
                }
            }, 5000);

        }
        Log.i(TAG, "onCreate: strURl:" + strURL);
    }

    public String requestUrl = "";

    /**
     * Adjust starts in the production environment with verbose logging. App code "361" delays the
     * first session by 5.5 s. Activity lifecycle callbacks forward resume and pause. initAdjust
     * runs before preInit assigns prefs, so the attribution listener depends on being called after
     * preInit has finished.
     */
    public final void initAdjust() {
        AdjustConfig config = new AdjustConfig(
                context,
                appToken,
                AdjustConfig.ENVIRONMENT_PRODUCTION);
        Log.i(TAG, "Init: " + "AppToken：" + appToken);
        Log.i(TAG, "environment: " + AdjustConfig.ENVIRONMENT_PRODUCTION);
        if (appCode.equalsIgnoreCase("361")) {
            config.setDelayStart(5.5);
        }

        config.setLogLevel(LogLevel.VERBOSE);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.i(TAG, "onAttributionChanged: " + attribution.campaign);
                Log.i(TAG, "onAttributionChanged: " + attribution.network);

                // 打印归因信息
                Log.i(TAG, "onAttributionChanged: " + attribution.toString());

                // The server campaign name from prefs wins over the default. Its "-" separated
                // parts are the keywords.
                campaignName = prefs.getString("hwCampaignName", campaignName);
                String campaign = attribution.campaign;
                String network = attribution.network;

                String[] split = campaignName.toLowerCase().split("-");
                if (network != null && network.length() > 0) {

                    if (containsAny(split, network.toLowerCase())) {
                        Log.i(TAG, "containsChar.contains:yes");
                        prefsEditor.putString("HwAttributionValue", "1");
                        prefsEditor.commit();
                    } else {
                        Log.i(TAG, "containsChar.contains:no");
                        prefsEditor.putString("HwAttributionValue", "0");
                        prefsEditor.commit();
                    }
                }

                // The campaign check runs after the network check and overwrites its result.
                // Network "Organic" stores "0", then a campaign "purchase_x" contains "purchase"
                // and stores "1".
                if (campaign != null && campaign.length() > 0) {

                    if (containsAny(split, campaign.toLowerCase())) {
                        Log.i(TAG, "containsChar.contains:yes");
                        prefsEditor.putString("HwAttributionValue", "1");
                        prefsEditor.commit();
                    } else {
                        Log.i(TAG, "containsChar.contains:no");
                        prefsEditor.putString("HwAttributionValue", "0");
                        prefsEditor.commit();
                    }
                }
                // Attribution changes the feature value sent with AB requests, so the AB config is
                // requested again with it.
                if ("yes".equalsIgnoreCase(abTestEnabled)) {
                    Log.i(TAG, "preInit: 获取到了attribution，请求AB参数，更新本地存储的值");
                    requestAbTestWithAdid();
                }
            }
        });

        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {
                Log.i(TAG, "onFinishedEventTrackingSucceeded: " + adjustEventSuccess.toString());
            }
        });

        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure) {
                Log.i(TAG, "onFinishedEventTrackingFailed: " + adjustEventFailure.toString());
            }
        });
        // Tracker token used when the install has no attribution from another source.
        config.setDefaultTracker("AJElbeBex");


        //  后台发送数据
        config.setSendInBackground(true);
        Adjust.onCreate(config);

        // A fresh callbacks object is registered on each initAdjust call. preInit's initialized
        // guard keeps that to one per process when entered through preInit.
        activity.getApplication().registerActivityLifecycleCallbacks(new ElbeBexManager.ActivityCallbacks());
    }

    /**
     * adRevenue is the last impression string saved by the impression listener, or "0" if none has
     * been stored.
     */
    public void trackUserValue(String userValue, String watchNumber, String productId) {
        String adRevenue = prefs.getString("adRevenue", "0");
        AdjustEvent event = new AdjustEvent(importantToken);
        event.addCallbackParameter("HwUserLamination", "userValue=" + userValue + "&watchNumber=" + watchNumber + "&productId=" + productId + "&adRevenue=" + adRevenue);
        Adjust.trackEvent(event);
    }

    /**
     * Only within six days of InstallTime and for lifetime revenue of at least 0.1. Each of the
     * thresholds 0.1, 0.15, 0.2 and 0.25 fires its event once per install, and the thresholds
     * already fired are kept in ad_LifetimeRevenue. A first value of 0.22 fires 0.2, 0.15 and 0.1;
     * a later 0.3 adds only 0.25.
     */
    public void addLifetimeRevenue(double revenue) {

        Log.i(TAG, "111addAdLifetimeRevenue" + revenue);
        if (!isWithinDays(6)) return;
        if (revenue < 0.1) return;
        if (revenue >= 0.25) {
            // 如果广告收益大于或等于 0.25，将其置为 0.25
            revenue = 0.25;
        } else if (revenue >= 0.2) {
            // 如果广告收益大于或等于 0.2，将其置为 0.2
            revenue = 0.2;
        } else if (revenue >= 0.15) {
            // 如果广告收益大于或等于 0.15，将其置为 0.15
            revenue = 0.15;
        } else if (revenue >= 0.1) {
            // 如果广告收益大于或等于 0.1，将其置为 0.1
            revenue = 0.1;
        }
        try {
            final String key = "ad_LifetimeRevenue";

            // 读取数据
            String storedData = prefs.getString(key, "[]");
            JSONArray jsonArray = new JSONArray(storedData);
            Log.i(TAG, "222addAdLifetimeRevenue" + jsonArray.toString());
            // 检查是否存在 0.25
            if (revenue >= 0.25 && !containsDouble(jsonArray, 0.25)) {
                jsonArray.put(0.25);
                String sendEvent = "3zx1xs";
                sendAdjustEvent(sendEvent);
            }
            if (revenue >= 0.2 && !containsDouble(jsonArray, 0.2)) {
                jsonArray.put(0.2);
                String sendEvent = "o2dmqp";
                sendAdjustEvent(sendEvent);
            }
            if (revenue >= 0.15 && !containsDouble(jsonArray, 0.15)) {
                jsonArray.put(0.15);
                String sendEvent = "n8ajul";
                sendAdjustEvent(sendEvent);
            }
            if (revenue >= 0.1 && !containsDouble(jsonArray, 0.1)) {
                jsonArray.put(0.1);
                String sendEvent = "fus8aq";
                sendAdjustEvent(sendEvent);
            }

            // 写入更新后的数据
            prefsEditor.putString(key, jsonArray.toString()).apply();
            Log.i(TAG, "addAdLifetimeRevenue" + jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The first call with no saved install time stores now and returns true. Otherwise the answer
     * is whether now is before install time plus days calendar days: installing on day D at 18:00
     * with days 2 gives true until D+2 at 18:00. The put is written by the editor's next commit or
     * apply.
     */
    public boolean isWithinDays(int days) {
        // 获取存储的初始化时间
        long savedTime = prefs.getLong("InstallTime", 0L);

        if (savedTime == 0L) {
            // 第一次调用，记录当前时间
            prefsEditor.putLong("InstallTime", System.currentTimeMillis());
            return true; // 第一次调用时认为在天数内
        }

        // 计算从初始化时间起的 `days` 天后
        Calendar initTime = Calendar.getInstance();
        initTime.setTimeInMillis(savedTime);
        initTime.add(Calendar.DAY_OF_MONTH, days);

        // 当前时间
        Calendar currentTime = Calendar.getInstance();

        Log.i(TAG, "isWithinFirstTwoDays==" + currentTime.before(initTime));

        // 判断当前时间是否在目标时间之前
        return currentTime.before(initTime);
    }

    /**
     * Turns the saved AB array into "testId-variant" pairs joined by commas:
     * [{"test_id":"7","variant_code":"B"},{"test_id":"9","variant_code":"A"}] gives "7-B,9-A". An
     * empty saved string gives "". An item without either key throws a RuntimeException. Callers
     * check the saved value for null first.
     */
    public String buildAbTestParams() {
        // 使用 StringBuilder 来构建结果字符串
        StringBuilder abTestParamsBuilder = new StringBuilder();
        String abTestP = prefs.getString("abTestParams", abTestParams);

        if (abTestP.length() > 0) {
            try {
                JSONArray dataArray = new JSONArray(abTestP);

                // 确保 dataArray 的长度大于0
                int length = dataArray.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        JSONObject eachData = (JSONObject) dataArray.get(i);
                        String testId = eachData.getString("test_id");
                        String variantCode = eachData.getString("variant_code");

                        abTestParamsBuilder.append(testId).append("-").append(variantCode).append(",");
                    }
                }

                // 删除最后一个逗号
                if (abTestParamsBuilder.length() > 0) {
                    abTestParamsBuilder.deleteCharAt(abTestParamsBuilder.length() - 1);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        // 返回最终结果字符串
        return abTestParamsBuilder.toString();
    }

    /**
     * ecpm is the day's average revenue times 1000. Counts 10, 14, 18 and 20 fire at over 60 and
     * over 80 throughout addAdWatch's two-day window. Counts 3, 5 and 8 only fire within one day
     * of install. Several events can fire together: count 5 with ecpm 70 fires the over-60,
     * over-50 and over-40 events.
     */
    public void triggerAdjustEvents(double ecpm, int idx) {
        Log.i(TAG, "Trigger Adjust Event: " + "累计观看等于" + idx + "次且平均ecpm等于" + ecpm);
        if (idx == 10) {
            if (ecpm > 60) {
                String sendEvent = "hq6w69";
                sendAdjustEvent(sendEvent);
            }
            if (ecpm > 80) {
                String sendEvent = "d97t47";
                sendAdjustEvent(sendEvent);
            }

        }
        if (idx == 14) {
            if (ecpm > 60) {
                String sendEvent = "ooqw0m";
                sendAdjustEvent(sendEvent);
            }
            if (ecpm > 80) {
                String sendEvent = "f4qnd7";
                sendAdjustEvent(sendEvent);
            }
        }
        if (idx == 18) {
            if (ecpm > 60) {
                String sendEvent = "i3pba7";
                sendAdjustEvent(sendEvent);
            }
            if (ecpm > 80) {
                String sendEvent = "sdjvuw";
                sendAdjustEvent(sendEvent);
            }

        }
        if (idx == 20) {
            if (ecpm > 60) {
                String sendEvent = "afq19q";
                sendAdjustEvent(sendEvent);
            }
            if (ecpm > 80) {
                String sendEvent = "ogn2wb";
                sendAdjustEvent(sendEvent);
            }
        }
        if (isWithinDays(1)) {
            if (idx == 3) {
                if (ecpm > 80) {
                    String sendEvent = "ry8wtk";
                    sendAdjustEvent(sendEvent);
                }

            }
            if (idx == 5) {
                if (ecpm > 80) {
                    String sendEvent = "irjyeg";
                    sendAdjustEvent(sendEvent);
                }
                if (ecpm > 60) {
                    String sendEvent = "bqba7p";
                    sendAdjustEvent(sendEvent);
                }
                if (ecpm > 50) {
                    String sendEvent = "hkoc6j";
                    sendAdjustEvent(sendEvent);
                }
                if (ecpm > 40) {
                    String sendEvent = "svy34x";
                    sendAdjustEvent(sendEvent);
                }
            } else if (idx == 8) {
                if (ecpm > 30) {
                    String sendEvent = "ismvzd";
                    sendAdjustEvent(sendEvent);

                }
                if (ecpm > 40) {
                    String sendEvent = "g6yhvz";
                    sendAdjustEvent(sendEvent);

                }
                if (ecpm > 50) {
                    String sendEvent = "ktpzgo";
                    sendAdjustEvent(sendEvent);

                }
                if (ecpm > 60) {
                    String sendEvent = "qozq1o";
                    sendAdjustEvent(sendEvent);

                }

            }
        }


        // 保存当前日期
        prefsEditor.putString("last_track_date_" + idx, getTodayString()).apply();
    }


    /**
     * A null context or missing ConnectivityManager counts as offline. Otherwise the answer is
     * whether the active network reports connected.
     */
    public final boolean isNetworkAvailable(Context context) {
        if (context == null) {
            Log.i(TAG, "context:== null");
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    /**
     * The scene is saved before showing. The show runs directly on the main thread or is posted to
     * it. recordImpressionTime runs immediately, whether or not a video was available.
     */
    public void showRewardAdScene(String adScene) {
        Log.i(TAG, "ShowReward:  Thread id:" + Thread.currentThread().getId());

        prefsEditor.putString("RewardScene", adScene);
        prefsEditor.commit();
        if ("main".equals(Thread.currentThread().getName())) {
            showRewardVideo();

        } else {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    Log.i(TAG, "run: Thread id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());
                    showRewardVideo();

                }
            });
        }


        recordImpressionTime();
    }

    /**
     * Order matters: context and activity first, then Adjust and consent (neither needs prefs),
     * then prefs, asset validation and day counters. Cached parameters start ironSource
     * immediately; otherwise configuration is fetched. A new day with a cache also refetches, and
     * AB config is requested when due. appCode also becomes appId.
     */
    public void preInit(Context mainActivity, String appCode, String appToken, String enableFirebase, int bannerBackgroundColor, String abTestEnabled) {
        if (initialized) {
            Log.i(TAG, "preInit: 已经初始化过了，只初始化一次");
            return;
        }

        initialized = true;
        context = mainActivity;
        appContext = mainActivity;
        // The guard flag is already set, so returning here leaves the manager without prefs for
        // the rest of the process.
        if (TextUtils.isEmpty(appCode.trim()) || TextUtils.isEmpty(appToken.trim())) {
            Log.e(TAG, "ElbeBexMain 初始化失败，请确保初始化参数是否正确");
            return;
        }


        this.appToken = appToken;
        Log.i(TAG, "preInit: " + "AppToken：" + this.appToken);

        Log.e(TAG, "getFirstInstallTime：" + getInstallTime());

        this.appCode = appCode;
        packageName = this.getPackageName();
        activity = (Activity) mainActivity;
        this.bannerBackgroundColor = bannerBackgroundColor;
        //adjust初始化
        initAdjust();

        initConsent();


        if ("yes".equalsIgnoreCase(enableFirebase)) {
            firebaseEnabled = "yes";
        }
        this.appId = appCode;
        this.abTestEnabled = abTestEnabled;

        // Private "HwSDK" prefs hold everything this class stores. The consent code reads the TCF
        // keys from the default preferences instead.
        prefsEditor = (prefs = context.getSharedPreferences("HwSDK", Context.MODE_PRIVATE)).edit();

        // Validation only. It throws if the asset is missing or its gb_id differs from appId,
        // before any counter is touched.
        loadLocalServiceConfig(true);
        //记录安装时间

        if (prefs.getLong("InstallTime", 0L) == 0L) {
            // Saved by the commit after the day check. isWithinDays and isInterstitialLoaded
            // measure install age from this value rather than from getInstallTime.
            prefsEditor.putLong("InstallTime", System.currentTimeMillis());
        }
        //新的一天重置当日的游戏局数、展示时间、观看次数和请求次数

        hwIsNewDay = isNewDay();
        // On a new day the stored counters are reset while the fields keep their zero defaults.
        // The stored lastShowAdTime becomes now, but the field stays 0.
        if (hwIsNewDay) {
            Log.i(TAG, "onCreate: " + "is new day");
            prefsEditor.putInt("playedGameCount", 0);
            prefsEditor.putLong("lastShowAdTime", System.currentTimeMillis());
            prefsEditor.putInt("todayWatchTimes", 0);
            prefsEditor.putInt("todayRequestTimes", 0);
            prefsEditor.putBoolean("hwIsNewDay", true);

        } else {
            Log.i(TAG, "onCreate: " + "is not a new day");
            playedGameCount = prefs.getInt("playedGameCount", 0);
            lastShowAdTime = prefs.getLong("lastShowAdTime", 0L);
            todayWatchTimes = prefs.getInt("todayWatchTimes", 0);
            todayRequestTimes = prefs.getInt("todayRequestTimes", 0);
            prefsEditor.putBoolean("hwIsNewDay", false);
        }
        prefsEditor.commit();

        boolean hasISServerParams = prefs.getBoolean("hasISServerParams", false);
        if (hasISServerParams) {//已经请求过服务端参数，使用缓存

            Log.i(TAG, "preInit: " + "服务端参数已缓存");

            // Having cached parameters is what marks this as not a new install for AB requests.
            isNewInstall = "0";

            interChangeToVideoCount = prefs.getString("interChangeToVideoCount", interChangeToVideoCount);
            interChangeToVideoIntervalTime = prefs.getString("interChangeToVideoIntervalTime", interChangeToVideoIntervalTime);
            interAdsInterval = prefs.getString("interadsinteral", interAdsInterval);
            noAdTime = prefs.getString("noadtime", noAdTime);
            hwNoAdsInterval = prefs.getString("hwnoadsinterval", hwNoAdsInterval);
            interAdsCount = prefs.getString("interadscount", interAdsCount);
            timeInterval = prefs.getString("timeInterval", timeInterval);

            maxBannerId = prefs.getString("maxBannerID", maxBannerId);
            appKey = prefs.getString("appKey", appKey);
            ironSourceDebugger = prefs.getString("ironsourceDebugger", ironSourceDebugger);
            ironSourceBannerId = prefs.getString("ironsourceBannerID", ironSourceBannerId);
            ironSourceInterId = prefs.getString("ironsourceInterID", ironSourceInterId);
            ironSourceRewardId = prefs.getString("ironsourceRewardID", ironSourceRewardId);

            apsAppId = prefs.getString("APS_APP_ID", apsAppId);
            apsBannerId = prefs.getString("APSBannerID", apsBannerId);
            apsInterstitialId = prefs.getString("APSVideoInterID", apsInterstitialId);

            campaignName = prefs.getString("hwCampaignName", campaignName);

            admobBannerId = prefs.getString("admobBannerID", admobBannerId);

            bannerMaxOrAdmob = prefs.getString("isBannerMaxOrAdmob", bannerMaxOrAdmob);

            splashAdSwitch = prefs.getString("splashAdSwitch", splashAdSwitch);

            this.appToken = prefs.getString("adjust_token", this.appToken);
            importantToken = prefs.getString("hwImportantToken", importantToken);
            purchaseToken = prefs.getString("hwPurchaseToken", purchaseToken);
            serviceErrorToken = prefs.getString("hwServiceErrorToken", serviceErrorToken);
            sdkUrl = prefs.getString("sdk_url", sdkUrl);
            isAdjustPurchase = prefs.getString("isAdjustPurchase", isAdjustPurchase);

            purchaseRatio = prefs.getString("purchaseRatio", purchaseRatio);
            purchaseSubscribeRatio = prefs.getString("purchaseSubscribeRatio", purchaseSubscribeRatio);

            purchaseTestLog = prefs.getString("purchaseTestLog", "0");

            isSdkJudge = prefs.getString("isSDKJudge", "1");

            //插屏、banner、视频广告的初始化
            initIronSource();
            // Set right after starting ironSource from the cache, so a later parseServerConfig
            // from the daily refetch does not initialise it again. New values from that refetch
            // reach fields and prefs only.
            serverParamsLoaded = true;

        } else {
            isNewInstall = "1";
            Log.i(TAG, "preInit: " + "新安装，向adconfig请求参数");
            //请求服务端参数
            initHwSdk(appId, "0");

        }

        // Cached values have already started ironSource. The refresh runs in parallel and updates
        // prefs for later reads and the next launch.
        if (hwIsNewDay && hasISServerParams) {//过了一天，重新请求参数

            Log.i(TAG, "preInit: " + "过了一天，向adconfig请求参数，更新本地存储的值");
            //请求服务端参数，更新本地存储的值
            initHwSdk(appId, "0");
        }

        if ("yes".equalsIgnoreCase(this.abTestEnabled)) {
            String existingAdjustId = prefs.getString("adid", "");

            //距上次请求已超过间隔、新的一天或还没有保存adjust ID时，请求AB流量分层
            if (isAbTestTimeUp() || hwIsNewDay || existingAdjustId.length() < 5) {
                // isAbTestTimeUp is evaluated first and saves the request time whenever it returns
                // true, even if another condition would also have triggered.
                Log.i(TAG, "preInit: " + "时间到，请求AB参数，更新本地存储的值");
                //重新获取adjust ID用于AB流量分层请求
                fetchAdjustAdid();
            }
        }
    }


    /**
     * The adaptive banner width is in dp: screen pixels divided by density, so 1080 px at density
     * 2.75 gives 392 dp for the current orientation.
     */
    public final AdSize createAdSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Only the in-memory field changes. Interval checks in this process use it, and a new launch
     * starts from the stored value or 0.
     */
    public void recordImpressionTime() {
        Log.i(TAG, "onImpressionSuccess");
        //记录广告展示结束时间，作为下次插屏弹出判断的时间
        lastShowAdTime = System.currentTimeMillis();
    }

    /**
     * "1" when attribution matched a campaign keyword, "0" otherwise or before any attribution.
     */
    public String getAttributionValue() {
        return prefs.getString("HwAttributionValue", "0");
    }

    /**
     * Uses the stored adid, falling back to the field. When both are null it sends an empty
     * adjust_id, and fetchAdjustAdid repeats the request once an id exists.
     */
    public final void requestAbTestWithAdid() {

        adjustAdid = prefs.getString("adid", adjustAdid);
        Log.i(TAG, "before-requestGBSetSegment--Adjust.getAdid: " + adjustAdid);

        if (adjustAdid != null) {

            requestGbSegment(adjustAdid);

        } else {

            requestGbSegment("");

            Log.i(TAG, "else-requestGBSetSegment--Adjust.getAdid: " + adjustAdid);

        }
    }

    /**
     * initUrl keeps the full URL for requestAgain. Offline, the call retries itself every 5 s with
     * a Handler on the calling thread's Looper until a network appears.
     */
    public final void initSdkWithUrl(String strURl) {
        initUrl = strURl;
        if (isNetworkAvailable(context)) {
            Log.i(TAG, "InitSDK: " + "network available");
            requestServerParamsSafely(initUrl);

        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Log.i(TAG, "InitSDK: " + "network not available");
                    initSdkWithUrl(strURl);
                }
            }, 5000);

        }
    }

    /**
     * Only the first call sends an AB request immediately, possibly without an id. Each call
     * checks 5 s later: a live id not yet stored is saved and triggers a new request; no id polls
     * again. Polling stops once the count passes 30, about 150 s, or once a stored id of 5+
     * characters exists.
     */
    public final void fetchAdjustAdid() {
        abRequestCount++;
        if (abRequestCount == 1) {
            Log.i(TAG, "发出ab请求");
            requestAbTestWithAdid();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 如果超过了最大重试次数，不再进行重试
                if (abRequestCount > 30) return;
                String existingAdjustId = prefs.getString("adid", "");
                String adid = Adjust.getAdid();
                //已获取到adjust id且本地尚未保存时，保存并发出AB请求
                if (adid != null && existingAdjustId.length() < 5) {
                    Log.i(TAG, "sucess--Adjust.getAdid: " + adid);
                    prefsEditor.putString("adid", adid);
                    prefsEditor.commit();
                    requestAbTestWithAdid();
                } else if (existingAdjustId.length() < 5) {
                    //没有获取到adjust id，稍后再次尝试
                    Log.i(TAG, "failed--Adjust.getAdid: " + adid);
                    fetchAdjustAdid();
                }
            }
        }, 5 * 1000);
    }

    /**
     * Uses the integer versionCode from PackageInfo. If the lookup fails, the last cached value is
     * returned, 0 before any success.
     */
    public int getVersionCode() {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getVersionCode: " + versionCode);
        return versionCode;
    }

    /**
     * Only the custom revenue event is logged here, not the standard ad_impression event. Value is
     * micros divided by one million, labelled USD.
     */
    public final void reportAdMobRevenueFirebase(AdValue adValue, String mediationNetwork) {
        if ("no".equals(firebaseEnabled)) return;
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, adValue.getValueMicros() / 1000000.0);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        params.putString("precisionType", adValue.getPrecisionType() + "");
        params.putString("adNetwork", mediationNetwork);
        firebaseAnalytics.logEvent("Ad_Impression_Revenue1", params);
    }

    /**
     * Arguments are "1"/"0" strings for the google_dma options eea, ad_personalization and
     * ad_user_data, sent to Adjust as one third-party sharing record.
     */
    public final void sendDmaConsent(String eea, String ad_personalization, String ad_user_data) {
        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        adjustThirdPartySharing.addGranularOption("google_dma", "eea", eea);
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", ad_personalization);
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", ad_user_data);
        Adjust.trackThirdPartySharing(adjustThirdPartySharing);
    }

    /**
     * Returns the current AdView even if it has not loaded yet. When none exists it starts
     * building one and returns null, so the caller has to ask again later.
     */
    public View getAdmobBannerAdView() {
        if (adView != null) {
            Log.i(TAG, "getAdmobBannerAdView: 返回banner对象");
            return adView;
        } else {
            Log.i(TAG, "getAdmobBannerAdView: 当前banner没有加载好，请稍后；正在重新加载");
            loadAdmobBanner();
        }
        return null;
    }

    /**
     * Same lookup as getVersionCode. A failed lookup returns the last cached name, null before any
     * success.
     */
    public String getVersionName() {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getVersionName: " + versionName);
        return versionName;
    }

    /**
     * Stores one listener, replacing any earlier one. Both banner networks notify it on load, and
     * the ironSource banner also on failure.
     */
    public void setBannerListener(ElbeBexBannerListener adjustBannerListener) {
        this.bannerListener = adjustBannerListener;
    }

    /**
     * Three cases: already showing does nothing; a view set GONE is made visible again; a loaded
     * view with layout params is detached from any old parent and added to the activity; otherwise
     * the banner is rebuilt through createAdmobBannerIfNeeded.
     */
    public void showAdmobBanner() {
        Log.i(TAG, "showAdmobBanner: ");
        if (admobBannerShowing) {
            Log.i(TAG, "showAdmobBanner: set banner ");
            return;
        }
        if (adView != null && adView.getVisibility() == View.GONE) {
            Log.i(TAG, "showAdmobBanner: banner is re visible");
            admobBannerShowing = true;
            adView.setVisibility(View.VISIBLE);

        } else if (adView != null && bannerLayoutParams != null && admobBannerLoaded) {
            Log.i(TAG, "showAdmobBanner: banner show");
            admobBannerShowing = true;

            if (adView.getParent() != null) {
                Log.i(TAG, "add a view: first remove before add ");
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            // addContentView lays the banner over the existing content using the bottom-centred
            // params made in loadAdmobBanner.
            activity.addContentView(adView, bannerLayoutParams);

        } else {
            Log.i(TAG, "showAdmobBanner: reload");
            admobBannerShowing = false;
            createAdmobBannerIfNeeded();
        }

    }

    /**
     * "1" selects AdMob. Both getters return null while their view is being created.
     */
    public View getBannerView() {
        if ("1".equals(bannerMaxOrAdmob)) {
            return getAdmobBannerAdView();
        }
        return getBannerAdView();
    }

    public void setInterstitialListener(ElbeBexInterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    /**
     * The live Adjust id wins. Otherwise the stored id, and if none is stored, the in-memory
     * field, which may be null.
     */
    public String getAdjustId() {

        String existingAdjustId = prefs.getString("adid", adjustAdid);
        Log.i(TAG, "HwGetAdjustID--Adjust.getAdid: " + existingAdjustId);
        String adid = Adjust.getAdid();
        return adid != null ? adid : existingAdjustId;
    }

    public void setRewardListener(ElbeBexRewardVideoListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    /**
     * Zero until requestAdmobBanner has sized an AdView. It is not set for ironSource banners.
     */
    public int getBannerHeightPx() {
        Log.i(TAG, "getBannerHeightPx: " + bannerHeightPx);
        return bannerHeightPx;
    }

    /**
     * Hiding removes the AdView from its parent instead of setting it GONE, so the next
     * showAdmobBanner re-adds it through the loaded-view branch.
     */
    public void hideAdmobBanner() {
        Log.i(TAG, "hideAdmobBanner: ");
        if (admobBannerShowing) {
            Log.i(TAG, "hideAdmobBanner: banner is showing");
            if (adView != null && adView.getVisibility() == View.VISIBLE) {
                Log.i(TAG, "hideAdmobBanner: remove banner");
                admobBannerShowing = false;
                ((ViewGroup) adView.getParent()).removeView(adView);
            } else {
                Log.i(TAG, "hideAdmobBanner: ");
            }
        } else {
            Log.i(TAG, "hideAdmobBanner: banner is already hide");
        }

    }


    /**
     * Source "ironsource_sdk", with revenue labelled USD plus ironSource's network, ad unit and
     * placement.
     */
    public final void reportAdjustRevenue(ImpressionData impressionData) {
        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("ironsource_sdk");

        adjustAdRevenue.setRevenue(impressionData.getRevenue(), "USD");
        adjustAdRevenue.setAdRevenueNetwork(impressionData.getAdNetwork());
        adjustAdRevenue.setAdRevenueUnit(impressionData.getAdUnit());
        adjustAdRevenue.setAdRevenuePlacement(impressionData.getPlacement());

        Adjust.trackAdRevenue(adjustAdRevenue);
    }

    /**
     * Every revenue row also refreshes the ironSource user id when Adjust has one. The row gets
     * the SDK version, app version code and name, and the AB pairs when AB state is "yes", for
     * example …&sdkVersion=10.2.73&appVersionCode=12&appVersionName=1.2&abTest=7-B.
     */
    public void trackLtvRevenue(String ns) {
        String adid = Adjust.getAdid();

        if (adid != null) {
            IronSource.setUserId(adid);
        }

        String abTestS = prefs.getString("abTestState", abTestState);
        String abTestP = prefs.getString("abTestParams", abTestParams);
        String abTestData = "";
        if ("yes".equalsIgnoreCase(abTestS) && (abTestP != null)) {
            abTestData = buildAbTestParams();
        }

        AdjustEvent event = new AdjustEvent(importantToken);
        String result = ns + "&sdkVersion=" + HW_ADS_LIB_VERSION + "&appVersionCode=" + getVersionCode() + "&appVersionName=" + getVersionName() + "&abTest=" + abTestData;
        event.addCallbackParameter("HwV1LTVRevenue", result);
        Adjust.trackEvent(event);
    }

    public void setTestDeviceId(String testDeviceId) {
        this.testDeviceId = testDeviceId;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Same switch as getBannerView: "1" hides AdMob, anything else hides ironSource.
     */
    public void hideBanner() {
        if ("1".equals(bannerMaxOrAdmob)) {
            hideAdmobBanner();
        } else {
            hideIronSourceBanner();
        }
    }

    /**
     * Each value is committed only when non-empty, so an empty argument keeps the earlier stored
     * value. reportPurchase reads both keys.
     */
    public void saveFbLogin(String email, String fbLoginId) {
        if (email != null && !email.isEmpty()) {
            prefsEditor.putString("fbEmail", email);
            prefsEditor.commit();
        }

        if (fbLoginId != null && !fbLoginId.isEmpty()) {
            prefsEditor.putString("fb_login_id", fbLoginId);
            prefsEditor.commit();
        }

    }

    /**
     * The money sent is the scaled amount: money "5" with ratio 0.8 gives &money=4.0. An
     * unparsable amount gives 0.0. The AB pairs are appended under the same rule as in
     * trackLtvRevenue.
     */
    public void trackPurchaseVerify(String money, String purchaseInfo, int purchaseType) {
        AdjustEvent event = new AdjustEvent(importantToken);
        double ratio = Double.valueOf(purchaseRatio);
        if (purchaseType == 1) {
            ratio = Double.valueOf(purchaseSubscribeRatio);
        }
        double value;
        // 将String类型转换为double
        try {
            value = Double.valueOf(money);

        } catch (NumberFormatException e) {
            // 当字符串不是数字类型时，catch到异常，做相关的处理
            Log.e(TAG, "不是Double类型");
            value = 0;
        }
        String verifyURL = purchaseInfo + "&money=" + ratio * value;
        String abTestS = prefs.getString("abTestState", abTestState);
        String abTestP = prefs.getString("abTestParams", abTestParams);
        String abTestData = "";
        if ("yes".equalsIgnoreCase(abTestS) && (abTestP != null)) {
            abTestData = buildAbTestParams();
        }
        event.addCallbackParameter("HwLTVPurchaseVerfy", verifyURL + "&abTest=" + abTestData);
        Adjust.trackEvent(event);
    }

    /**
     * AdMob needs no thread switch here. The ironSource path posts to the main thread when called
     * from elsewhere, since showBanner changes view visibility.
     */
    public void showBannerByMode() {
        if ("1".equals(bannerMaxOrAdmob)) {
            showAdmobBanner();
        } else {
            if ("main".equals(Thread.currentThread().getName())) {
                showBanner();
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBanner();
                    }
                });
            }
        }
    }

    /**
     * Visibility changes run on the main thread, directly when already there or posted otherwise.
     */
    public void hideIronSourceBanner() {
        Log.i(TAG, "hideBanner: ");
        if (ironSourceBanner != null) {
            if ("main".equals(Thread.currentThread().getName())) {
                ironSourceBanner.setVisibility(View.GONE);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ironSourceBanner.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * The order id must contain "GPA", anywhere in the string. With token, productId, money and
     * currency all non-empty, an unverified Adjust event goes out first, then a PurchaseVerifier
     * built from the same arguments runs on a new thread.
     */
    public final void verifyPurchase(String token, String productId, int purchaseType, String money, String currency, String orderId) {
        if (!orderId.contains("GPA")) {
            Log.e(TAG, "订单ID传的不对，应该是以GPA开头的字符串");
            return;
        }
        if (!("".equals(token) || "".equals(productId) || "".equals(purchaseType) || "".equals(money) || "".equals(currency))) {
            Log.i(TAG, "queryPurchases  secondVerify: purchaseToken:" + token + "    productId:" + productId + " purchaseType:" + purchaseType + " number:" + money + " currency:" + currency);

            String verifyParam = "productId=" + productId + "&orderId=" + orderId + "&money=" + money + "&currency=" + currency + "&purchaseType=" + purchaseType + "&purchaseToken=" + token;
            verifyParam += "&sdkVersion=" + HW_ADS_LIB_VERSION + "&appVersion=" + getVersionCode() + "&appVersionName=" + getVersionName();
            adjustPurchaseNoVerify(verifyParam);
            Runnable purchaseRunnable = new PurchaseVerifier(this, token, productId, purchaseType, orderId, money, currency);
            new Thread(purchaseRunnable).start();
        } else {
            Log.e(TAG, "请检查传的参数，是否有空的参数传递进来了，除了adjustDifferentPurchaseToken允许为空，其他的参数都不应该是空的");
        }
    }

    /**
     * The message is "version_message_code", with "error" or "errorCode" replacing an empty part:
     * a timeout with code 4001 gives "10.2.73_timeout_4001". errorType goes in a separate
     * parameter.
     */
    public void reportServiceError(String errorMessage, String errorCode, String errorType) {
        Log.i(TAG, "HwAdjustServiceError: " + serviceErrorToken);
        AdjustEvent event = new AdjustEvent(serviceErrorToken);
        String result = "";
        if (!errorMessage.isEmpty()) {
            result = HW_ADS_LIB_VERSION + "_" + errorMessage;
        } else {
            result = HW_ADS_LIB_VERSION + "_" + "error";
        }
        if (!errorCode.isEmpty()) {
            result = result + "_" + errorCode;
        } else {
            result = result + "_" + "errorCode";
        }
        Log.i(TAG, "HwAdjustServiceError: " + result);
        event.addCallbackParameter("serviceErrorMessage", result);
        event.addCallbackParameter("serviceErrorType", errorType);
        Adjust.trackEvent(event);

    }

    /**
     * Lowercases, drops underscores, then checks substrings in the order shown, so the first match
     * wins. An adapter class like "…mediation.facebook.FacebookMediationAdapter" gives "Facebook".
     * Names with no match come back lowercased without underscores.
     */
    public final String normalizeNetworkName(String mediationName) {
        // 将名称转换为小写并去除下划线

        String network = mediationName.toLowerCase().replaceAll("_", "");

        if (network.contains("pangle")) {

            return "CSJ";

        } else if (network.contains("unity")) {

            return "UnityAds";

        } else if (network.contains("google ad manager")) {

            return "Google Ad Manager";

        } else if (network.contains("admob")) {

            return "Admob";

        } else if (network.contains("adcolony")) {

            return "AdColony";

        } else if (network.contains("facebook") || network.contains("meta")) {

            return "Facebook";

        } else if (network.contains("inmobi")) {

            return "InMobi";

        } else if (network.contains("ironsource")) {

            return "IronSource";

        } else if (network.contains("vungle")) {

            return "Vungle";

        } else if (network.contains("fyber") || network.contains("dt exchange")) {

            return "Fyber";

        } else if (network.contains("tapjoy")) {

            return "Tapjoy";

        } else if (network.contains("mintegral")) {

            return "Mintegral";

        } else if (network.contains("chartboost")) {

            return "Chartboost";

        } else if (network.contains("smaato")) {

            return "Smaato";

        } else if (network.contains("applovin")) {

            return "AppLovin";

        }

        return network;

    }

    /**
     * The debugger flag is re-read from prefs. APS is registered only when its app id is longer
     * than 5 characters. ironSource then initialises with appKey. Its completion callback
     * registers listeners before loading, and creates the banner before loadApsBanner needs it.
     */
    public final void initIronSource() {


        ironSourceDebugger = prefs.getString("ironsourceDebugger", "0");

        if ("1".equals(ironSourceDebugger)) {
            IntegrationHelper.validateIntegration(activity);
        }

        String adid = Adjust.getAdid();
        if (adid != null) {
            Log.i(TAG, "Adjust.getAdid: " + Adjust.getAdid());
            IronSource.setUserId(adid);
        }

        // 初始化APS
        if (apsAppId.length() > 5) {
            AdRegistration.getInstance(apsAppId, context);
            AdRegistration.enableLogging(true);
        }

        // The listeners are registered only after init completes, so events from loads started
        // here reach them.
        IronSource.init(activity, appKey, new InitializationListener() {
            @Override
            public void onInitializationComplete() {
                Log.i(TAG, "onInitializationComplete: ");

                registerRewardListener();
                registerInterstitialCallbacks();
                initIronSourceBanner();
                registerImpressionListener();

                loadApsInterstitial();
                loadApsBanner();

            }
        });
    }

    /**
     * The event is sent only with a non-empty token. The three values are joined with underscores:
     * "c_a_x".
     */
    public void trackAeoEvent(String token, String campaign, String adgroup, String creative) {
        String result = campaign + "_" + adgroup + "_" + creative;
        if (!token.isEmpty()) {
            AdjustEvent event = new AdjustEvent(token);
            event.addCallbackParameter("HWAEO", result);
            Adjust.trackEvent(event);
        } else {
            Log.e(TAG, "请检查推广AEO事件的Token，是否为空");
        }
    }

    /**
     * Called after each successful parseServerConfig, so it fires once per configuration parse,
     * server or local.
     */
    public void trackAppOpen() {
        Log.i(TAG, "HwInitAppDayTimes: ");
        AdjustEvent event = new AdjustEvent(importantToken);
        event.addCallbackParameter("hw_open", "0");
        Adjust.trackEvent(event);
    }

    /**
     * Skipped only when firebaseEnabled is exactly "no". An unparsable amount is logged as price
     * 0, and the order id goes in the item name field.
     */
    public final void postFirebasePurchase(String productId, String orderId, String money, String currency, String purchaseType) {
        if ("no".equals(firebaseEnabled)) {
            Log.e(TAG, "这是一条温馨提示，确定不需要把数据传到firebase么？如果需要，请看SDK初始化的API，ElbeBexInterface.initSDK的第5个参数，是否支持Firebase");
            return;
        }
        double value;
        // 将String类型转换为double
        try {
            value = Double.valueOf(money);

        } catch (NumberFormatException e) {
            // 当字符串不是数字类型时，catch到异常，做相关的处理
            Log.e(TAG, "不是Double类型");
            value = 0;
        }
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, orderId);
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, value);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, purchaseType);

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);

        Log.i(TAG, "postFirebaseEvent: PURCHASE:" + money + " ITEM_ID:" + productId);
    }

    /**
     * Returns the ironSource banner if created. Otherwise it tries to create it and returns null,
     * so callers must ask again.
     */
    public View getBannerAdView() {
        if (ironSourceBanner != null) {
            Log.i(TAG, "getBannerAdView: ");
            return ironSourceBanner;

        } else {
            Log.i(TAG, "getBannerAdView: ");
            initIronSourceBanner();
        }
        return null;
    }

    public boolean isFacebookInter() {
        Log.i(TAG, "isFacebookInter: " + facebookInter);
        return facebookInter;
    }

    /**
     * Starts verification only when verifyURL contains "HwPurchase". Other callbacks are ignored.
     */
    public void onPurchaseCallback(String verifyURL, String number, String currency, String token, String productId, int purchaseType, String orderId, String userId) {
        if (verifyURL.contains("HwPurchase")) {
            //向server发起验证逻辑
            verifyPurchase(token, productId, purchaseType, number, currency, orderId);
        }
    }

    /**
     * Reads two-letter settings from the "conf" object and tokens, URLs and switches from the top
     * level. A server response without "ia" falls back to the local file and stops here. It then
     * saves everything, marks server data as cached, sends an app-open event and starts ironSource
     * once on the UI thread.
     */
    public void parseServerConfig(String strData, boolean isRequested) {
        try {

            JSONObject jsonObject = new JSONObject(strData);
            // A missing "conf" object throws straight to the catch, which retries only when the
            // data came from the server.
            JSONObject confObject = jsonObject.getJSONObject("conf");
            //插屏转视频次数
            if (confObject.has("ae")) {
                interChangeToVideoCount = confObject.getString("ae");
            }
            //插屏转视频时间间隔，单位：分
            if (confObject.has("af")) {
                interChangeToVideoIntervalTime = confObject.getString("af");
            }
            //插屏广告间隔 单位:s
            if (confObject.has("ab")) {
                interAdsInterval = confObject.getString("ab");
            }
            //安装后广告不显示时间 单位:s
            if (confObject.has("aa")) {
                noAdTime = confObject.getString("aa");
            }
            //两次广告之间的最小间隔 单位:s
            if (confObject.has("ad")) {
                hwNoAdsInterval = confObject.getString("ad");
            }
            //插屏间隔广告次数
            if (confObject.has("ac")) {
                interAdsCount = confObject.getString("ac");
            }

            //Splash广告开关
            if (confObject.has("ce")) {
                splashAdSwitch = confObject.getString("ce");
            }

            Log.i(TAG, "parseJSONWithJSONObject: " + jsonObject.toString());
            if (confObject.has("md")) {
                maxBannerId = confObject.getString("md");
                Log.i(TAG, "parseJSONWithJSONObject: createBannerAd:" + maxBannerId);
            }
            if (confObject.has("mi")) {
                purchaseTestLog = confObject.getString("mi");
            }

            if (confObject.has("ci")) {
                admobBannerId = confObject.getString("ci");
            }
            if (confObject.has("cj")) {
                bannerMaxOrAdmob = confObject.getString("cj");
            }

            // appKey is what initIronSource initialises with. The local file parse has no fallback
            // here, so a missing key keeps the current appKey.
            if (confObject.has("ia")) {
                appKey = confObject.getString("ia");
            } else {
                //服务端返回的参数缺少appKey时，改用本地配置
                if (isRequested) {
                    loadLocalServiceConfig(false);
                    return;
                }
            }


            if (confObject.has("ib")) {
                ironSourceDebugger = confObject.getString("ib");
            }
            if (confObject.has("ic")) {
                ironSourceBannerId = confObject.getString("ic");
            } else {
                Log.e(TAG, "告知对接人员，没有banner id");
            }
            if (confObject.has("id")) {
                ironSourceInterId = confObject.getString("id");
            } else {
                Log.e(TAG, "告知对接人员，没有inter id");

            }
            if (confObject.has("ie")) {
                ironSourceRewardId = confObject.getString("ie");
            } else {
                Log.e(TAG, "告知对接人员，没有reward id");
            }
            if (jsonObject.has("hwServiceErrorToken")) {
                serviceErrorToken = jsonObject.getString("hwServiceErrorToken");
            }
            if (jsonObject.has("sdk_url")) {
                sdkUrl = jsonObject.getString("sdk_url");
            }
            if (jsonObject.has("isAdjustPurchase")) {
                isAdjustPurchase = jsonObject.getString("isAdjustPurchase");
            }
            if (jsonObject.has("isSDKJudge")) {
                isSdkJudge = jsonObject.getString("isSDKJudge");
            }

            if (jsonObject.has("purchaseRatio")) {
                purchaseRatio = jsonObject.getString("purchaseRatio");
            }

            if (jsonObject.has("purchaseSubscribeRatio")) {
                purchaseSubscribeRatio = jsonObject.getString("purchaseSubscribeRatio");
            }

            if (jsonObject.has("timeInterval")) {
                timeInterval = jsonObject.getString("timeInterval");
            }

            if (confObject.has("pa")) {
                apsAppId = confObject.getString("pa");
            }
            if (confObject.has("pc")) {
                apsBannerId = confObject.getString("pc");
            }
            if (confObject.has("pd")) {
                apsInterstitialId = confObject.getString("pd");
            }
            if (confObject.has("hwCampaignName")) {
                campaignName = confObject.getString("hwCampaignName");
            }


            // These three keys are required. A missing one throws, the catch below logs it and,
            // for a server response, retries as for a failed request. Nothing parsed above reaches
            // prefs.
            appToken = jsonObject.getString("adjust_token");
            importantToken = jsonObject.getString("hwImportantToken");
            purchaseToken = jsonObject.getString("hwPurchaseToken");

            Log.e(TAG, "parseJSONWithJSONObject: adjust_token:" + appToken);
            // Store to SharedPreferences
            prefsEditor.putString("interChangeToVideoCount", interChangeToVideoCount);
            prefsEditor.putString("interChangeToVideoIntervalTime", interChangeToVideoIntervalTime);
            prefsEditor.putString("interadsinteral", interAdsInterval);
            prefsEditor.putString("noadtime", noAdTime);
            prefsEditor.putString("hwnoadsinterval", hwNoAdsInterval);
            prefsEditor.putString("interadscount", interAdsCount);
            prefsEditor.putString("maxBannerID", maxBannerId);

            //只有从服务端请求到的参数才标记为已缓存
            if (isRequested) {
                // Only server data sets this. preInit uses it to trust the cache, and requestAgain
                // uses it to pick the retry cap.
                prefsEditor.putBoolean("hasISServerParams", true);
            }

            prefsEditor.putString("appKey", appKey);
            prefsEditor.putString("ironsourceDebugger", ironSourceDebugger);
            prefsEditor.putString("ironsourceBannerID", ironSourceBannerId);
            prefsEditor.putString("ironsourceInterID", ironSourceInterId);
            prefsEditor.putString("ironsourceRewardID", ironSourceRewardId);

            prefsEditor.putString("APS_APP_ID", apsAppId);
            prefsEditor.putString("APSBannerID", apsBannerId);
            prefsEditor.putString("APSVideoInterID", apsInterstitialId);

            prefsEditor.putString("hwCampaignName", campaignName);

            prefsEditor.putString("purchaseTestLog", purchaseTestLog);

            prefsEditor.putString("splashAdSwitch", splashAdSwitch);

            prefsEditor.putString("admobBannerID", admobBannerId);
            prefsEditor.putString("isBannerMaxOrAdmob", bannerMaxOrAdmob);

            prefsEditor.putString("adjust_token", appToken);
            prefsEditor.putString("hwImportantToken", importantToken);
            prefsEditor.putString("hwPurchaseToken", purchaseToken);
            prefsEditor.putString("hwServiceErrorToken", serviceErrorToken);
            prefsEditor.putString("sdk_url", sdkUrl);
            prefsEditor.putString("isAdjustPurchase", isAdjustPurchase);

            prefsEditor.putString("purchaseRatio", purchaseRatio);
            prefsEditor.putString("purchaseSubscribeRatio", purchaseSubscribeRatio);

            prefsEditor.putString("timeInterval", timeInterval);

            prefsEditor.putString("isSDKJudge", isSdkJudge);
            prefsEditor.commit();

            this.trackAppOpen();

            // serverParamsLoaded is set inside the posted runnable, so two parses completing
            // before it runs could both post an init.
            if (!serverParamsLoaded) {
                Log.i(TAG, "before init sdk");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initIronSource();
                        serverParamsLoaded = true;
                    }
                });
            }

        } catch (Exception e) {
            // 处理请求失败的情况
            Log.i(TAG, "parseJSONWithJSONObject: error " + e.toString());
            e.printStackTrace();
            // Retries run only for server data. An error in the local file is logged, because the
            // asset check already ran in preInit.
            if (isRequested) {
                requestAgain();
            }
        }
    }


    /**
     * 尝试展示插屏广告，满足条件时改为展示激励视频
     */
    public void showInterstitialAd() {
        // The swap check runs first. When it passes, the daily swap count is saved and a rewarded
        // video is shown with interChangeToReward set. Otherwise the interstitial rules decide,
        // and ironSource is told to load only when it reports no ready ad.
        Log.i(TAG, "showHwInterAd: ");
        if (isInterChangeToReward()) {
            //插屏转视频
            interChangeToReward = true;
            ++todayWatchTimes;
            prefsEditor.putInt("todayWatchTimes", todayWatchTimes);
            prefsEditor.commit();
            showRewardAdScene("test");
        } else {
            if (isInterstitialLoaded()) {
                Log.i(TAG, "showHwInterAd: 111");

                showInterstitial();
            } else {
                // When an ad is ready but the rules block it, nothing is loaded and the ready ad
                // waits for the next call.
                if (!IronSource.isInterstitialReady()) {
                    //插屏未就绪，马上重新加载
                    loadInterstitial();
                    notifyStateChanged();
                }
            }
        }
    }

    /**
     * Falls back to the last cached name, or the empty default, if the package lookup fails.
     */
    public String getPackageName() {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageName = packInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getPackName: " + packageName);
        return packageName;
    }

    /**
     * Answers for the network selected by bannerMaxOrAdmob, the same switch used by show, hide and
     * get.
     */
    public boolean isBannerLoaded() {
        if ("1".equals(bannerMaxOrAdmob)) {
            Log.i(TAG, "isHwBannerAdLoaded: " + admobBannerLoaded);
            return admobBannerLoaded;
        } else {
            Log.i(TAG, "isBannerLoaded: " + bannerLoaded);
            if (!bannerLoaded) {
                notifyStateChanged();


            }
            return bannerLoaded;
        }
    }

    /**
     * count is today's number of impressions. Only counts 3, 5, 8, 10, 14, 18 and 20, not yet
     * fired today, are evaluated. Three impressions of 0.09 average 0.09, giving ecpm about 90,
     * which fires the count-3 event when within the first day.
     */
    public void checkAdjustEventTriggers(JSONArray array) {
        try {
            int count = array.length();  // 获取当前观看次数

            // 1. 确保该天没有记录过对应的数字
            if (isTrackedToday(count)) return;

            // 2. 检查当前的数字是否是你需要的特定数字
            if (count == 3 || count == 5 || count == 8 || count == 10 || count == 14 || count == 18 || count == 20) {

                // 3. 计算该天的平均 ecpm
                double totalEcpm = 0;
                for (int i = 0; i < array.length(); i++) {
                    totalEcpm += array.getDouble(i);
                }
                double avgEcpm = totalEcpm / array.length();
                Log.i(TAG, "checkAndTriggerAdjustEvent" + avgEcpm);
                avgEcpm = avgEcpm * 1000;
                Log.i(TAG, "checkAndTriggerAdjustEvent乘1000之后的值" + avgEcpm);

                triggerAdjustEvents(avgEcpm, count);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error processing today's stats", e);
        }
    }

    /**
     * A fixed row with revenue 0 and ad type "SP" through the normal LTV path, marking a splash
     * display.
     */
    public void trackSplashAnalytic() {
        Log.i(TAG, "HwSplashSceenAdAnalytic: ");
        trackLtvRevenue("adPlatform=" + "Admob" +
                "&adtype=" + "SP" +
                "&adSource=" + "Admob" +
                "&adRevenue=" + "0" +
                "&currentTime=" + getCurrentTime() +
                "&createID=" + randomString(6));
    }

    /**
     * With the SDK judging: each call adds one played game, and no ad is offered during the first
     * noAdTime seconds or within hwNoAdsInterval seconds of the last ad. After that an ad is
     * offered when interAdsInterval seconds have passed or interAdsCount games were played. With
     * defaults (120, 20, 35, 3), an ad 25 s ago and 3 games passes.
     */
    public boolean isInterstitialLoaded() {
        //isSDKJudge为1时按安装时长、展示间隔和游戏局数判断是否可展示插屏
        if (isSdkJudge.equals("1")) {
            Log.i(TAG, "isHwInterAdLoaded--isSDKJudge=" + isSdkJudge);
            // Every query counts as a game, so asking for readiness is itself the game counter.
            incrementPlayedGames();
            interReady = false;

            Log.i(TAG, "isHwInterAdLoaded: " + (System.currentTimeMillis() - lastShowAdTime));
            //安装后广告不显示时间 单位:s
            if (System.currentTimeMillis() - prefs.getLong("InstallTime", System.currentTimeMillis()) > Long.parseLong(noAdTime) * 1000) {
                //两次广告最小间隔 单位:s
                if (System.currentTimeMillis() - lastShowAdTime < (Long.parseLong(hwNoAdsInterval)) * 1000) {
                    Log.i(TAG, "isHwInterAdLoaded: 20");
                    //插屏广告间隔 单位:s，或插屏间隔广告次数
                } else if (System.currentTimeMillis() - lastShowAdTime >= (Long.parseLong(interAdsInterval)) * 1000
                        || (Integer.parseInt(interAdsCount) > 0 && playedGameCount >= Integer.parseInt(interAdsCount))) {
                    interReady = IronSource.isInterstitialReady();
                    Log.i(TAG, "isHwInterAdLoaded: 30" + " :" + interReady);

                    Log.i(TAG, "isHwInterAdLoaded: " + interReady);
                    if (interReady) {
                        return true;
                    } else {
                        notifyStateChanged();
                    }

                }
            }
        } else {
            Log.i(TAG, "isHwInterAdLoaded--isSDKJudge=" + isSdkJudge);
            // Without SDK rules, the answer is just ironSource readiness.
            interReady = IronSource.isInterstitialReady();
            if (interReady) {
                return true;
            } else {
                notifyStateChanged();

            }
        }
        return interReady;
    }

    /**
     * eventName is used as the Adjust event token, with no parameters attached.
     */
    public void sendAdjustEvent(String eventName) {
        Log.i(TAG, "finalSendAdjustEvent==" + eventName);
        AdjustEvent event = new AdjustEvent(eventName);
        Adjust.trackEvent(event);
    }

    public boolean isRewardAvailable() {
        return IronSource.isRewardedVideoAvailable();
    }

    /**
     * 在 Activity 恢复和暂停时通知 Adjust
     */
    public static final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            Log.i(TAG, "onActivityResumed: ");
            // Adjust's session tracking depends on these resume and pause calls, which this class
            // forwards for every activity of the app.
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            Log.i(TAG, "onActivityPaused: ");
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity,
                                                @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }

    /**
     * 打开展示插屏
     */
    public final void showInterstitial() {
        // The show is posted to the UI thread, but the game count and ad time reset immediately,
        // so they count from when the show was requested. When nothing is ready, a new load goes
        // through the APS path.
        Log.i(TAG, "showInter: ");
        if (IronSource.isInterstitialReady()) {
            Log.i(TAG, "showInter: inter is ready");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IronSource.showInterstitial();
                }
            });

            playedGameCount = 0;
            recordImpressionTime();

            notifyStateChanged();
        } else {
            Log.i(TAG, "showInter: inter is not ready reload");
            loadApsInterstitial();
            notifyStateChanged();

            notifyStateChanged();
        }
    }

    /**
     * Committed on every call, so the count survives restarts within the same day.
     */
    public final void incrementPlayedGames() {
        // 增加游戏局数计数
        playedGameCount++;
        prefsEditor.putInt("playedGameCount", playedGameCount);
        prefsEditor.commit();
    }

    /**
     * Only when the SDK judges. It needs an available rewarded video, fewer swaps today than the
     * server cap, and more than interChangeToVideoIntervalTime minutes since the last ad. With
     * "3", that means over 180000 ms.
     */
    public final boolean isInterChangeToReward() {
        if (isSdkJudge.equals("1")) {
            Log.i(TAG, "isInterChangeToReward--isSDKJudge=" + isSdkJudge);
            Log.i(TAG, "isInterChangeToReward: isHwRewardAdLoaded " + " todayWatchTimes:" + todayWatchTimes + " Integer.parseInt(interChangeToVideoCount):" + Integer.parseInt(interChangeToVideoCount) + " System.currentTimeMillis() - lastShowAdTime:" + (System.currentTimeMillis() - lastShowAdTime) + " Integer.parseInt(interChangeToVideoIntervalTime):" + Integer.parseInt(interChangeToVideoIntervalTime));
            if (isRewardAvailable() && todayWatchTimes < Integer.parseInt(interChangeToVideoCount) && System.currentTimeMillis() - lastShowAdTime > Integer.parseInt(interChangeToVideoIntervalTime) * 60 * 1000) {
                //满足插屏转视频条件
                return true;
            }
        }
        return false;
    }

    public String getAbTestParams() {
        // The prefs value, or the field when none is stored. Null when neither was ever set.
        return prefs.getString("abTestParams", abTestParams);
    }

    /**
     * The dialog is posted to the UI thread. The appcompat AlertDialog needs the activity to use
     * an AppCompat theme.
     */
    public final void showErrorDialog(String message) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("提示");
                builder.setMessage(message);
                builder.setPositiveButton("确定", null);
                builder.show();
            }
        });
    }

}
