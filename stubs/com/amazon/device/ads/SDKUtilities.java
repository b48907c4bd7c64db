// Stand-in for the Amazon Publisher Services SDK (not served here): reads the bid info and price point of a bid answer.
package com.amazon.device.ads;

public class SDKUtilities {

    private SDKUtilities() {
    }

    public static String getBidInfo(DTBAdResponse response) {
        return response.bidInfo;
    }

    public static String getPricePoint(DTBAdResponse response) {
        return response.pricePoint;
    }
}
