// Stand-in for the Google Mobile Ads SDK (not served here): a FrameLayout banner whose loads fill on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public static final String ADMOB_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";

    public String adUnitId;
    public AdSize adSize;
    public AdListener adListener;
    public OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    // A destroyed view reports no more loads.
    public void destroy() {
        adListener = null;
    }

    // Null until a load has filled.
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                responseInfo = new ResponseInfo(ADMOB_ADAPTER);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
