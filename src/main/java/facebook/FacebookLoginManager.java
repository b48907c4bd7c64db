/*
 * Runs Facebook login through one shared instance and then loads the user's profile. init stores
 * the activity and result callback, and the first time it also registers a login callback with the
 * SDK's LoginManager. login starts the read-permission flow, whose result reaches that callback
 * only through onActivityResult. A successful login leads to a Graph "me" request for id, name,
 * email and picture. The answer is stored in UserInfoManager and reported to AnalyticsManager
 * before the callback is told. release unregisters and drops everything, so init is needed again
 * before the next login.
 */
package facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

import app.tracking.AnalyticsManager;
import userinfo.UserInfoManager;

public class FacebookLoginManager {

    public interface FacebookLoginCallback {
        void onSuccess();
        void onCancel();
        void onError(int code, String msg);
    }

    // Error codes handed to FacebookLoginCallback.onError.
    private static final int ERROR_LOGIN = 2;
    private static final int ERROR_PROFILE = 4;

    private static final String TAG = "FacebookLoginManager";
    private static FacebookLoginManager instance;
    private Activity activity;
    private FacebookLoginCallback callback;
    private CallbackManager callbackManager;

    public static FacebookLoginManager getInstance() {
        if (instance == null) {
            synchronized (FacebookLoginManager.class) {
                if (instance == null)
                    instance = new FacebookLoginManager();
            }
        }
        return instance;
    }

    /**
     * Must be called before login; the activity launches the login intent and must forward its
     * onActivityResult calls here. A later init replaces the activity and the callback.
     */
    public void init(Activity activity, FacebookLoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Registers only one CallbackManager until release; later init calls just swap the
        // activity and the callback that the registered callback reads.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Login success alone does not reach the caller; onSuccess follows only once
                    // the profile has been read.
                    requestProfile(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    // Reads the field at call time, so a callback replaced by a later init, or
                    // cleared by release, is honoured.
                    if (FacebookLoginManager.this.callback != null)
                        FacebookLoginManager.this.callback.onCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    Log.i(TAG, "login error: " + error.getMessage());
                    if (FacebookLoginManager.this.callback != null)
                        FacebookLoginManager.this.callback.onError(ERROR_LOGIN, error.getMessage());
                }
            });
        }
    }

    public void login() {
        // Uses the activity from the latest init; the flow's result must come back through
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before init or after release, results are ignored.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Checks the SDK's current token, not whether this instance completed a login.
        return accessToken != null && !accessToken.isExpired();
    }

    public void release() {
        if (callbackManager != null)
            LoginManager.getInstance().unregisterCallback(callbackManager);
        callbackManager = null;
        callback = null;
        activity = null;
    }

    private void requestProfile(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A missing object or an empty id is reported as ERROR_PROFILE, with the Graph
                // error message when there is one.
                if (object == null || object.optString("id").isEmpty()) {
                    String msg = response != null && response.getError() != null
                            ? response.getError().getErrorMessage() : "Facebook profile has no id";
                    Log.i(TAG, "profile error: " + msg);
                    if (callback != null)
                        callback.onError(ERROR_PROFILE, msg);
                    return;
                }
                handleProfile(object);
            }
        });
        Bundle parameters = new Bundle();
        // picture.type(large) asks for the larger picture, which handleProfile reads from
        // picture.data.url.
        parameters.putString("fields", "id,name,email,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void handleProfile(JSONObject object) {
        String id = object.optString("id");
        String name = object.optString("name");
        // Email is absent when the user has none or did not grant it.
        String email = object.has("email") ? object.optString("email") : null;
        String photoUrl = null;
        JSONObject picture = object.optJSONObject("picture");
        JSONObject pictureData = picture != null ? picture.optJSONObject("data") : null;
        if (pictureData != null)
            photoUrl = pictureData.optString("url");
        // "0" marks an account without a profile photo.
        String photoID = photoUrl != null && !photoUrl.isEmpty() ? photoUrl : "0";
        UserInfoManager.getInstance().setUserInfo(id, name, photoID, 0);

        // track third party login
        AnalyticsManager.getInstance().trackThirdPartyLogin("Facebook", id, email);
        // save email
        UserInfoManager.getInstance().setEmail(email);

        // Called last, after the user info and email are stored, so the caller can read them from
        // UserInfoManager.
        if (callback != null)
            callback.onSuccess();
    }
}
