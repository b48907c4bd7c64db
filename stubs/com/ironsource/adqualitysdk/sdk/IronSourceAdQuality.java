// Stand-in for the ironSource Ad Quality SDK (not served here): keeps the revenue reports it is given, in order.
package com.ironsource.adqualitysdk.sdk;

import java.util.ArrayList;
import java.util.List;

public class IronSourceAdQuality {

    public static final List<ISAdQualityCustomMediationRevenue> sentRevenues = new ArrayList<>();

    private static final IronSourceAdQuality INSTANCE = new IronSourceAdQuality();

    private IronSourceAdQuality() {
    }

    public static IronSourceAdQuality getInstance() {
        return INSTANCE;
    }

    public void sendCustomMediationRevenue(ISAdQualityCustomMediationRevenue revenue) {
        sentRevenues.add(revenue);
    }
}
