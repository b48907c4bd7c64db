// Stand-in for the Amazon Publisher Services SDK (not served here): a bid answer, as values a test can make.
package com.amazon.device.ads;

import java.util.List;

public class DTBAdResponse {

    final String bidInfo;
    final String pricePoint;
    private final List<DTBAdSize> ads;

    public DTBAdResponse(String bidInfo, String pricePoint, List<DTBAdSize> ads) {
        this.bidInfo = bidInfo;
        this.pricePoint = pricePoint;
        this.ads = ads;
    }

    public List<DTBAdSize> getDTBAds() {
        return ads;
    }
}
