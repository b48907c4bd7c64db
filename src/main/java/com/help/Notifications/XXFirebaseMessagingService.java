/*
 * Wraps Firebase Messaging. getToken fetches the device token asynchronously and reports either
 * the token or a failure to the given listener. subscribeToTopic starts a topic subscription
 * without waiting for its outcome.
 */
package com.help.Notifications;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Push notifications over Firebase Messaging: the device token and topic subscriptions.
 */
public class XXFirebaseMessagingService {
    private static final String TAG = XXFirebaseMessagingService.class.getSimpleName();

    public interface XXFirebaseMessagingCallBackListener {
        void onFailure();
        void onSuccess(String token);
    }

    public static void getToken(final XXFirebaseMessagingCallBackListener listener) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A successful task with a null result also counts as a failure, so onSuccess
                // never receives null.
                if (task.isSuccessful() && task.getResult() != null) {
                    listener.onSuccess(task.getResult());
                } else {
                    Log.i(TAG, "getToken failed: " + task.getException());
                    listener.onFailure();
                }
            }
        });
    }

    public static void subscribeToTopic(String topic) {
        // The returned task is not observed, so the outcome of the subscription is not reported to
        // the caller.
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }
}
