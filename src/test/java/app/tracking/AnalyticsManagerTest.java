/*
 * Robolectric tests of how AnalyticsManager routes events to Adjust, Firebase Analytics,
 * ThinkingData and PurchaseReporter. The recording lists and ids of these classes are static, so
 * setUp clears them along with the user info before each test. Adjust and Firebase action events
 * and purchase reports need initAds first, while ThinkingData purchase events are logged without
 * it. The last test checks that AnalyticsBridge forwards events under the origin clx.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;

import app.analytics.AnalyticsBridge;

import cn.thinkingdata.analytics.TDAnalytics;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import elbebex.ElbeBexManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import purchase.PurchaseReporter;
import userinfo.UserInfoManager;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    private AnalyticsManager manager;

    @Before
    public void setUp() {
        FirebaseAnalytics.events.clear();
        FirebaseAnalytics.userId = null;
        TDAnalytics.events.clear();
        TDAnalytics.accountId = null;
        PurchaseReporter.reports.clear();
        Adjust.events.clear();
        UserInfoManager.getInstance().clear();
        // MainApplication.onCreate has called initAnalytics on the app's instance.
        manager = AnalyticsManager.getInstance();
    }

    /**
     * initAds needs an Activity, so a minimal one is built and started for each call.
     */
    private void initAds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.initAds(activity);
    }

    /** A manager that had initAnalytics but never initAds (the app's singleton may have had it). */
    private static AnalyticsManager managerWithoutAds() {
        // This is a fresh manager rather than the singleton, so the tests of behaviour before
        // initAds hold whatever order the tests run in.
        AnalyticsManager fresh = new AnalyticsManager();
        fresh.initAnalytics(RuntimeEnvironment.getApplication());
        return fresh;
    }

    /** The Adjust events with this token (the ad SDK may send others of its own). */
    private static List<AdjustEvent> adjustEvents(String token) {
        List<AdjustEvent> found = new ArrayList<>();
        // The loop iterates over a copy, so entries added to Adjust.events during the loop cannot
        // disturb it.
        for (AdjustEvent event : new ArrayList<>(Adjust.events)) {
            if (token.equals(event.eventToken)) {
                found.add(event);
            }
        }
        return found;
    }

    /**
     * Builds a trackAction payload with a fixed action of open and a label of L1.
     */
    private static String action(String token, String category) {
        return "{\"ActionToken\":\"" + token + "\",\"category\":\"" + category
                + "\",\"action\":\"open\",\"label\":\"L1\"}";
    }

    @Test
    public void trackActionAfterInitAdsSendsAdjustAndFirebaseEvents() {
        initAds();
        manager.trackAction(action("tokA", "gt_shop3"));

        List<AdjustEvent> sent = adjustEvents("tokA");
        assertEquals(1, sent.size());
        // The HWAEO parameter joins category, action and label with underscores: gt_shop3, open
        // and L1 give gt_shop3_open_L1.
        assertEquals("gt_shop3_open_L1", sent.get(0).callbackParameters.get("HWAEO"));
        assertEquals(1, FirebaseAnalytics.events.size());
        // Firebase gets one event named after the category, with the action and label as its
        // parameters.
        assertEquals("gt_shop3", FirebaseAnalytics.events.get(0).name);
        assertEquals("open", FirebaseAnalytics.events.get(0).params.getString("action"));
        assertEquals("L1", FirebaseAnalytics.events.get(0).params.getString("label"));
    }

    @Test
    public void trackActionSendsTheLoginEventOnlyForShopAndGuideCategoriesOfALoggedInUser() {
        // This sets up a logged-in user with an email. After initAds both appear in
        // ElbeBexManager's prefs as fbEmail and fb_login_id.
        UserInfoManager.getInstance().setUserInfo("u42", "Ann", "0", 1);
        UserInfoManager.getInstance().setEmail("ann@example.com");
        initAds();
        assertEquals("ann@example.com", ElbeBexManager.getInstance().prefs.getString("fbEmail", null));
        assertEquals("u42", ElbeBexManager.getInstance().prefs.getString("fb_login_id", null));

        // gt_shop3 and play_guide1 qualify for the extra login event and gt_shop2 does not, so a
        // gt_shop prefix alone is not enough.
        manager.trackAction(action("tokShop", "gt_shop3"));
        manager.trackAction(action("tokGuide", "play_guide1"));
        manager.trackAction(action("tokOther", "gt_shop2"));

        for (String token : new String[]{"tokShop", "tokGuide"}) {
            List<AdjustEvent> sent = adjustEvents(token);
            // A qualifying action sends two events with the same token, and the second carries the
            // user id and email as partner parameters.
            assertEquals(token, 2, sent.size());
            assertEquals(token, "u42", sent.get(1).partnerParameters.get("fb_login_id"));
            assertEquals(token, "ann@example.com", sent.get(1).partnerParameters.get("em"));
        }
        assertEquals(1, adjustEvents("tokOther").size());

        // With the user info cleared, the same shop category sends only the plain event.
        UserInfoManager.getInstance().clear();
        manager.trackAction(action("tokGuest", "gt_shop3"));
        assertEquals(1, adjustEvents("tokGuest").size());
    }

    @Test
    public void trackActionDropsEverythingBeforeInitAdsAndOnBadJson() {
        // Before initAds the action reaches neither Adjust nor Firebase.
        managerWithoutAds().trackAction(action("tokEarly", "gt_shop3"));
        assertEquals(0, adjustEvents("tokEarly").size());
        assertEquals(0, FirebaseAnalytics.events.size());

        initAds();
        // Truncated JSON and a payload without a label are both dropped whole, with nothing sent
        // to either service.
        manager.trackAction("{\"ActionToken\":\"tokBad\",\"category\":");
        manager.trackAction("{\"ActionToken\":\"tokNoLabel\",\"category\":\"c\",\"action\":\"a\"}");
        assertEquals(0, adjustEvents("tokBad").size());
        assertEquals(0, adjustEvents("tokNoLabel").size());
        assertEquals(0, FirebaseAnalytics.events.size());
    }

    @Test
    public void trackJsLogsTheDatasToFirebaseAndThinkingData() throws Exception {
        // Each datas entry becomes one parameter, with its name as the key and its data as the
        // value, in both Firebase and ThinkingData.
        manager.trackJs("{\"event\":\"level_up\",\"datas\":[{\"name\":\"level\",\"data\":\"3\"},"
                + "{\"name\":\"stage\",\"data\":\"2\"}]}");

        assertEquals(1, FirebaseAnalytics.events.size());
        FirebaseAnalytics.LoggedEvent logged = FirebaseAnalytics.events.get(0);
        assertEquals("level_up", logged.name);
        assertEquals("3", logged.params.getString("level"));
        assertEquals("2", logged.params.getString("stage"));
        assertEquals(1, TDAnalytics.events.size());
        assertEquals("level_up", TDAnalytics.events.get(0)[0]);
        assertEquals("3", ((JSONObject) TDAnalytics.events.get(0)[1]).getString("level"));
    }

    @Test
    public void trackJsKeepsPurchaseFromFirebaseOnlyAndLogsNothingForMalformedJson() {
        // An event named purchase is kept out of Firebase but is still logged to ThinkingData.
        manager.trackJs("{\"event\":\"purchase\",\"datas\":[{\"name\":\"price\",\"data\":\"4.99\"}]}");
        assertEquals(0, FirebaseAnalytics.events.size());
        assertEquals(1, TDAnalytics.events.size());
        assertEquals("purchase", TDAnalytics.events.get(0)[0]);

        // Malformed JSON logs nothing anywhere, so both counts stay where they were.
        manager.trackJs("{\"event\":\"level_up\",\"datas\":[");
        assertEquals(0, FirebaseAnalytics.events.size());
        assertEquals(1, TDAnalytics.events.size());
    }

    @Test
    public void trackPurchaseReportsCentsOnlyAfterInitAdsAndThinkingDataAlways() throws Exception {
        // Without initAds the purchase report is skipped, yet ThinkingData still gets the purchase
        // event with the price string as given.
        managerWithoutAds().trackPurchase("4.99", "gems_100", "USD", "Gems", "order-1", "inapp", "tok", "p1");
        assertEquals(0, PurchaseReporter.reports.size());
        assertEquals(1, TDAnalytics.events.size());
        assertEquals("purchase", TDAnalytics.events.get(0)[0]);
        assertEquals("4.99", ((JSONObject) TDAnalytics.events.get(0)[1]).getString("price"));

        initAds();
        manager.trackPurchase("4.99", "gems_100", "USD", "Gems", "order-2", "inapp", "tok", "p1");
        assertEquals(1, PurchaseReporter.reports.size());
        // The price string becomes cents: 4.99 gives 499.
        assertEquals(499, PurchaseReporter.reports.get(0).amountInCents);
        assertEquals("gems_100", PurchaseReporter.reports.get(0).productId);
        assertEquals(2, TDAnalytics.events.size());
        // The orderId and productId arguments appear as order_id and item_id in the ThinkingData
        // event.
        assertEquals("order-2", ((JSONObject) TDAnalytics.events.get(1)[1]).getString("order_id"));
        assertEquals("gems_100", ((JSONObject) TDAnalytics.events.get(1)[1]).getString("item_id"));
    }

    @Test
    public void setUserIdReachesFirebaseAndThinkingData() {
        manager.setUserId("u7");
        assertEquals("u7", FirebaseAnalytics.userId);
        assertEquals("u7", TDAnalytics.accountId);
    }

    @Test
    public void trackThirdPartyLoginSendsThreeLoginWithEmptyEmailForNull() throws Exception {
        // A null email is sent as an empty string in the ThinkingData ThreeLogin event.
        manager.trackThirdPartyLogin("Google", "g-1", null);

        assertEquals(1, TDAnalytics.events.size());
        assertEquals("ThreeLogin", TDAnalytics.events.get(0)[0]);
        JSONObject param = (JSONObject) TDAnalytics.events.get(0)[1];
        assertEquals("Google", param.getString("source"));
        assertEquals("g-1", param.getString("id"));
        assertEquals("", param.getString("email"));
    }

    @Test
    public void analyticsBridgeForwardsUnderClxWithParamsUnchanged() {
        List<Object[]> logged = new ArrayList<>();
        // The bridge wraps a logger that takes origin, name and params. logEvent passes the same
        // Bundle, or null, through under the origin clx.
        AnalyticsBridge bridge = new AnalyticsBridge(
                (origin, name, params) -> logged.add(new Object[]{origin, name, params}));
        Bundle params = new Bundle();
        params.putString("k", "v");

        bridge.logEvent("shown", params);
        bridge.logEvent("closed", null);

        assertEquals(2, logged.size());
        assertEquals("clx", logged.get(0)[0]);
        assertEquals("shown", logged.get(0)[1]);
        assertSame(params, logged.get(0)[2]);
        assertEquals("clx", logged.get(1)[0]);
        assertNull(logged.get(1)[2]);
    }
}
