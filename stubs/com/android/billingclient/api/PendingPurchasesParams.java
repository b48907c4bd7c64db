// Stand-in for Google Play Billing (not served here): the pending-purchases option, accepted and unused.
package com.android.billingclient.api;

public class PendingPurchasesParams {

    public static class Builder {
        Builder() {
        }

        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }

    PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
