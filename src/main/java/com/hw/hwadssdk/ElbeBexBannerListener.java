/*
 * Two callbacks that report whether a banner load succeeded or failed.
 */
package com.hw.hwadssdk;

public interface ElbeBexBannerListener {
    void onBannerLoadSuccess();
    void onBannerLoadFailed();
}
