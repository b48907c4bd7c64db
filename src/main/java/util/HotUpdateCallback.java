package util;

/**
 * Answer of an HTTP request: onSuccess with the body of a 200, onFailure for an empty body or
 * another status, onError for an exception.
 */
public interface HotUpdateCallback {
    void onSuccess(String msg);
    void onFailure();
    void onError(Exception e);
}
