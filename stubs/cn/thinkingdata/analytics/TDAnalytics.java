// Stand-in for the ThinkingData analytics SDK (not served here): keeps what it is given, in order, for runs and tests.
package cn.thinkingdata.analytics;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TDAnalytics {
    public static String appId;
    public static String serverUrl;
    public static String accountId;
    /** Tracked events, in order: the name and its properties. */
    public static final List<Object[]> events = new ArrayList<>();

    public static void init(Context context, String appId, String serverUrl) {
        TDAnalytics.appId = appId;
        TDAnalytics.serverUrl = serverUrl;
    }

    public static void track(String eventName, JSONObject properties) {
        events.add(new Object[]{eventName, properties});
    }

    public static void login(String accountId) {
        TDAnalytics.accountId = accountId;
    }
}
