// Stand-in for the Facebook SDK's login manager (not served here): login starts an intent for result; the result's extras give success, cancel or error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    // On the started intent: the read permissions asked for (string array list).
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    // On the result intent. RESULT_OK with an access token gives success, RESULT_CANCELED
    // without an error gives cancel, an error (any result code) gives onError.
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.access_token";
    public static final String EXTRA_EXPIRES_AT = "com.facebook.login.expires_at"; // long, ms; none: never expires
    public static final String EXTRA_ERROR = "com.facebook.login.error";
    // The profile kept with the token; without the id the profile cannot be read.
    public static final String EXTRA_USER_ID = "com.facebook.login.user_id";
    public static final String EXTRA_NAME = "com.facebook.login.name";
    public static final String EXTRA_EMAIL = "com.facebook.login.email";
    public static final String EXTRA_PICTURE = "com.facebook.login.picture"; // picture url

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                deliver(resultCode, data, callback);
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.unregisterCallback(LOGIN_REQUEST_CODE);
    }

    private static void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
        if (error != null) {
            callback.onError(new FacebookException(error));
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_ACCESS_TOKEN) == null) {
            callback.onError(new FacebookException("Login result " + resultCode + " without an access token"));
            return;
        }
        Bundle profile = new Bundle();
        profile.putString("id", data.getStringExtra(EXTRA_USER_ID));
        profile.putString("name", data.getStringExtra(EXTRA_NAME));
        profile.putString("email", data.getStringExtra(EXTRA_EMAIL));
        profile.putString("picture", data.getStringExtra(EXTRA_PICTURE));
        AccessToken accessToken = new AccessToken(profile, data.getLongExtra(EXTRA_EXPIRES_AT, Long.MAX_VALUE));
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }
}
