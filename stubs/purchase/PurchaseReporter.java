// Stand-in for the purchase reporting SDK (not served here): keeps every purchase report, in order, for runs and tests.
package purchase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PurchaseReporter {
    public static Context context;
    public static String appKey;
    public static String appSecret;
    /** Every logPurchase call, in order. */
    public static final List<Report> reports = new ArrayList<>();

    public static final class Report {
        public final String currency;
        public final int amountInCents;
        public final String orderId;
        public final String productId;
        public final String receipt;
        public final String signature;
        public final String store;
        public final String productType;

        Report(String currency, int amountInCents, String orderId, String productId,
               String receipt, String signature, String store, String productType) {
            this.currency = currency;
            this.amountInCents = amountInCents;
            this.orderId = orderId;
            this.productId = productId;
            this.receipt = receipt;
            this.signature = signature;
            this.store = store;
            this.productType = productType;
        }
    }

    private PurchaseReporter() {
    }

    public static void init(Context context, String appKey, String appSecret) {
        PurchaseReporter.context = context;
        PurchaseReporter.appKey = appKey;
        PurchaseReporter.appSecret = appSecret;
    }

    public static void logPurchase(String currency, int amountInCents, String orderId, String productId,
                                   String receipt, String signature, String store, String productType) {
        reports.add(new Report(currency, amountInCents, orderId, productId, receipt, signature, store, productType));
    }
}
