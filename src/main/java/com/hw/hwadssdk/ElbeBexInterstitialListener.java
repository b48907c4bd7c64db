/*
 * Callbacks for an interstitial being loaded, shown, clicked, failing or dismissed, with a
 * rewarded flag on dismissal.
 */
package com.hw.hwadssdk;

public interface ElbeBexInterstitialListener {
    void onInterstitialClicked();
    void onInterstitialDismissed(boolean isRewarded);
    void onInterstitialFailed();
    void onInterstitialShown();
    void onInterstitialLoaded();
}
