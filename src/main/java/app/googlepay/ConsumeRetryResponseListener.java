/*
 * Handles the reply to a consume started by ConsumeRetryListener after a reconnect. It reads the
 * token and ids from that listener and calls the same manager methods that consumePurchase's
 * inline listener uses. A retried consume therefore ends the same way as a direct one.
 */
package app.googlepay;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

class ConsumeRetryResponseListener implements ConsumeResponseListener {
    final ConsumeRetryListener consumeRetryListener;

    ConsumeRetryResponseListener(ConsumeRetryListener listener) {
        consumeRetryListener = listener;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
        // This line logs for every reply, including a failed consume; the branch below is what
        // decides the outcome.
        Log.d(GooglePayManager.TAG, "重连google服务器成功，并消耗成功！");
        // Success runs onConsumeSuccess, which clears the stored entry; failure sends "101" and
        // reports, keeping the entry.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            consumeRetryListener.manager.onConsumeSuccess(consumeRetryListener.purchaseToken,
                    consumeRetryListener.googleOrderId, consumeRetryListener.gameUserId, consumeRetryListener.gameOrderId, consumeRetryListener.productId);
        } else {
            Log.d(GooglePayManager.TAG, "消耗失败！");
            // The failure code goes to the app's purchase callback even when the token came from a
            // replay and not from a purchase now in progress.
            consumeRetryListener.manager.purchaseCallback.onFailure("101");
            consumeRetryListener.manager.reportConsumeFail(consumeRetryListener.purchaseToken,  consumeRetryListener.googleOrderId, consumeRetryListener.gameUserId, consumeRetryListener.gameOrderId);
        }
    }
}
