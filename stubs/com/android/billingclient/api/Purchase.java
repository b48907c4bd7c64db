// Stand-in for Google Play Billing (not served here): one purchase a paid flow made.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String orderId;
    private final String purchaseToken;
    private final String productId;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String orderId, String purchaseToken, String productId, AccountIdentifiers accountIdentifiers) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.accountIdentifiers = accountIdentifiers;
    }

    /**
     * Always PURCHASED in this stub; the real Purchase can also report PENDING or
     * UNSPECIFIED_STATE, so pending purchases never occur here.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        products.add(productId);
        return products;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    @Override
    public String toString() {
        return "Purchase{orderId=" + orderId + ", productId=" + productId + ", purchaseToken=" + purchaseToken + "}";
    }
}
