// Stand-in for the ironSource Ad Quality SDK (not served here): the ad types the code reports.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityAdType {
    INTERSTITIAL,
    REWARDED_VIDEO
}
