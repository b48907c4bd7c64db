// Stand-in for the Amazon Publisher Services SDK (not served here): the bid request callback.
package com.amazon.device.ads;

public interface DTBAdCallback {

    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
