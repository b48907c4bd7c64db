// Stand-in for the Facebook SDK's Graph request (not served here): a /me request answered on the main looper from the profile kept with the access token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    // "fields": comma-separated Graph fields, e.g. "id,name,email,picture.type(large)".
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, unlike the real executeAsync, which returns a GraphRequestAsyncTask; the
     * answer comes from the token's stored profile, with no check of expiry.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer();
            }
        });
    }

    private void answer() {
        Bundle profile = accessToken.getProfile();
        if (profile.getString("id") == null) {
            callback.onCompleted(null, new GraphResponse(new FacebookRequestError("No user id for this access token")));
            return;
        }
        try {
            JSONObject me = new JSONObject();
            for (String field : requestedFields()) {
                String value = profile.getString(field);
                if (value == null) {
                    continue;
                }
                if (field.equals("picture")) {
                    me.put("picture", new JSONObject().put("data", new JSONObject().put("url", value)));
                } else {
                    me.put(field, value);
                }
            }
            callback.onCompleted(me, new GraphResponse(null));
        } catch (JSONException e) {
            callback.onCompleted(null, new GraphResponse(new FacebookRequestError(e.toString())));
        }
    }

    // Without "fields" the answer holds id and name; id is always there.
    private List<String> requestedFields() {
        List<String> fields = new ArrayList<>();
        fields.add("id");
        String requested = parameters.getString("fields");
        if (requested == null) {
            fields.add("name");
            return fields;
        }
        for (String field : requested.split(",")) {
            String name = field.trim();
            // Modifiers after a dot, such as picture.type(large), are dropped, so the stored url
            // comes back whatever size was asked.
            int cut = name.indexOf('.');
            if (cut >= 0) {
                name = name.substring(0, cut);
            }
            if (!name.isEmpty() && !fields.contains(name)) {
                fields.add(name);
            }
        }
        return fields;
    }
}
