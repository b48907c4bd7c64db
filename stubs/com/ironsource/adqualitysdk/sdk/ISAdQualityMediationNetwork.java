// Stand-in for the ironSource Ad Quality SDK (not served here): the mediation network the code reports.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityMediationNetwork {
    SELF_MEDIATED
}
