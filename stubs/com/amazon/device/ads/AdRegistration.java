// Stand-in for the Amazon Publisher Services SDK (not served here): keeps the app id and logging switch it is given.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {

    public static String appKey;
    public static boolean loggingEnabled;

    private static AdRegistration instance;

    private AdRegistration() {
    }

    public static AdRegistration getInstance(String key, Context context) {
        appKey = key;
        if (instance == null) {
            instance = new AdRegistration();
        }
        return instance;
    }

    public static void enableLogging(boolean enabled) {
        loggingEnabled = enabled;
    }
}
