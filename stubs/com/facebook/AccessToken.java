// Stand-in for the Facebook SDK's access token (not served here): keeps its expiry and the profile fields the login result carried; one token is the current one.
package com.facebook;

import android.os.Bundle;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final Bundle profile;
    private final long expiresAtMillis;

    // profile: Graph field name ("id", "name", "email", "picture") to its value.
    public AccessToken(Bundle profile, long expiresAtMillis) {
        this.profile = profile;
        this.expiresAtMillis = expiresAtMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }

    Bundle getProfile() {
        return profile;
    }
}
