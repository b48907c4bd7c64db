/*
 * Base activity that runs rewarded-video ads through ElbeBexInterface and reports each stage as a
 * JSON analytics event. onCreate builds one listener and installs it, onResume installs it again,
 * and onDestroy removes it only while the manager still holds it. A subclass calls playReward with
 * a placement tag. The listener callbacks then move the startVideo, rewardLoaded and
 * rewardCompleted flags, and call onRewardFinished when a requested video closes or fails. Because
 * playReward and the callbacks share these flags, a request made before the ad finishes loading is
 * shown by the load-success callback.
 */
package com.hg.happydessertsSea.AD;

import android.os.Bundle;
import android.util.Log;

import app.tracking.AnalyticsManager;

import com.hg.happydessertsSea.BaseActivity;
import com.hg.happydessertsSea.R;
import com.hw.hwadssdk.ElbeBexInterface;
import com.hw.hwadssdk.ElbeBexRewardVideoListener;

import elbebex.ElbeBexManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ADActivity extends BaseActivity
{
    private final String logTag = ADActivity.class.getSimpleName();
    /**
     * Set only by the completion callback and cleared by playReward, so onRewardFinished sees true
     * only when the current video played to its end.
     */
    private boolean rewardCompleted = false;
    /**
     * Placement tag of the current request, attached to the click, show and show-end events; reset
     * to "-1" whenever a request ends.
     */
    private String videoTag = "-1";
    /**
     * True from playReward until the video starts, closes or fails; while true, a late load
     * success shows the video and a load failure ends the request.
     */
    private boolean startVideo = false;
    /**
     * Set on load success and cleared once a video starts, so a request event is reported only
     * while no ad is marked ready.
     */
    private boolean rewardLoaded = false;
    private ElbeBexRewardVideoListener rewardVideoListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The listener built here is the same instance that onResume reinstalls and onDestroy
        // compares against.
        registerRewardListener();
        AnalyticsManager.getInstance().initAds(this);
        if (!rewardLoaded) {
            reportRequest();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Back on top, this activity takes the reward callbacks again.
        ElbeBexInterface.setElbeBexRewardedVideoListener(rewardVideoListener);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Another ADActivity may have installed its own listener on resume; clearing only while
        // the manager still holds this one leaves that newer listener attached.
        if (ElbeBexManager.getInstance().rewardListener == rewardVideoListener) {
            ElbeBexInterface.setElbeBexRewardedVideoListener(null);
        }
    }

    /**
     * Asks the manager directly rather than reading the rewardLoaded flag.
     */
    protected boolean isRewardReady()
    {
        return ElbeBexInterface.isRewardLoad();
    }

    /**
     * The show call is made at once, and if no ad is loaded yet, startVideo lets the load-success
     * callback show it later. Example: playReward("shop") with nothing loaded reports a click and
     * a request, and a later load failure ends it with onRewardFinished(false).
     */
    protected void playReward(String tag)
    {
        rewardCompleted = false;
        videoTag = tag;
        startVideo = true;
        reportButtonClick();
        if (!rewardLoaded) {
            reportRequest();
        }
        ElbeBexInterface.showReward(videoTag);
    }

    /**
     * A JSONException only logs, so that one event is dropped; the other report methods behave the
     * same way.
     */
    private void reportButtonClick() {
        try {
            JSONObject json = new JSONObject();
            json.put("ad_type", getString(R.string.ad_type_rewardVideo));
            json.put("ad_position", videoTag);
            AnalyticsManager.getInstance().trackJson("gt_ad_button_click", json);
        } catch (JSONException e) {
            Log.i(logTag, e.toString());
        }
    }

    private void reportRequest() {
        try {
            JSONObject json = new JSONObject();
            json.put("ad_type", getString(R.string.ad_type_rewardVideo));
            AnalyticsManager.getInstance().trackJson("gt_ad_request", json);
        } catch (JSONException e) {
            Log.i(logTag, e.toString());
        }
    }

    /**
     * Called only from the two load callbacks, so each load outcome is reported once whether or
     * not a video is pending.
     */
    private void reportSend(boolean isSuccess) {
        try {
            JSONObject json = new JSONObject();
            json.put("ad_type", getString(R.string.ad_type_rewardVideo));
            json.put("ad_code", isSuccess ? "2000" : "3000");
            AnalyticsManager.getInstance().trackJson("gt_ad_send", json);
        } catch (JSONException e) {
            Log.i(logTag, e.toString());
        }
    }

    private void reportShow() {
        try {
            JSONObject json = new JSONObject();
            json.put("ad_type", getString(R.string.ad_type_rewardVideo));
            json.put("ad_position", videoTag);
            AnalyticsManager.getInstance().trackJson("gt_ad_show", json);
        } catch (JSONException e) {
            Log.i(logTag, e.toString());
        }
    }

    private void reportShowEnd() {
        try {
            JSONObject json = new JSONObject();
            json.put("ad_type", getString(R.string.ad_type_rewardVideo));
            json.put("ad_position", videoTag);
            AnalyticsManager.getInstance().trackJson("gt_ad_show_end", json);
        } catch (JSONException e) {
            Log.i(logTag, e.toString());
        }
    }

    /**
     * Empty hook for subclasses, called once a requested video closes, fails to load or fails
     * to play.
     */
    public void onRewardFinished(boolean isEarnedReward)
    {
    }

    private void registerRewardListener()
    {
        rewardVideoListener = new ElbeBexRewardVideoListener()
        {
            @Override
            public void onRewardedVideoLoadSuccess()
            {
                Log.i(logTag, "onRewardedVideoLoadSuccess startVideo = " + startVideo + " videoTag = " + videoTag);
                rewardLoaded = true;
                reportSend(true);
                // A request made by playReward before loading finished is played now.
                if (startVideo) {
                    ElbeBexInterface.showReward(videoTag);
                }
            }

            @Override
            public void onRewardedVideoStarted()
            {
                Log.i(logTag, "onRewardedVideoStarted startVideo = " + startVideo + " videoTag = " + videoTag);
                // The loaded ad is used up, so the next playReward reports a fresh request.
                startVideo = false;
                rewardLoaded = false;
                reportShow();
            }

            @Override
            public void onRewardedVideoClicked()
            {
                Log.i(logTag, "onRewardedVideoClicked");
            }

            @Override
            public void onRewardedVideoCompleted()
            {
                Log.i(logTag, "onRewardedVideoCompleted");
                rewardCompleted = true;
            }

            @Override
            public void onRewardedVideoClosed()
            {
                Log.i(logTag, "onRewardedVideoClosed startVideo = " + startVideo + " videoTag = " + videoTag);
                // Reported before videoTag is reset, since reportShowEnd reads the tag.
                reportShowEnd();
                startVideo = false;
                videoTag = "-1";
                // rewardCompleted tells the subclass whether the completion callback came before
                // the close.
                onRewardFinished(rewardCompleted);
            }

            @Override
            public void onRewardedVideoLoadFailure()
            {
                Log.i(logTag, "onRewardedVideoLoadFailure startVideo = " + startVideo + " videoTag = " + videoTag);
                // A load failure with no pending request is only reported. A pending one is ended
                // with rewardCompleted, which playReward reset to false.
                if (startVideo) {
                    startVideo = false;
                    videoTag = "-1";
                    onRewardFinished(rewardCompleted);
                }
                reportSend(false);
            }

            @Override
            public void onRewardedVideoPlaybackError()
            {
                Log.i(logTag, "onRewardedVideoPlaybackError");
                // Unlike a load failure, a playback error sends no analytics event.
                if (startVideo) {
                    startVideo = false;
                    videoTag = "-1";
                    onRewardFinished(rewardCompleted);
                }
            }
        };
        ElbeBexInterface.setElbeBexRewardedVideoListener(rewardVideoListener);
    }
}
