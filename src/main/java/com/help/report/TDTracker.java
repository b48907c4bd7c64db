/*
 * Forwards game events to the ThinkingData SDK. initThinkingDataSDK sets the SDK up with the app
 * id and server URL. The track helpers each build a properties JSONObject and send it under an
 * event name. setUserid passes the id to the SDK's login.
 */
package com.help.report;

import android.content.Context;
import android.util.Log;

import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the game's events to ThinkingData.
 */
public class TDTracker {
    private static final String TAG = TDTracker.class.getSimpleName();
    private static final String APP_ID = "YOUR_TD_APP_ID";
    private static final String SERVER_URL = "YOUR_TD_SERVER_URL";

    public static void initThinkingDataSDK(Context context) {
        TDAnalytics.init(context, APP_ID, SERVER_URL);
    }

    /**
     * The JS payload {"event":name,"datas":[{"name":key,"data":value}]} as one event.
     */
    public static void jsTrack(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONArray datas = object.optJSONArray("datas");
            JSONObject properties = new JSONObject();
            // A missing or non-array "datas" gives an event with no properties.
            for (int i = 0; datas != null && i < datas.length(); i++) {
                JSONObject data = datas.getJSONObject(i);
                // A repeated name keeps its last value, and an absent data value leaves the key
                // out. An entry without "name" throws, and the whole event is dropped.
                properties.put(data.getString("name"), data.opt("data"));
            }
            // A payload without "event" throws here, so nothing is sent.
            TDAnalytics.track(object.getString("event"), properties);
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
    }

    public static void jsonTrack(String name, JSONObject properties) {
        TDAnalytics.track(name, properties);
    }

    /**
     * GooglePayManager hands the product id second and the Google order id last.
     */
    public static void purchase(String price, String productId, String currency, String name, String orderId) {
        try {
            JSONObject properties = new JSONObject();
            // Each property is put under the SDK-side key listed here, independent of the
            // parameter order.
            properties.put("price", price);
            properties.put("order_id", orderId);
            properties.put("currency", currency);
            properties.put("name", name);
            properties.put("item_id", productId);
            TDAnalytics.track("purchase", properties);
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
    }

    public static void setUserid(String id) {
        TDAnalytics.login(id);
    }
}
