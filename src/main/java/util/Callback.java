/*
 * Listener with two outcomes, success and failure, neither carrying any data.
 */
package util;

public interface Callback {
    void onSuccess();
    void onFailure();
}
