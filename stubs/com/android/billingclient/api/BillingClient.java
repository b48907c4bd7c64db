// Stand-in for Google Play Billing (not served here): a client over a static catalogue; flows end unpaid unless a test switches it to paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Products a query can find, by product id. Empty until a run or test adds some. */
    private static final Map<String, ProductDetails> CATALOGUE = new LinkedHashMap<>();
    /** Purchases made while paid and not yet consumed, in order. */
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static final Random RANDOM = new Random();
    /** Only a test in this package may set it: when true, a purchase flow is paid. */
    static boolean paid;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static void addProduct(ProductDetails productDetails) {
        CATALOGUE.put(productDetails.getProductId(), productDetails);
    }

    /** Empties the catalogue and the owned purchases, and makes flows unpaid again. */
    public static void reset() {
        CATALOGUE.clear();
        OWNED.clear();
        paid = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            ProductDetails details = CATALOGUE.get(product.getProductId());
            if (details != null) {
                found.add(details);
            }
        }
        post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> owned = new ArrayList<>(OWNED);
        post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        } else {
            ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
            String orderId = String.format(Locale.US, "GPA.%019d", RANDOM.nextLong() & Long.MAX_VALUE);
            final Purchase purchase = new Purchase(orderId, UUID.randomUUID().toString(), details.getProductId(),
                    new AccountIdentifiers(params.getObfuscatedAccountId(), params.getObfuscatedProfileId()));
            OWNED.add(purchase);
            final List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
        }
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        Purchase owned = null;
        for (Purchase purchase : OWNED) {
            if (purchase.getPurchaseToken().equals(token)) {
                owned = purchase;
                break;
            }
        }
        final int code;
        if (owned != null) {
            OWNED.remove(owned);
            code = BillingResponseCode.OK;
        } else {
            code = BillingResponseCode.ITEM_NOT_OWNED;
        }
        post(() -> responseListener.onConsumeResponse(result(code), token));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
