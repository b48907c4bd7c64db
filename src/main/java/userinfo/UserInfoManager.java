package userinfo;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, whichever way the login went (Google, Facebook or the game's own account).
 */
public class UserInfoManager {
    private static final String TAG = UserInfoManager.class.getSimpleName();
    private static UserInfoManager instance;
    private String userId;
    private String userName;
    private String photo;
    private int type;
    private String email;
    private String token;

    public static UserInfoManager getInstance() {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null)
                    instance = new UserInfoManager();
            }
        }
        return instance;
    }

    public void setUserInfo(String id, String name, String photo, int type) {
        this.userId = id;
        this.userName = name;
        this.photo = photo;
        this.type = type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * An account login: the server's account id becomes the user id and the username its name.
     */
    public void saveAccount(String username, String password, String aid, String token) {
        setUserInfo(aid, username, "0", 0);
        this.token = token;
    }

    public boolean isLoggedIn() {
        return userId != null && !userId.isEmpty();
    }

    public String getUserId() {
        return userId;
    }

    public String getUserValue() {
        return email;
    }

    public void clear() {
        userId = null;
        userName = null;
        photo = null;
        type = 0;
        email = null;
        token = null;
    }

    /**
     * The user as JSON for the game: id, name, photo, type, email and token.
     */
    public String getUserInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", userId == null ? "" : userId);
            json.put("name", userName == null ? "" : userName);
            json.put("photo", photo == null ? "" : photo);
            json.put("type", type);
            json.put("email", email == null ? "" : email);
            json.put("token", token == null ? "" : token);
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
        return json.toString();
    }
}
