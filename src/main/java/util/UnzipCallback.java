/*
 * Two-outcome listener: onSuccess gets a path string, onError gets an exception.
 */
package util;

public interface UnzipCallback {
    void onSuccess(String path);
    void onError(Exception e);
}
