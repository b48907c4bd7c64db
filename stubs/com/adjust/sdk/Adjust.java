// Stand-in for the Adjust SDK (not served here): keeps what it is given, in order, for runs and tests.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Adjust {
    /** The config given to onCreate; null before start. */
    public static AdjustConfig config;
    /** Made at start; null before start. */
    public static String adid;

    public static final List<AdjustEvent> events = new ArrayList<>();
    public static final List<AdjustAdRevenue> adRevenues = new ArrayList<>();
    public static final List<AdjustThirdPartySharing> thirdPartySharings = new ArrayList<>();
    public static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();
    /** "resume" and "pause", in the order they were called. */
    public static final List<String> lifecycleCalls = new ArrayList<>();

    private Adjust() {
    }

    public static void onCreate(final AdjustConfig adjustConfig) {
        config = adjustConfig;
        adid = UUID.randomUUID().toString().replace("-", "");
        if (adjustConfig.onAttributionChangedListener != null) {
            final AdjustAttribution attribution = new AdjustAttribution();
            attribution.network = "Organic";
            attribution.campaign = "";
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adjustConfig.onAttributionChangedListener.onAttributionChanged(attribution);
                }
            });
        }
    }

    public static void trackEvent(final AdjustEvent event) {
        events.add(event);
        final AdjustConfig current = config;
        if (current != null && current.onEventTrackingSucceededListener != null) {
            final AdjustEventSuccess success = new AdjustEventSuccess();
            success.eventToken = event.eventToken;
            success.adid = adid;
            success.message = "Event tracked";
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onEventTrackingSucceededListener.onFinishedEventTrackingSucceeded(success);
                }
            });
        }
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        adRevenues.add(adRevenue);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing thirdPartySharing) {
        thirdPartySharings.add(thirdPartySharing);
    }

    public static void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
    }

    public static String getAdid() {
        return adid;
    }

    public static void onResume() {
        lifecycleCalls.add("resume");
    }

    public static void onPause() {
        lifecycleCalls.add("pause");
    }
}
