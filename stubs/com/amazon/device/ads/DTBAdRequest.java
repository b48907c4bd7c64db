// Stand-in for the Amazon Publisher Services SDK (not served here): every bid request answers no fill on the main looper.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {

    public List<DTBAdSize> sizes;
    public boolean refreshFlag;

    public DTBAdRequest() {
    }

    public void setSizes(DTBAdSize... adSizes) {
        sizes = Arrays.asList(adSizes);
    }

    public void setRefreshFlag(boolean refresh) {
        refreshFlag = refresh;
    }

    public void loadAd(final DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new AdError("No fill"));
            }
        });
    }
}
