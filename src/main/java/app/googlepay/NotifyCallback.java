/*
 * Receives the server's reply to one notifyServer post and keeps the ids needed to resend or
 * consume that purchase. An error, a failure or a non-accepting reply logs an analytics event and
 * schedules the matching retry task after 60000 ms. Each task calls notifyServer again with the
 * same ids, and it gets a fresh NotifyCallback, so the retries have no cap. When the reply's code
 * is 1, the purchase moves from the post stage to the consume stage in storage and is consumed.
 */
package app.googlepay;

import android.os.Handler;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import util.AppUtil;
import util.HotUpdateCallback;
import app.tracking.AnalyticsManager;

class NotifyCallback implements HotUpdateCallback {
    final GooglePayManager manager;
    final String purchaseToken;
    final String googleOrderId;
    final String gameOrderId;
    final String gameUserId;
    final String productId;

    /**
     * The parameter order has gameOrderId before gameUserId, unlike notifyServer.
     */
    NotifyCallback(GooglePayManager manager, String purchaseToken, String googleOrderId, String gameOrderId, String gameUserId, String productId) {
        this.manager = manager;
        this.purchaseToken = purchaseToken;

        this.googleOrderId = googleOrderId;
        this.gameOrderId = gameOrderId;
        this.gameUserId = gameUserId;
        this.productId = productId;
    }

    @Override
    public void onError(Exception e) {
        Log.d(GooglePayManager.TAG, "上传服务器错误:" + e.toString());
        try {
            JSONObject info = new JSONObject();

            info.put("purchaseToken", purchaseToken);
            info.put("googleOrderId", googleOrderId);
            info.put("gameuserId", gameUserId);
            info.put("gameorderId", gameOrderId);
            info.put("productid", productId);
            info.put("packageName", AppUtil.getPackageName(manager.activity));
            AnalyticsManager.getInstance().trackJson("payNotifyError", info);

        } catch (JSONException e1) {
            Log.i(GooglePayManager.TAG, e1.toString());
        }
        // 60秒后重试
        new Handler().postDelayed(new NotifyErrorRetryTask(this), 60000);

    }

    @Override
    public void onFailure() {
        Log.d(GooglePayManager.TAG, "上传服务器失败");
        try {
            JSONObject info = new JSONObject();
            info.put("purchaseToken", purchaseToken);
            info.put("googleOrderId", googleOrderId);
            info.put("gameuserId", gameUserId);
            info.put("gameorderId", gameOrderId);
            info.put("productid", productId);
            info.put("packageName", AppUtil.getPackageName(manager.activity));
            AnalyticsManager.getInstance().trackJson("payNotifyFailure", info);
        } catch (JSONException e) {
            Log.i(GooglePayManager.TAG, e.toString());
        }
        // 60秒后重试
        new Handler().postDelayed(new NotifyFailureRetryTask(this), 60000);
    }

    @Override
    public void onSuccess(String s) {
        Log.d(GooglePayManager.TAG, "上传服务器成功：" + s);
        try {
            JSONObject result = new JSONObject(s);
            // optInt returns 0 when "code" is missing, so such a reply counts as not accepted and
            // is retried.
            int code = result.optInt("code");
            if (code == 1) {
                // The flag is set first so that any later notifyServer for this token consumes
                // without posting. The entry then moves from the purchase list to the consume
                // list, which keeps the consume pending across restarts until onConsumeSuccess
                // clears it.
                AppUtil.putBoolean(manager.activity,"pay_" + purchaseToken,true);
                manager.removePurchase(purchaseToken);
                manager.addConsumePurchase(googleOrderId, purchaseToken, gameOrderId, gameUserId, productId);
                manager.consumePurchase(purchaseToken, googleOrderId, gameUserId, gameOrderId, productId);
            } else {
                // 60秒后重试
                new Handler().postDelayed(new NotifyRetryTask(this), 60000);
            }

            // The success event is sent for both accepted and non-accepted replies and carries the
            // raw reply text.
            try {
                JSONObject info = new JSONObject();

                info.put("purchaseToken", purchaseToken);
                info.put("googleOrderId", googleOrderId);
                info.put("gameuserId", gameUserId);
                info.put("gameorderId", gameOrderId);
                info.put("productid", productId);
                info.put("packageName", AppUtil.getPackageName(manager.activity));
                info.put("result", s);
                AnalyticsManager.getInstance().trackJson("payNotifySuccess", info);

            } catch (JSONException e) {
                Log.i(GooglePayManager.TAG, e.toString());
            }

        } catch (JSONException e) {
            // A reply that is not JSON ends here with no retry scheduled. The entry stays in the
            // purchase list until setUserIdAndRetry resends it.
            e.printStackTrace();
        }
    }
}
