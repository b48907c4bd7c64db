/*
 * Hands out one shared instance whose init starts the Facebook SDK with the activity's application
 * context, skipping the call when the SDK already reports itself initialized.
 */
package facebook;

import android.app.Activity;

import com.facebook.FacebookSdk;

public class FacebookInitializer {

    private static FacebookInitializer instance;

    public static FacebookInitializer getInstance() {
        if (instance == null) {
            synchronized (FacebookInitializer.class) {
                if (instance == null)
                    instance = new FacebookInitializer();
            }
        }
        return instance;
    }

    public void init(Activity activity) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
    }
}
