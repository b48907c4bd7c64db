/*
 * Reconnects the billing client and then consumes one purchase token it holds. consumePurchase
 * creates it, with the token and four ids, when the client is not ready and passes it to
 * startConnection. When setup finishes, it starts consumeAsync on the manager's shared
 * billingClient. It hands itself to ConsumeRetryResponseListener, which reads the manager and ids
 * back from these fields to finish or report the consume.
 */
package app.googlepay;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;

class ConsumeRetryListener implements BillingClientStateListener {
    /**
     * Kept package-visible so ConsumeRetryResponseListener can pass these values on to
     * onConsumeSuccess or reportConsumeFail.
     */
    final GooglePayManager manager;
    final String purchaseToken;
    final String googleOrderId;
    final String gameUserId;
    final String gameOrderId;
    final String productId;

    ConsumeRetryListener(GooglePayManager manager, String purchaseToken, String googleOrderId, String gameUserId, String gameOrderId, String productId) {
        this.manager = manager;
        this.purchaseToken = purchaseToken;
        this.googleOrderId = googleOrderId;
        this.gameUserId = gameUserId;
        this.gameOrderId = gameOrderId;
        this.productId = productId;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // A null result does nothing: nothing is consumed and nothing is logged.
        if(billingResult!=null) {
            // Consumes only when setup returns OK. Any other result leaves the token stored for
            // the next replay.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                ConsumeParams params = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
                manager.billingClient.consumeAsync(params, new ConsumeRetryResponseListener(this));
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A lost connection is only logged. The entry stays in the stored consume list, and
        // setUserIdAndRetry consumes it again on a later run.
        Log.d(GooglePayManager.TAG, "重连google服务器失败，消耗商品时");
    }
}
