/*
 * Checks the ad layer's interstitial, rewarded and banner flows and its revenue reporting, both
 * through the static ElbeBexInterface calls and directly on an ElbeBexManager. setUp empties the
 * static recording lists on Adjust, IronSource and IronSourceAdQuality, the reward throttle
 * timestamp and the "HwSDK" preferences. configure then writes one fixed set of gating values into
 * a manager, so every test starts from the same state. Ad callbacks reach a Recorder that appends
 * one tag per callback to calls, which lets tests compare the exact callback order. Posted work
 * runs only when a test idles the Robolectric main looper.
 */
package elbebex;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.hw.hwadssdk.*;
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ElbeBexAdsTest {

    /**
     * Ordered log of listener callbacks. Tests clear it before the step they check, so load
     * callbacks fired during set-up are not counted.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * A single Recorder serves as the reward, interstitial and banner listener.
     */
    private final Recorder rec = new Recorder();
    private Activity activity;
    /**
     * A fresh manager for direct calls. Tests that go through ElbeBexInterface use startSdk
     * instead, which configures the shared instance.
     */
    private ElbeBexManager m;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These static lists and listeners persist across tests in the same JVM, so each one is
        // reset here.
        Adjust.events.clear(); Adjust.adRevenues.clear();
        IronSource.interstitialListener = null; IronSource.rewardedVideoListener = null;
        IronSource.impressionDataListeners.clear();
        IronSource.interstitialReady = IronSource.rewardedVideoAvailable = false;
        IronSourceAdQuality.sentRevenues.clear();
        // Zero puts the last throttled close far in the past, so the first reward close in a test
        // is not held by the 3 s throttle.
        ElbeBexManager.lastThrottleMillis = 0;
        // Cleared before configure, so that InstallTime, todayWatchTimes and RewardScene from an
        // earlier test cannot leak in.
        activity.getSharedPreferences("HwSDK", 0).edit().clear().commit();
        m = configure(new ElbeBexManager());
    }

    /** The state preInit and a parsed config leave: default gating values, installed 5 min ago. */
    private ElbeBexManager configure(ElbeBexManager x) {
        x.context = x.activity = activity;
        x.prefs = activity.getSharedPreferences("HwSDK", 0);
        x.prefsEditor = x.prefs.edit();
        // 300 s after install is beyond noAdTime of 120 s, so install age does not block
        // interstitials. A later check shows that 60 s does block them.
        x.prefsEditor.putLong("InstallTime", System.currentTimeMillis() - 300_000).commit();
        x.appKey = "key"; x.appCode = "1"; x.importantToken = "imp";
        x.ironSourceInterId = "inter1"; x.ironSourceBannerId = "banner1";
        x.apsAppId = x.apsBannerId = x.apsInterstitialId = "";
        x.isSdkJudge = "1";
        // Seconds: 120 after install, a hard minimum of 20 between shows, 35 after which time
        // alone allows a show. Between 20 and 35 s the played-game count must reach 3.
        x.noAdTime = "120"; x.hwNoAdsInterval = "20"; x.interAdsInterval = "35"; x.interAdsCount = "3";
        // A count of "0" turns the interstitial-to-rewarded conversion off. The interval is in
        // minutes, as the 181 s versus 170 s checks show.
        x.interChangeToVideoCount = "0"; x.interChangeToVideoIntervalTime = "3";
        x.todayWatchTimes = x.playedGameCount = 0;
        // 40 s is past the 35 s interAdsInterval, so the time rule alone lets an interstitial
        // through.
        x.lastShowAdTime = System.currentTimeMillis() - 40_000;
        x.bannerMaxOrAdmob = x.admobBannerId = "";
        x.ironSourceBanner = null; x.adView = null; x.adRequest = null;
        x.bannerLoaded = x.admobBannerLoaded = x.admobBannerShowing = false;
        x.interChangeToReward = x.rewardWatchedSuccess = false;
        x.needSendReawardCallBack = true;
        x.firebaseEnabled = x.abTestState = "no";
        x.rewardListener = rec; x.interstitialListener = rec; x.bannerListener = rec;
        return x;
    }

    /** The facade's singleton, configured and with ironSource started as after the server config. */
    private ElbeBexManager startSdk() {
        // Configures the same instance that ElbeBexInterface forwards to, as the later assertSame
        // on the banner view shows. Idling delivers the load callbacks that initIronSource posts.
        ElbeBexManager s = configure(ElbeBexManager.getInstance());
        s.initIronSource();
        ShadowLooper.idleMainLooper();
        return s;
    }

    /**
     * Epoch milliseconds that lie the given amount before now.
     */
    private long ago(long millis) { return System.currentTimeMillis() - millis; }

    /**
     * Steps back whole calendar days, then shifts by minutes. For example, (2, 1) is one minute
     * short of two days ago and (2, -1) is one minute past it, which probes the day boundaries.
     */
    private void installedDaysAgo(int days, int plusMinutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.add(Calendar.MINUTE, plusMinutes);
        m.prefsEditor.putLong("InstallTime", c.getTimeInMillis()).commit();
    }

    /** Event tokens other than the LTV event's. */
    private List<String> adjustTokens() {
        List<String> tokens = new ArrayList<>();
        // "imp" is the importantToken set in configure.
        for (AdjustEvent e : Adjust.events) if (!"imp".equals(e.eventToken)) tokens.add(e.eventToken);
        return tokens;
    }

    @Test
    public void interstitialShowsThroughFacadeAndThenWaitsForTheMinimumInterval() {
        ElbeBexManager s = startSdk();
        assertTrue(calls.contains("interLoaded"));
        calls.clear();

        // The ad is ready and 40 s have passed since the last show, so the facade reports it as
        // loadable.
        assertTrue(ElbeBexInterface.isInterLoad());
        ElbeBexInterface.showInter();
        ShadowLooper.idleMainLooper();

        // A show gives shown, then a dismissal without reward, then a reload. The show also resets
        // playedGameCount to 0, and isInterLoad turns false even though a new ad is ready.
        assertEquals(asList("interShown", "interDismissed:false", "interLoaded"), calls);
        assertEquals(0, s.playedGameCount);
        assertFalse(ElbeBexInterface.isInterLoad());
    }

    @Test
    public void interstitialGatingFollowsInstallTimeIntervalsAndGameCount() {
        IronSource.interstitialReady = true;
        // Uses the 40 s from configure, which passes the 35 s rule.
        assertTrue("35 s since the last show", m.isInterstitialLoaded());

        m.lastShowAdTime = ago(10_000);
        m.playedGameCount = 10;
        // 10 s is under hwNoAdsInterval of 20 s, so even 10 played games cannot allow a show.
        assertFalse("within hwNoAdsInterval even with games played", m.isInterstitialLoaded());

        // 25 s lies between 20 and 35 s, so the game count decides the next three checks.
        m.lastShowAdTime = ago(25_000);
        m.playedGameCount = 0;
        assertFalse("1 game of 3", m.isInterstitialLoaded());
        m.playedGameCount = 2;
        // The check adds one to playedGameCount, so 2 becomes 3, which meets interAdsCount "3".
        // With 0 it reaches only 1.
        assertTrue("the check itself counts the 3rd game", m.isInterstitialLoaded());
        m.interAdsCount = "0";
        m.playedGameCount = 10;
        assertFalse("count rule off", m.isInterstitialLoaded());

        // 60 s clears both time rules, so the next checks isolate ad readiness and install age.
        m.lastShowAdTime = ago(60_000);
        IronSource.interstitialReady = false;
        assertFalse("no ad loaded", m.isInterstitialLoaded());
        IronSource.interstitialReady = true;
        m.prefsEditor.putLong("InstallTime", ago(60_000)).commit();
        assertFalse("within noAdTime after install", m.isInterstitialLoaded());

        // With isSdkJudge "0" the manager reports the ad as loaded even though the last show was
        // just now.
        m.isSdkJudge = "0";
        m.lastShowAdTime = ago(0);
        assertTrue("the app judges itself", m.isInterstitialLoaded());
    }

    @Test
    public void interstitialTurnsIntoRewardedShowWhileTheDailyCountLasts() {
        ElbeBexManager s = startSdk();
        // Allows one conversion a day. 4 minutes is past the 3-minute conversion interval.
        s.interChangeToVideoCount = "1";
        s.lastShowAdTime = ago(4 * 60_000);
        calls.clear();

        ElbeBexInterface.showInter();
        ShadowLooper.idleMainLooper();

        // A converted show reports only an interstitial dismissal. No interstitial or reward
        // callbacks fire, the flag is cleared and the daily watch count is stored as 1.
        assertTrue(calls.contains("interDismissed:false"));
        for (String c : asList("interShown", "rewardCompleted", "rewardClosed")) assertFalse(c, calls.contains(c));
        assertFalse(s.interChangeToReward);
        assertEquals(1, s.prefs.getInt("todayWatchTimes", 0));
    }

    @Test
    public void interstitialConversionNeedsVideoCountAndIntervalInMinutes() {
        IronSource.rewardedVideoAvailable = true;
        m.interChangeToVideoCount = "1";
        // 181 s exceeds 3 × 60 = 180 s, whereas 170 s does not.
        m.lastShowAdTime = ago(181_000);
        assertTrue(m.isInterChangeToReward());

        m.lastShowAdTime = ago(170_000);
        assertFalse("3 minutes not passed", m.isInterChangeToReward());
        m.lastShowAdTime = ago(181_000);
        // One watch already equals interChangeToVideoCount "1", so the daily allowance is used up.
        m.todayWatchTimes = 1;
        assertFalse("daily count spent", m.isInterChangeToReward());
        m.todayWatchTimes = 0;
        IronSource.rewardedVideoAvailable = false;
        assertFalse("no video", m.isInterChangeToReward());
    }

    @Test
    public void rewardedVideoLoadsShowsCompletesAndClosesThroughFacade() {
        ElbeBexManager s = startSdk();
        assertTrue(calls.contains("rewardLoaded"));
        calls.clear();

        assertTrue(ElbeBexInterface.isRewardLoad());
        // The scene passed to showReward is stored in prefs as RewardScene.
        ElbeBexInterface.showReward("shop");
        ShadowLooper.idleMainLooper();

        assertEquals(asList("rewardStarted", "rewardCompleted", "rewardClosed", "rewardLoaded"), calls);
        assertEquals("shop", s.prefs.getString("RewardScene", null));
    }

    @Test
    public void rewardCloseSendsOneResultPerShowAndIsThrottledWithinThreeSeconds() {
        // Registers the listener without starting ironSource, so the test can call its callbacks
        // in any order it needs.
        m.registerRewardListener();
        LevelPlayRewardedVideoListener l = IronSource.rewardedVideoListener;
        AdInfo info = new AdInfo();

        // When the close comes before the reward, only started and closed are reported. The reward
        // that arrives later adds no callback.
        l.onAdOpened(info);
        l.onAdClosed(info);
        l.onAdRewarded(new Placement(), info);
        assertEquals("closed before the reward", asList("rewardStarted", "rewardClosed"), calls);

        calls.clear();
        // A reward within 3 s of the previous close only sets rewardWatchedSuccess. No completed
        // or closed callback follows yet.
        l.onAdOpened(info);
        l.onAdRewarded(new Placement(), info);
        assertEquals("within 3 s", asList("rewardStarted"), calls);
        assertTrue(m.rewardWatchedSuccess);

        calls.clear();
        // Moving the timestamp back 3000 ms leaves the throttle window without sleeping. Because
        // rewardWatchedSuccess is set, handleRewardClose then reports completed before closed.
        ElbeBexManager.lastThrottleMillis -= 3000;
        m.handleRewardClose();
        assertEquals(asList("rewardCompleted", "rewardClosed"), calls);

        calls.clear();
        ElbeBexManager.lastThrottleMillis -= 3000;
        // With the conversion flag set, a close is reported as an interstitial dismissal without
        // reward, and the flag is cleared.
        m.interChangeToReward = true;
        m.handleRewardClose();
        assertEquals(asList("interDismissed:false"), calls);
        assertFalse(m.interChangeToReward);

        calls.clear();
        m.interChangeToReward = true;
        // Fires right after the previous handleRewardClose, so show failures are not held by the 3
        // s throttle. A converted show reports a dismissal, while a plain reward reports closed.
        l.onAdShowFailed(new IronSourceError(509, "No ads"), info);
        assertEquals("a converted interstitial", asList("interDismissed:false"), calls);
        assertFalse(m.interChangeToReward);

        calls.clear();
        l.onAdShowFailed(new IronSourceError(509, "No ads"), info);
        assertEquals(asList("rewardClosed"), calls);
    }

    @Test
    public void ironSourceBannerLoadsShowsAndHidesThroughFacade() {
        ElbeBexManager s = startSdk();
        // initIronSource loads the ironSource banner without any further call.
        assertTrue(calls.contains("bannerLoaded"));
        assertTrue(ElbeBexInterface.isBannerLoad());

        View banner = ElbeBexInterface.getBannerAdView();
        assertSame(s.ironSourceBanner, banner);
        // The banner is attached to the content view at once but stays GONE until showBanner. Show
        // and hide take effect only after the looper is idled.
        assertSame(activity.findViewById(android.R.id.content), banner.getParent());
        assertEquals(View.GONE, banner.getVisibility());

        ElbeBexInterface.showBanner();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());
        ElbeBexInterface.hideBanner();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void admobBannerChosenByConfigLoadsShowsHidesAndTracksPaidRevenue() {
        // bannerMaxOrAdmob "1" selects the AdMob banner in place of the ironSource one.
        ElbeBexManager s = configure(ElbeBexManager.getInstance());
        s.bannerMaxOrAdmob = "1";
        s.admobBannerId = "ca-app-pub-1/2";
        // Nothing has loaded yet, so there is no banner and no view.
        assertFalse(ElbeBexInterface.isBannerLoad());
        assertNull(ElbeBexInterface.getBannerAdView());
        // Shown before the first banner has loaded: a new view, sized too, replaces it.
        s.showAdmobBanner();
        assertNotNull(((AdView) ElbeBexInterface.getBannerAdView()).adSize);
        // Idling delivers the load result, which is the only callback so far.
        ShadowLooper.idleMainLooper();

        assertEquals(asList("bannerLoaded"), calls);
        assertTrue(ElbeBexInterface.isBannerLoad());
        // Read again, because showAdmobBanner replaced the view it handed out earlier.
        AdView adView = (AdView) ElbeBexInterface.getBannerAdView();
        float density = activity.getResources().getDisplayMetrics().density;
        // 50 dp converted by screen density and rounded. For example, density 1.5 gives 75 px.
        assertEquals(Math.round(50 * density), ElbeBexInterface.getBannerHeightPx());
        ElbeBexInterface.showBanner();
        // Unlike the ironSource banner, this view is added to and removed from the content view,
        // and no idling is needed.
        assertSame(activity.findViewById(android.R.id.content), adView.getParent());
        ElbeBexInterface.hideBanner();
        assertNull(adView.getParent());

        adView.adListener.onAdImpression();
        // AdValue carries micros, so 2500 is 0.0025 and is formatted as "0.002500" in the LTV
        // string.
        adView.onPaidEventListener.onPaidEvent(new AdValue(0, "USD", 2500));
        String ltv = Adjust.events.get(0).callbackParameters.get("HwV1LTVRevenue");
        assertTrue(ltv, ltv.startsWith("adPlatform=Admob&adtype=Banner&adSource=" + AdView.ADMOB_ADAPTER + "&adRevenue=0.002500&"));
    }

    @Test
    public void impressionRevenueGoesToLtvAdjustAdRevenueAndAdQuality() {
        m.registerImpressionListener();
        ImpressionDataListener l = IronSource.impressionDataListeners.get(0);
        // Zero, so the assertion below can show that an impression updates the last show time.
        m.lastShowAdTime = 0;

        // An auction id containing "_" leads to an Adjust ad revenue record. 0.0012345678 rounds
        // to "0.001235", and prefs store that value with the ad source appended.
        l.onImpressionSuccess(new ImpressionData("a_1", "rewarded_video", "UnityAds", "i", "shop", 0.0012345678, 0.3));
        AdjustAdRevenue r = Adjust.adRevenues.get(0);
        assertEquals(asList("ironsource_sdk", 0.0012345678, "USD", "UnityAds", "rewarded_video", "shop"),
                asList(r.source, r.revenue, r.currency, r.adRevenueNetwork, r.adRevenueUnit, r.adRevenuePlacement));
        assertEquals(ISAdQualityAdType.REWARDED_VIDEO, IronSourceAdQuality.sentRevenues.get(0).adType);
        assertTrue(m.lastShowAdTime > 0);
        assertEquals("0.001235&adSource=UnityAds", m.prefs.getString("adRevenue", null));
        // The LTV event is sent with a delay, and idling 50 ms delivers it.
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        String ltv = Adjust.events.get(0).callbackParameters.get("HwV1LTVRevenue");
        assertTrue(ltv, ltv.startsWith("adPlatform=Ironsource&adtype=Reward&adSource=UnityAds&adRevenue=0.001235&"));
        assertTrue(ltv, ltv.contains("&sdkVersion=10.2.73&"));
        // With appCode "1", no eCPM or lifetime tier events fire.
        assertEquals("no tier events outside appCode 304", asList(), adjustTokens());

        l.onImpressionSuccess(new ImpressionData("a1", "interstitial", "UnityAds", "i", "p", 0.002, 0.3));
        // Of these two impressions, neither reaches Adjust ad revenue and only one more reaches
        // IronSourceAdQuality.
        l.onImpressionSuccess(new ImpressionData("a_2", "banner", "UnityAds", "i", "p", null, null));
        assertEquals("auction id without _", 1, Adjust.adRevenues.size());
        assertEquals(2, IronSourceAdQuality.sentRevenues.size());
    }

    @Test
    public void impressionsBackToBackKeepTheirOwnTypeInTheDelayedLtvReport() {
        m.registerImpressionListener();
        // Three impressions fire before any delayed report runs, yet each report keeps its own
        // type.
        for (String unit : asList("interstitial", "rewarded_video", "banner")) {
            IronSource.impressionDataListeners.get(0).onImpressionSuccess(new ImpressionData("a1", unit, "UnityAds", "i", "p", 0.001, 0.3));
        }
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        List<String> types = new ArrayList<>();
        // The second "&" field of the LTV string holds the ad type.
        for (AdjustEvent e : Adjust.events) types.add(e.callbackParameters.get("HwV1LTVRevenue").split("&")[1]);
        assertEquals(asList("adtype=Inter", "adtype=Reward", "adtype=Banner"), types);
    }

    @Test
    public void impressionsForAppCode304FireDailyEcpmAndLifetimeTierEvents() {
        // Only appCode "304" enables the daily eCPM and lifetime tier events.
        m.appCode = "304";
        m.registerImpressionListener();
        ImpressionDataListener l = IronSource.impressionDataListeners.get(0);
        // Three impressions of 0.09 each add up to a lifetime 0.27, and the daily count of 3 is
        // marked as tracked today.
        for (int i = 0; i < 3; i++) {
            l.onImpressionSuccess(new ImpressionData("a_1", "rewarded_video", "UnityAds", "i", "p", 0.09, 0.22));
        }
        assertEquals(asList("o2dmqp", "n8ajul", "fus8aq", "ry8wtk"), adjustTokens());
        assertTrue(m.isTrackedToday(3));
    }

    @Test
    public void ecpmEventsByCountAndThresholdWithEarlyCountsOnlyOnTheFirstDay() {
        // Four calls on install day yield six tokens, because counts that count only on the first
        // day still apply.
        m.triggerAdjustEvents(65, 5);
        m.triggerAdjustEvents(45, 8);
        m.triggerAdjustEvents(85, 3);
        m.triggerAdjustEvents(90, 7);
        assertEquals(asList("bqba7p", "hkoc6j", "svy34x", "ismvzd", "g6yhvz", "ry8wtk"), adjustTokens());

        Adjust.events.clear();
        // Moves install to one day and one minute back, which makes the first-day-only counts
        // stop.
        installedDaysAgo(1, -1);
        m.triggerAdjustEvents(90, 5);
        m.triggerAdjustEvents(90, 10);
        m.triggerAdjustEvents(70, 14);
        assertEquals(asList("hq6w69", "d97t47", "ooqw0m"), adjustTokens());
        // Tracking a count records today's date under a key that carries the count, here 10.
        assertEquals(ElbeBexManager.getTodayString(), m.prefs.getString("last_track_date_10", null));
    }

    @Test
    public void lifetimeRevenueTiersFireOnceEachWithinSixDays() {
        // Running totals of 0.05, 0.27, 0.53 and 0.83 give one token per tier crossed, each firing
        // once.
        m.addLifetimeRevenue(0.05);
        m.addLifetimeRevenue(0.22);
        m.addLifetimeRevenue(0.26);
        m.addLifetimeRevenue(0.3);
        assertEquals(asList("o2dmqp", "n8ajul", "fus8aq", "3zx1xs"), adjustTokens());

        Adjust.events.clear();
        // Removing the stored total starts again from zero. An install six days and one minute
        // back is outside the window, so 0.3 fires nothing.
        m.prefsEditor.remove("ad_LifetimeRevenue").commit();
        installedDaysAgo(6, -1);
        m.addLifetimeRevenue(0.3);
        assertEquals(asList(), adjustTokens());
    }

    @Test
    public void formatRevenueRoundsHalfUpToSixDecimals() {
        // Half-up at six places: 1.0E-7 drops to 0.000000, while 5.1E-7 rises to 0.000001.
        assertEquals("0.001235", m.formatRevenue(0.0012345678));
        assertEquals("0.000000", m.formatRevenue(1.0E-7));
        assertEquals("0.000001", m.formatRevenue(5.1E-7));
        assertEquals("2.500000", m.formatRevenue(2.5));
    }

    @Test
    public void normalizeNetworkNameMapsKnownNetworksAndLowercasesOthers() {
        // Known adapter names map to display names. Others are lowercased with underscores
        // dropped, as the last case shows.
        assertEquals("Admob", m.normalizeNetworkName(AdView.ADMOB_ADAPTER));
        assertEquals("Google Ad Manager", m.normalizeNetworkName("Google Ad Manager"));
        assertEquals("Facebook", m.normalizeNetworkName("Meta_Audience"));
        assertEquals("CSJ", m.normalizeNetworkName("Pangle"));
        assertEquals("Fyber", m.normalizeNetworkName("DT Exchange"));
        assertEquals("IronSource", m.normalizeNetworkName("ironSource"));
        assertEquals("liftoffmonetize", m.normalizeNetworkName("Liftoff_Monetize"));
    }

    @Test
    public void isWithinDaysCountsCalendarDaysFromInstallTime() {
        // One minute inside two days counts as within 2, one minute outside does not. A missing
        // InstallTime counts as within.
        installedDaysAgo(2, 1);
        assertTrue(m.isWithinDays(2));
        installedDaysAgo(2, -1);
        assertFalse(m.isWithinDays(2));
        assertTrue(m.isWithinDays(3));
        m.prefsEditor.remove("InstallTime").commit();
        assertTrue("no install time yet", m.isWithinDays(1));
    }

    /**
     * Each callback appends a short tag. The dismissal tag includes isRewarded, so conversions
     * show up as "interDismissed:false".
     */
    private class Recorder implements ElbeBexRewardVideoListener, ElbeBexInterstitialListener, ElbeBexBannerListener {
        public void onRewardedVideoLoadSuccess() { calls.add("rewardLoaded"); }
        public void onRewardedVideoStarted() { calls.add("rewardStarted"); }
        public void onRewardedVideoClicked() { calls.add("rewardClicked"); }
        public void onRewardedVideoCompleted() { calls.add("rewardCompleted"); }
        public void onRewardedVideoClosed() { calls.add("rewardClosed"); }
        public void onRewardedVideoLoadFailure() { calls.add("rewardLoadFailed"); }
        public void onRewardedVideoPlaybackError() { calls.add("rewardError"); }
        public void onInterstitialClicked() { calls.add("interClicked"); }
        public void onInterstitialDismissed(boolean isRewarded) { calls.add("interDismissed:" + isRewarded); }
        public void onInterstitialFailed() { calls.add("interFailed"); }
        public void onInterstitialShown() { calls.add("interShown"); }
        public void onInterstitialLoaded() { calls.add("interLoaded"); }
        public void onBannerLoadSuccess() { calls.add("bannerLoaded"); }
        public void onBannerLoadFailed() { calls.add("bannerFailed"); }
    }
}
