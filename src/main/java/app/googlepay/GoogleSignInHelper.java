/*
 * Drives Google sign-in for an attached activity and saves the resulting account in the user-info
 * store. Callers call attach with the activity and callback first, then signIn. An account that is
 * already signed in is handled at once; otherwise the sign-in screen opens and its result must be
 * passed back through onActivityResult. Both paths end in handleAccount, which stores the id,
 * name, photo and email, records the login with analytics and reports success. A failed result
 * reports the exception text through onError.
 */
package app.googlepay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import app.tracking.AnalyticsManager;
import userinfo.UserInfoManager;

public class GoogleSignInHelper {

    public interface SignInCallback {
        void onSuccess();
        void onError(String err);
    }

    private static GoogleSignInHelper instance;
    private Activity activity;
    /**
     * onActivityResult treats a result as a sign-in result only when it comes back with this same
     * request code.
     */
    private int requestCode = 112;
    private SignInCallback callback;

    public static GoogleSignInHelper getInstance() {
        if (instance == null) {
            synchronized (GoogleSignInHelper.class) {
                if (instance == null)
                    instance = new GoogleSignInHelper();
            }
        }
        return instance;
    }

    private void handleSignInTask(@NonNull Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            handleAccount(account);
        } catch (ApiException e) {
            e.printStackTrace();
            callback.onError(e.toString());
        }
    }

    private void handleAccount(GoogleSignInAccount account) {
        Uri photoUrl = account.getPhotoUrl();
        // An account without a profile photo is stored with the photo value "0" instead of null.
        String photoID = photoUrl != null ? photoUrl.toString() : "0";
        UserInfoManager.getInstance().setUserInfo(
                account.getId(), account.getDisplayName(), photoID, 0);

        // track third party login
        AnalyticsManager.getInstance().trackThirdPartyLogin("Google", account.getId(), account.getEmail());
        // save email
        UserInfoManager.getInstance().setEmail(account.getEmail());

        if (callback != null)
            callback.onSuccess();
    }

    public void attach(Activity activity, SignInCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void signIn() {
        // Reusing an existing signed-in account skips the sign-in screen, so the callback runs
        // synchronously inside signIn.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            handleAccount(account);
        } else {
            // Requesting email here lets handleAccount read the email for analytics and storage.
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            GoogleSignInClient client = GoogleSignIn.getClient(activity, googleSignInOptions);
            Intent intent = client.getSignInIntent();
            activity.startActivityForResult(intent,requestCode);
        }
    }

    public void onActivityResult(int req, int res, Intent intent){
        // Results with other request codes belong to the activity's other flows and are ignored.
        if (req == requestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            handleSignInTask(task);
        }
    }
}
