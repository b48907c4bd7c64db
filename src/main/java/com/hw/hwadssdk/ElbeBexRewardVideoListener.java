/*
 * Callbacks for a rewarded video's loading, start, click, completion and closing, and for its two
 * kinds of error.
 */
package com.hw.hwadssdk;

public interface ElbeBexRewardVideoListener {
    void onRewardedVideoLoadSuccess();
    void onRewardedVideoStarted();
    void onRewardedVideoClicked();
    void onRewardedVideoCompleted();
    void onRewardedVideoClosed();
    void onRewardedVideoLoadFailure();
    void onRewardedVideoPlaybackError();
}
