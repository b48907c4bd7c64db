/*
 * Runnable that NotifyCallback.onError posts; after the delay it resends the same purchase through
 * notifyServer.
 */
package app.googlepay;

class NotifyErrorRetryTask implements Runnable {
    final NotifyCallback callback;

    NotifyErrorRetryTask(NotifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.manager.notifyServer(callback.purchaseToken, callback.googleOrderId, callback.gameUserId, callback.gameOrderId, callback.productId);
    }
}
