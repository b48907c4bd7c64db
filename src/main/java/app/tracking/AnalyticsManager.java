/*
 * Routes app analytics to Firebase, TDTracker and ElbeBexInterface through the one shared instance
 * from getInstance. initAnalytics builds the Firebase wrapper and starts TDTracker. initAds starts
 * the ElbeBexInterface SDK and the purchase reporter, then sets the initialized flag. trackAction
 * and the ad-SDK half of trackPurchase do nothing until that flag is set, while trackJson,
 * trackThirdPartyLogin and the TDTracker calls have no such check. Callers pass JSON strings,
 * which are parsed here, and parse failures are caught and printed rather than thrown.
 */
package app.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.help.report.TDTracker;
import com.hw.hwadssdk.ElbeBexInterface;

import purchase.PurchaseReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import userinfo.UserInfoManager;

/**
 * Sends events to Firebase, TDTracker and ElbeBexInterface. Call initAnalytics before trackJs,
 * setUserId or trackAction, because they use firebase without a null check.
 */
public class AnalyticsManager {
    private static final String TAG = AnalyticsManager.class.getSimpleName();
    private FirebaseTracker firebase;
    private AdPurchaseTracker purchaseTracker;

    /**
     * Set only as the last step of initAds and never cleared, so once it is true purchaseTracker
     * is already built.
     */
    private boolean initialized = false;

    private String appId = "354";

    private static AnalyticsManager instance = null;
    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

     private class AdPurchaseTracker{
        public AdPurchaseTracker(Activity _activity) {
            PurchaseReporter.init(_activity, "YOUR_APP_KEY", "YOUR_APP_SECRET");
        }

        /**
         * Parameters map from trackPurchase as pmount=price, pid=orderId, paid=itemId and
         * pcur=productType.
         */
        public void reportPurchase(String pmount, String pid, String paid, String pcur, String id, String coid) {
            // amount in cents
            int v = Math.round(Float.parseFloat(pmount) * 100);
            // For example, "4.99" parses to about 4.99f, times 100 rounds to 499. A non-numeric
            // price throws NumberFormatException, which trackPurchase catches. The order id fills
            // both id arguments.
            PurchaseReporter.logPurchase("USD",v, pid, pid, "",  "", "google_play", pcur);
        }

    }

    private class FirebaseTracker{

        FirebaseAnalytics analytics;
        public FirebaseTracker(Context _context) {
            this.analytics = FirebaseAnalytics.getInstance(_context);
        }

        public void setUserIdValue(String id) {
            analytics.setUserId(id);
        }

        /**
         * The category (pBtn) becomes the Firebase event name; action and label go into the
         * bundle, and pId is not sent.
         */
        public void logAction(String pId, String pBtn, String pName, String pValue) {
            Bundle bundle = new Bundle();
            bundle.putString("action", pName);
            bundle.putString("label", pValue);
            this.analytics.logEvent(pBtn, bundle);
        }

        /**
         * Expects {"event": name, "datas": [{"name": k, "data": v}, ...]}; e.g. event "level_up"
         * with one pair level/"3" logs level_up with level="3". A repeated name keeps its last
         * value, and any missing key logs nothing.
         */
        public void logJsEvent(String event) {
            try {
                JSONObject json = new JSONObject(event);
                String pName = json.getString("event");
                //Avoid sending purchase events
                if (pName.equals("purchase")) {
                    return;
                }
                JSONArray dataArray = json.getJSONArray("datas");
                Bundle bundle = new Bundle();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject eventObj = dataArray.getJSONObject(i);
                    String key = eventObj.getString("name");
                    String value = eventObj.getString("data");
                    bundle.putString(key, value);
                }
                this.analytics.logEvent(pName, bundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void initAnalytics(Context _context){
        this.firebase = new FirebaseTracker(_context);
        TDTracker.initThinkingDataSDK(_context);
    }

    /**
     * The logged-in user's value is sent only after initSDK has run.
     */
    public void initAds(Activity _context){
        ElbeBexInterface.initSDK(_context, appId, "YOUR_APP_TOKEN", "com.hg.happydessertsSea", "yes", "no");

        if (UserInfoManager.getInstance().isLoggedIn())
        {
            ElbeBexInterface.HwAnalyticsUserFBValue(UserInfoManager.getInstance().getUserId(),UserInfoManager.getInstance().getUserValue());
        }
        this.purchaseTracker = new AdPurchaseTracker(_context);
        initialized = true;
    }

    /**
     * All four keys are read before anything is sent, so a missing key sends nothing to either
     * SDK.
     */
    public void trackAction(String action) {
        if (! initialized)
            return;
        try {
            JSONObject trackAction = new JSONObject(action);
            String pId = trackAction.getString("ActionToken");
            String pBtn = trackAction.getString("category");
            String pName = trackAction.getString("action");
            String pValue = trackAction.getString("label");
            ElbeBexInterface.HwAnalyticsUserNew(pId, pBtn, pName, pValue);
            this.firebase.logAction(pId, pBtn, pName, pValue);
            if(UserInfoManager.getInstance().isLoggedIn())
            {
                // Only these two categories also trigger the extra ElbeBexInterface call, and only
                // for a logged-in user.
                if (pBtn.equals("gt_shop3")|| pBtn.equals("play_guide1"))
                {
                    ElbeBexInterface.HwAdjustTrackWithFBValue(pId, UserInfoManager.getInstance().getUserId(), UserInfoManager.getInstance().getUserValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackJs(String pInfor) {
        // Firebase parse errors are caught inside logJsEvent, so TDTracker still gets the raw
        // string, including purchase events that Firebase skips.
        this.firebase.logJsEvent(pInfor);
        TDTracker.jsTrack(pInfor);
    }

    public void trackJson(String pName, JSONObject pData) {
        TDTracker.jsonTrack(pName, pData);
    }

    /**
     * If the gated part throws, for example on a non-numeric price, the shared catch also skips
     * TDTracker.purchase.
     */
    public void trackPurchase(String price, String orderId, String currency, String name, String itemId, String productType, String pToken, String broadType) {
        try {
            if (initialized)
            {
                ElbeBexInterface.HwAnalyticsPurchaseSecondVerify("HwPurchase", price, currency,  productType, orderId, 0, itemId, " ");
                this.purchaseTracker.reportPurchase(price, orderId, itemId, productType,  pToken, broadType);

            }
            // Runs whether or not initAds has been called.
            TDTracker.purchase(price, orderId, currency,  name,  itemId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setUserId(String pId) {
        this.firebase.setUserIdValue(pId);
        TDTracker.setUserid(pId);
    }

    /**
     * A null email is sent as an empty string; a JSON error is logged at info level and nothing is
     * tracked.
     */
    public void trackThirdPartyLogin(String source, String userId, String email) {
        try {
            JSONObject param = new JSONObject();
            param.put("source", source);
            param.put("id", userId);
            param.put("email", email == null ? "" : email);
            TDTracker.jsonTrack("ThreeLogin", param);
        }catch (JSONException e){
            Log.i(TAG, e.toString());
        }
    }

}
