// Stand-in for the ironSource Ad Quality SDK (not served here): one custom mediation revenue report, built by its Builder.
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityCustomMediationRevenue {

    public final ISAdQualityMediationNetwork mediationNetwork;
    public final ISAdQualityAdType adType;
    public final String placement;
    public final double revenue;

    private ISAdQualityCustomMediationRevenue(Builder builder) {
        this.mediationNetwork = builder.mediationNetwork;
        this.adType = builder.adType;
        this.placement = builder.placement;
        this.revenue = builder.revenue;
    }

    public static class Builder {

        private ISAdQualityMediationNetwork mediationNetwork;
        private ISAdQualityAdType adType;
        private String placement;
        private double revenue;

        public Builder setMediationNetwork(ISAdQualityMediationNetwork mediationNetwork) {
            this.mediationNetwork = mediationNetwork;
            return this;
        }

        public Builder setAdType(ISAdQualityAdType adType) {
            this.adType = adType;
            return this;
        }

        public Builder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public Builder setRevenue(double revenue) {
            this.revenue = revenue;
            return this;
        }

        public ISAdQualityCustomMediationRevenue build() {
            return new ISAdQualityCustomMediationRevenue(this);
        }
    }
}
