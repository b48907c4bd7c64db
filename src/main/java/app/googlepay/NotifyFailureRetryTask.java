/*
 * Runnable that NotifyCallback.onFailure posts; after the delay it resends the captured purchase
 * through notifyServer.
 */
package app.googlepay;

class NotifyFailureRetryTask implements Runnable {
    final NotifyCallback callback;

    NotifyFailureRetryTask(NotifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.manager.notifyServer(callback.purchaseToken, callback.googleOrderId, callback.gameUserId, callback.gameOrderId, callback.productId);
    }
}
