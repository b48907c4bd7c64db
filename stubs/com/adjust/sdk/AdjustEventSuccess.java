// Stand-in for the Adjust SDK (not served here): keeps what it is given, in order, for runs and tests.
package com.adjust.sdk;

public class AdjustEventSuccess {
    public String eventToken;
    public String adid;
    public String message;

    @Override
    public String toString() {
        return "eventToken:" + eventToken + " adid:" + adid + " message:" + message;
    }
}
