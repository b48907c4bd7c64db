/*
 * Static entry points through which the app initialises the ad and analytics layer, checks for and
 * shows interstitial, rewarded and banner ads, sends tracking values and handles privacy consent.
 * Apart from printFacebookHashCode and the banner guard in showBanner, each method passes its
 * arguments straight to ElbeBexManager.getInstance() and returns its result. initSDK is the only
 * method here that gives the manager a Context and OBB names. It also logs a Base64 digest of each
 * of the app's signing certificates.
 */
package com.hw.hwadssdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import elbebex.ElbeBexManager;

import java.security.MessageDigest;

/**
 * Static facade over the ElbeBexManager singleton. Every call here forwards to it.
 */
public class ElbeBexInterface {

    public static final String SDKVersion = "10.2.73";
    /**
     * String codes kept as public constants for callers; no method here reads them.
     */
    public static final String AJHWLevel = "2";
    public static final String AJHWGuideFinish = "1";
    public static final String AJHWVideohigh = "3";
    public static final String AJHWVideolow = "4";
    public static final String AJHWPurchase = "5";
    /**
     * These are instance fields, while every method here is static; listeners reach the manager
     * through the static setters below.
     */
    public ElbeBexRewardVideoListener mElbeBexRewardVideoListener;
    public ElbeBexInterstitialListener mElbeBexInterstitialListener;
    public ElbeBexBannerListener mElbeBexBannerListener;

    /**
     * Overload without a main OBB version; it passes 0 in its place.
     */
    public static void initSDK(Context context, String appType, String appLabel, String umpKey, String mainObbName, String patchObbName) {
        initSDK(context, appType, appLabel, umpKey, mainObbName, 0, patchObbName);
    }

    /**
     * A failure while computing the digests is caught inside printFacebookHashCode, so it does not
     * reach the caller of initSDK.
     */
    public static void initSDK(Context context, String appType, String appLabel, String umpKey, String mainObbName, int mainObbVer, String patchObbName) {
        Log.i("ElbeBexInterface ", "initSDK: " + appType);
        ElbeBexManager.getInstance().preInit(context, appType, appLabel, mainObbName, mainObbVer, patchObbName);
        printFacebookHashCode(context);
    }

    @SuppressLint("PackageManagerGetSignatures")
    private static void printFacebookHashCode(Context context) {
        MessageDigest md;
        try {
            // Reads the signatures of this app's own package; each signature yields its own log
            // line.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new "SHA" (SHA-1) digest is created for each signature, so one certificate's
                // bytes never mix into the next digest.
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT appends a line break to the encoded hash.
                final String publicKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.i("facebook HashCode: ", publicKey);
            }
        } catch (Exception e) {
            Log.e("ElbeBexInterface", "printFacebookHashCode: ", e);
            e.printStackTrace();
        }
    }

    public static void showInter() {
        ElbeBexManager.getInstance().showInterstitialAd();
    }

    public static boolean isInterLoad() {
        return ElbeBexManager.getInstance().isInterstitialLoaded();
    }

    public static boolean isRewardLoad() {
        return ElbeBexManager.getInstance().isRewardAvailable();
    }

    public static boolean isBannerLoad() {
        return ElbeBexManager.getInstance().isBannerLoaded();
    }

    public static void showBanner() {
        // While no banner is loaded, showBanner does nothing instead of forwarding.
        if (ElbeBexManager.getInstance().isBannerLoaded()) {
            ElbeBexManager.getInstance().showBannerByMode();
        }
    }

    public static int getBannerHeightPx() {
        return ElbeBexManager.getInstance().getBannerHeightPx();
    }

    public static View getBannerAdView() {
        return ElbeBexManager.getInstance().getBannerView();
    }

    /**
     * ADActivity passes its placement tag here, and calls again from its load-success callback
     * when the ad was not ready at first.
     */
    public static void showReward(String rewardPlace) {
        ElbeBexManager.getInstance().showRewardAdScene(rewardPlace);
    }

    public static void hideBanner() {
        ElbeBexManager.getInstance().hideBanner();
    }

    public static void HwSplashSceenAdAnalytic() {
        ElbeBexManager.getInstance().trackSplashAnalytic();
    }

    public static void HwAdjustTrackWithFBValue(String eventToken, String FBid, String FBToken) {
        // The manager receives FBToken before FBid, the reverse of this method's parameter order.
        ElbeBexManager.getInstance().trackLoginEvent(eventToken, FBToken, FBid);
    }

    public static void HwAnalyticsPurchaseSecondVerify(String productId, String price, String currency, String orderId, String applePurchaseInfo, int quantity, String receiptNum, String secretKey) {
        ElbeBexManager.getInstance().onPurchaseCallback(productId, price, currency, orderId, applePurchaseInfo, quantity, receiptNum, secretKey);
    }

    public static void HwAnalyticsUserFBValue(String uinityPlayerID, String unityPlayerObjName) {
        // Arguments reach the manager in reverse order: unityPlayerObjName first, then
        // uinityPlayerID.
        ElbeBexManager.getInstance().saveFbLogin(unityPlayerObjName, uinityPlayerID);
    }

    public static void HwAnalyticsUserLamination(String level, String stage, String grade) {
        ElbeBexManager.getInstance().trackUserValue(level, stage, grade);
    }

    public static void hwAdjustAddTa_distinct_id(String taDistinctid, String distinctid) {
        ElbeBexManager.getInstance().setTrackingIds(taDistinctid, distinctid);
    }

    public static void HwAnalyticsUserNew(String Channel, String DeviceID, String AFUserID, String UUID) {
        ElbeBexManager.getInstance().trackAeoEvent(Channel, DeviceID, AFUserID, UUID);
    }

    public static void HwAnalyticsUserABTestState(String cHost) {
        ElbeBexManager.getInstance().setAbTestState(cHost);
    }

    public static String HwABTestValue() {
        return ElbeBexManager.getInstance().getAbTestParams();
    }

    public static String HwAttributionValue() {
        return ElbeBexManager.getInstance().getAttributionValue();
    }

    public static void UMPDebugSetting(String UMPId) {
        ElbeBexManager.getInstance().setTestDeviceId(UMPId);
    }

    /**
     * The answer comes from isPrivacyOptionsRequired, so the button state follows the manager's
     * consent status.
     */
    public static boolean isPrivacySettingsButtonEnabled() {
        return ElbeBexManager.getInstance().isPrivacyOptionsRequired();
    }

    public static void presentCMPForm() {
        ElbeBexManager.getInstance().showPrivacyOptions();
    }

    public static String HwGetAdjustID() {
        return ElbeBexManager.getInstance().getAdjustId();
    }

    public static boolean isFacebookInter() {
        return ElbeBexManager.getInstance().isFacebookInter();
    }

    /**
     * ADActivity installs its reward listener through this method in onCreate and onResume, and
     * removes it at destroy.
     */
    public static void setElbeBexRewardedVideoListener(ElbeBexRewardVideoListener listener) {
        ElbeBexManager.getInstance().setRewardListener(listener);
    }

    public static void setElbeBexInterstitialListener(ElbeBexInterstitialListener listener) {
        // Interstitial and banner listeners are set the same way as the rewarded one, with no
        // ownership check here. ADActivity's onDestroy shows how a caller avoids clearing
        // another's listener.
        ElbeBexManager.getInstance().setInterstitialListener(listener);
    }

    public static void setElbeBexBannerListener(ElbeBexBannerListener listener) {
        ElbeBexManager.getInstance().setBannerListener(listener);
    }
}
