/*
 * Drives SDK set-up through ElbeBexInterface.initSDK and ElbeBexManager.preInit: fetching the
 * server config with fallback to the local config and timed retries, storing that config and
 * reading it back, resetting daily counters, AB test parameters, consent and DMA sharing, Adjust
 * events, purchase checks and the Adjust id. Network presence is simulated by swapping the active
 * NetworkInfo on the shadow ConnectivityManager. Requests finish on another thread, so tests wait
 * with TestHost.waitFor, which idles the main looper while polling, and they count events by
 * index. setUp clears both preference stores and the static Adjust and IronSource recordings.
 */
package elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.ump.ConsentDebugSettings;
import com.hg.happydessertsSea.TestHost;
import com.hw.hwadssdk.ElbeBexInterface;
import com.ironsource.mediationsdk.IronSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Map;

/** The ad SDK's set-up jobs, through ElbeBexInterface and ElbeBexManager. */
@RunWith(RobolectricTestRunner.class)
public class ElbeBexConfigTest {
    /**
     * The conf keys map to the values asserted after a reload: ia to appKey, id to the
     * interstitial id, ie to the rewarded id, ab to interAdsInterval and cj to bannerMaxOrAdmob.
     */
    private static final String SERVER_BODY = "{\"adjust_token\":\"srv_adjust\",\"hwImportantToken\":\"srv_important\","
            + "\"hwPurchaseToken\":\"srv_purchase\",\"hwServiceErrorToken\":\"srv_error\",\"timeInterval\":\"6\","
            + "\"conf\":{\"ia\":\"srvkey\",\"ic\":\"srvBanner\",\"id\":\"srvInter\",\"ie\":\"srvReward\",\"ab\":\"50\",\"ac\":\"4\",\"cj\":\"1\"}}";

    private Activity activity;
    /**
     * Captured on the first setOnline, so a later call can restore it after setting the network to
     * null.
     */
    private NetworkInfo connected;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs().edit().clear().commit();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        Adjust.events.clear();
        Adjust.thirdPartySharings.clear();
        Adjust.sessionCallbackParameters.clear();
        Adjust.adid = null;
        IronSource.appKey = null;
        IronSource.consent = null;
    }

    @Test
    public void initSdkFallsBackToLocalConfigWhenServerUnreachableAndRetries() throws Exception {
        // The config request is built from app id 354, the country and AB test flag 0. The server
        // does not answer, so the retry path runs.
        ElbeBexManager m = initThroughInterface(true);
        String configUrl = "https://console.adconfig.example/advertise/tab_json?appid=354&country=US&hwABtest=0";
        assertEquals(configUrl, m.initUrl);
        // After the failure, values from the local config are applied, hasISServerParams stays
        // false and the daily request count is 1.
        TestHost.waitFor(() -> count("serviceErrorType") == 1);

        assertEquals("appkey01", m.appKey);
        assertEquals("interstitial01", m.ironSourceInterId);
        assertFalse(prefs().getBoolean("hasISServerParams", false));
        assertEquals(1, prefs().getInt("todayRequestTimes", 0));
        // The open event uses the local important token. The error event carries type 2001 and a
        // message that begins with the SDK version.
        AdjustEvent open = Adjust.events.get(0);
        assertEquals("tok_important", open.eventToken);
        assertEquals("0", open.callbackParameters.get("hw_open"));
        AdjustEvent error = Adjust.events.get(1);
        assertEquals("tok_service_error", error.eventToken);
        assertEquals("2001", error.callbackParameters.get("serviceErrorType"));
        assertTrue(error.callbackParameters.get("serviceErrorMessage").matches("10\\.2\\.73_.*_4001"));
        // ironSource still starts, using the key from the local config.
        TestHost.waitFor(() -> "appkey01".equals(IronSource.appKey) && m.serverParamsLoaded);

        // 15 s later the first retry asks the same address again
        ShadowLooper.idleMainLooper();
        // Moving the clock 15 s ahead runs the posted retry. It fails again, the daily count
        // reaches 2 and the address is unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        TestHost.waitFor(() -> count("serviceErrorType") == 2);
        assertEquals(2, prefs().getInt("todayRequestTimes", 0));
        assertEquals(configUrl, m.request.url().toString());
    }

    @Test
    public void initRefusesLocalConfigWhoseGbIdDiffersFromAppId() {
        setOnline(true);
        ElbeBexManager m = new ElbeBexManager();
        // App id "999" does not match the local file, so preInit throws. After idling an alert
        // appears, no config address is built and ironSource is not started.
        assertThrows(RuntimeException.class, () -> m.preInit(activity, "999", "YOUR_APP_TOKEN", "yes", 0, "no"));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hw-services文件的GBID和初始化传的GBID不符", shadowOf(dialog).getMessage().toString());
        assertEquals("", m.initUrl);
        assertNull(IronSource.appKey);
    }

    @Test
    public void serverConfigIsAppliedStoredAndReadBackOnNextLaunch() throws Exception {
        ElbeBexManager m = offlineManager("no");
        // A full body is applied and stored, ironSource starts with the server key and the open
        // event uses the server's important token.
        m.parseServerConfig(SERVER_BODY, true);
        assertTrue(prefs().getBoolean("hasISServerParams", false));
        TestHost.waitFor(() -> "srvkey".equals(IronSource.appKey) && m.serverParamsLoaded);
        assertEquals("srv_important", Adjust.events.get(0).eventToken);

        // A new manager on the same prefs marks the install as not new and reads every stored
        // server value back.
        ElbeBexManager next = offlineManager("no");
        assertEquals("0", next.isNewInstall);
        assertEquals("srvkey", next.appKey);
        assertEquals("srvInter", next.ironSourceInterId);
        assertEquals("srvReward", next.ironSourceRewardId);
        assertEquals("50", next.interAdsInterval);
        assertEquals("1", next.bannerMaxOrAdmob);
        assertEquals("6", next.timeInterval);
        assertEquals("srv_adjust", next.appToken);
        assertEquals("srv_important", next.importantToken);
        assertEquals("srv_error", next.serviceErrorToken);
    }

    @Test
    public void serverConfigWithoutAppKeyUsesLocalFileAndOneWithoutTokensIsNotStored() {
        ElbeBexManager m = offlineManager("no");
        // Without an app key, the whole local config is used: interval 35 rather than 50, and
        // nothing is flagged as server params.
        m.parseServerConfig(SERVER_BODY.replace("\"ia\":\"srvkey\",", ""), true);
        assertEquals("appkey01", m.appKey);
        assertEquals("interstitial01", m.ironSourceInterId);
        assertEquals("35", m.interAdsInterval);
        assertEquals("appkey01", prefs().getString("appKey", ""));
        assertFalse(prefs().getBoolean("hasISServerParams", false));

        // A body without the Adjust token is not stored, so the saved appKey is unchanged.
        m.parseServerConfig(SERVER_BODY.replace("\"adjust_token\":\"srv_adjust\",", ""), true);
        assertEquals("appkey01", prefs().getString("appKey", ""));
        assertFalse(prefs().getBoolean("hasISServerParams", false));
    }

    @Test
    public void newDayResetsDailyCountersAndSameDayRestoresThem() {
        // A last login two days ago makes the next launch a new day, which zeroes the three daily
        // counters in prefs and in the field.
        prefs().edit().putLong("LastLoginTime", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L)
                .putInt("playedGameCount", 5).putInt("todayWatchTimes", 2).putInt("todayRequestTimes", 3).commit();
        ElbeBexManager m = offlineManager("no");
        assertTrue(m.hwIsNewDay);
        assertEquals(0, prefs().getInt("playedGameCount", -1));
        assertEquals(0, prefs().getInt("todayWatchTimes", -1));
        assertEquals(0, prefs().getInt("todayRequestTimes", -1));
        assertEquals(0, m.todayRequestTimes);

        // The second launch falls on the same day, so the counters are read back and hwIsNewDay is
        // stored as false.
        prefs().edit().putInt("playedGameCount", 4).putInt("todayWatchTimes", 1).putInt("todayRequestTimes", 2).commit();
        ElbeBexManager later = offlineManager("no");
        assertFalse(later.hwIsNewDay);
        assertFalse(prefs().getBoolean("hwIsNewDay", true));
        assertEquals(4, later.playedGameCount);
        assertEquals(1, later.todayWatchTimes);
        assertEquals(2, later.todayRequestTimes);
        assertFalse(later.isNewDay());
    }

    @Test
    public void abTestStateAndSegmentParametersReachPurchaseEventsAndSegmentRequest() throws Exception {
        ElbeBexManager m = initThroughInterface(false);
        // Each entry becomes test_id-variant_code, joined with commas. An entry without those keys
        // leaves the earlier value unchanged.
        m.parseAbTestJson("{\"data\":[{\"test_id\":\"12\",\"variant_code\":\"B\"},{\"test_id\":\"15\",\"variant_code\":\"A\"}]}");
        assertEquals("12-B,15-A", m.buildAbTestParams());
        m.parseAbTestJson("{\"data\":[{\"group\":\"x\"}]}");
        assertEquals("12-B,15-A", m.buildAbTestParams());
        // When data is a string, it is kept verbatim as the value HwABTestValue returns, and its
        // entry becomes 7-C.
        m.parseAbTestJson("{\"data\":\"[{\\\"test_id\\\":\\\"7\\\",\\\"variant_code\\\":\\\"C\\\"}]\"}");
        assertEquals("[{\"test_id\":\"7\",\"variant_code\":\"C\"}]", ElbeBexInterface.HwABTestValue());

        // "YES" enables the state, so the purchase carries abTest=7-C. "off" stores "no" and the
        // next purchase carries an empty abTest.
        ElbeBexInterface.HwAnalyticsUserABTestState("YES");
        m.adjustPurchaseNoVerify("p=1");
        ElbeBexInterface.HwAnalyticsUserABTestState("off");
        assertEquals("no", prefs().getString("abTestState", ""));
        m.adjustPurchaseNoVerify("p=1");
        assertEquals("p=1&abTest=7-C", Adjust.events.get(0).callbackParameters.get("HwNoVerfy"));
        assertEquals("p=1&abTest=", Adjust.events.get(1).callbackParameters.get("HwNoVerfy"));

        setOnline(true);
        // The segment request includes the adjust id, is_new=1, the country, the install time and
        // feature=0. When it fails, one error event is recorded and todaySetABRequestTimes becomes
        // 1.
        m.requestGbSegment("adid123");
        assertTrue(m.requestUrl, m.requestUrl.startsWith("https://ab.adconfig.example/abtest/getConfig?app_id=354&adjust_id=adid123&platform=android"));
        assertTrue(m.requestUrl, m.requestUrl.contains("&is_new=1&country=US&installTime="));
        assertTrue(m.requestUrl, m.requestUrl.endsWith("&feature=0"));
        TestHost.waitFor(() -> count("serviceErrorType") == 1);
        assertEquals(1, prefs().getInt("todaySetABRequestTimes", 0));
        ShadowLooper.idleMainLooper();
        // The segment retry waits 3 s and then requests the same address again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestHost.waitFor(() -> count("serviceErrorType") == 2);
        assertEquals(m.requestUrl, m.serverRequest.url().toString());
    }

    @Test
    public void consentNotRequiredAllowsAdsAndSendsDmaConsentFromPurposeString() {
        ElbeBexManager m = offlineManager("no");
        ShadowLooper.idleMainLooper();
        // With consent not required, ads may be requested, no privacy options are needed, and DMA
        // reports eea 0 with both grants 1.
        assertTrue(m.consentInfo.canRequestAds());
        assertFalse(m.isPrivacyOptionsRequired());
        assertEquals(Map.of("eea", "0", "ad_personalization", "1", "ad_user_data", "1"), dma(0));

        // Purpose consents whose first purpose is 0, together with a test device id that forces
        // EEA geography, lead to IronSource consent false and DMA eea 1 with both grants 0.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_PurposeConsents", "0111").commit();
        m.setTestDeviceId("hashed-device");
        m.initConsent();
        ShadowLooper.idleMainLooper();
        assertEquals(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA, m.consentInfo.lastRequestParameters.consentDebugSettings.debugGeography);
        assertEquals(Boolean.FALSE, IronSource.consent);
        assertEquals(Map.of("eea", "1", "ad_personalization", "0", "ad_user_data", "0"), dma(1));
    }

    @Test
    public void adjustEventCallsCarryConfigTokensAndCallerData() {
        ElbeBexManager m = initThroughInterface(false);
        // Loading the local service config makes events use its tokens. The events this produces
        // are cleared before the checks.
        m.loadLocalServiceConfig(false);
        Adjust.events.clear();
        // Five calls yield three events. The empty token sends nothing, and the ta id becomes a
        // session callback parameter rather than an event.
        ElbeBexInterface.HwAnalyticsUserLamination("5", "3", "gem_pack");
        ElbeBexInterface.HwAdjustTrackWithFBValue("loginTok", "", "a@b.c");
        ElbeBexInterface.HwAnalyticsUserNew("aeoTok", "camp", "grp", "cre");
        ElbeBexInterface.HwAnalyticsUserNew("", "camp", "grp", "cre");
        ElbeBexInterface.hwAdjustAddTa_distinct_id("ta1", "");

        assertEquals(3, Adjust.events.size());
        assertEquals("tok_important", Adjust.events.get(0).eventToken);
        assertEquals("userValue=5&watchNumber=3&productId=gem_pack&adRevenue=0", Adjust.events.get(0).callbackParameters.get("HwUserLamination"));
        assertEquals("loginTok", Adjust.events.get(1).eventToken);
        assertEquals(Map.of("em", "a@b.c"), Adjust.events.get(1).partnerParameters);
        assertEquals("aeoTok", Adjust.events.get(2).eventToken);
        assertEquals("camp_grp_cre", Adjust.events.get(2).callbackParameters.get("HWAEO"));
        assertEquals(Map.of("ta_distinct_id", "ta1"), Adjust.sessionCallbackParameters);
    }

    @Test
    public void purchaseVerificationNeedsGpaOrderAndSendsOnlyTheUnverifiedEventWithoutVerifier() {
        ElbeBexManager m = initThroughInterface(false);
        m.loadLocalServiceConfig(false);
        Adjust.events.clear();
        // None of these send anything: PurchaseVerifier run directly, an order id without the GPA
        // prefix, and an event name other than HwPurchase.
        new PurchaseVerifier(m, "ptok", "gem_pack", 0, "GPA.1", "4.99", "USD").run();
        ElbeBexInterface.HwAnalyticsPurchaseSecondVerify("HwPurchase", "4.99", "USD", "ptok", "gem_pack", 0, "1234", " ");
        ElbeBexInterface.HwAnalyticsPurchaseSecondVerify("Other", "4.99", "USD", "ptok", "gem_pack", 0, "GPA.1", " ");
        assertTrue(Adjust.events.isEmpty());

        // A valid call sends one unverified event with the important token. The expected string
        // below lists the fields it carries, in order.
        ElbeBexInterface.HwAnalyticsPurchaseSecondVerify("HwPurchase", "4.99", "USD", "ptok", "gem_pack", 0, "GPA.1", " ");
        assertEquals(1, Adjust.events.size());
        assertEquals("tok_important", Adjust.events.get(0).eventToken);
        assertEquals("productId=gem_pack&orderId=GPA.1&money=4.99&currency=USD&purchaseType=0&purchaseToken=ptok"
                        + "&sdkVersion=10.2.73&appVersion=1&appVersionName=1.0.0&abTest=",
                Adjust.events.get(0).callbackParameters.get("HwNoVerfy"));
    }

    @Test
    public void adjustIdIsFetchedStoredAndUsedForSegmentWhenLiveIdIsGone() {
        ElbeBexManager m = initThroughInterface(false);
        // The id Adjust currently reports. After fetching, 5 s of idling stores it and uses it in
        // the segment request.
        String adid = Adjust.adid;
        m.fetchAdjustAdid();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(adid, prefs().getString("adid", ""));
        assertTrue(m.requestUrl, m.requestUrl.contains("&adjust_id=" + adid + "&"));
        assertEquals(adid, ElbeBexInterface.HwGetAdjustID());
        Adjust.adid = null;
        // Once the live id is gone, HwGetAdjustID falls back to the stored one.
        assertEquals(adid, ElbeBexInterface.HwGetAdjustID());
    }

    private ElbeBexManager initThroughInterface(boolean online) {
        // The singleton keeps its state between tests, so these fields are reset to let initSDK
        // run its whole set-up again.
        ElbeBexManager m = ElbeBexManager.getInstance();
        m.initialized = false;
        m.serverParamsLoaded = false;
        m.todayRequestTimes = 0;
        m.abRequestCount = 0;
        m.setAbRequestCount = 0;
        m.appKey = "";
        m.ironSourceInterId = "";
        m.abTestParams = null;
        setOnline(online);
        ElbeBexInterface.initSDK(activity, "354", "YOUR_APP_TOKEN", "com.hg.happydessertsSea", "yes", "no");
        return m;
    }

    private ElbeBexManager offlineManager(String abTestEnabled) {
        setOnline(false);
        ElbeBexManager m = new ElbeBexManager();
        // preInit runs with no active network, so no config request is made and the daily request
        // count stays 0.
        m.preInit(activity, "354", "YOUR_APP_TOKEN", "yes", 0, abTestEnabled);
        return m;
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connected == null) {
            connected = cm.getActiveNetworkInfo();
        }
        // A null active network makes the manager treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(online ? connected : null);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("HwSDK", Context.MODE_PRIVATE);
    }

    private static Map<String, String> dma(int index) {
        // Reads the google_dma granular options of the index-th third-party sharing recorded on
        // Adjust.
        return Adjust.thirdPartySharings.get(index).granularOptions.get("google_dma");
    }

    /** Events sent so far that carry the callback parameter; read by index, as the request thread may add more. */
    private static int count(String parameter) {
        int n = 0;
        // Reads by index rather than with an iterator, so events added meanwhile by the request
        // thread don't break the loop.
        for (int i = 0; i < Adjust.events.size(); i++) {
            AdjustEvent event = Adjust.events.get(i);
            if (event != null && event.callbackParameters.containsKey(parameter)) {
                n++;
            }
        }
        return n;
    }
}
