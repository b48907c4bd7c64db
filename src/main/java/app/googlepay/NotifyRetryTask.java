/*
 * Runnable that NotifyCallback.onSuccess posts when the server's code is not 1; it resends the
 * purchase through notifyServer.
 */
package app.googlepay;

class NotifyRetryTask implements Runnable {
    final NotifyCallback callback;

    NotifyRetryTask(NotifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.manager.notifyServer(callback.purchaseToken, callback.googleOrderId, callback.gameUserId, callback.gameOrderId, callback.productId);
    }
}
