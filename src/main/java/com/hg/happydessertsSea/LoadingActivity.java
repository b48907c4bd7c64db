/*
 * Drives the launch screen from start-up to the game: it fetches a remote config, decides whether
 * to push a store update, unpacks the bundled asset archives when the app version changes, runs an
 * incremental hot update by comparing md5 lists, and then shows the login choices or resumes the
 * last login method. Calls chain through async callbacks: fetchConfig, parseConfig,
 * checkResources, then extractAssets and/or startHotUpdate, ending in routeByLastLogin and
 * enterMain. parseConfig fills downUrl, gameVersion and skipUpdate, which startHotUpdate reads
 * later, while onCreate sets rootDir and folderName before anything else. When MainActivity
 * returns, onActivityResult either restarts the whole chain or goes back to the login choices.
 */
package com.hg.happydessertsSea;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.help.hot.HotManager;
import com.help.ui.MHorProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import userinfo.UserInfoManager;
import facebook.FacebookLoginManager;
import app.googlepay.GoogleSignInHelper;
import util.AppUtil;
import util.Callback;
import util.HotUpdateCallback;
import util.UnzipCallback;

// 启动页
public class LoadingActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = LoadingActivity.class.getSimpleName();

    /**
     * Set in onCreate so that the hot-update and unzip callbacks can reach the live activity's
     * progress display.
     */
    public static LoadingActivity instance;
    /**
     * Request code for MainActivity; onActivityResult uses it to tell a return from the game apart
     * from Facebook or Google sign-in results.
     */
    public static int mainRequestCode = 2022;
    /**
     * Preference key for the last login method: 0 none, 1 guest, 2 Facebook, 3 Google, 4 account;
     * routeByLastLogin reads it and enterMain writes it.
     */
    public static String LOGIN_TYPE_KEY = "last_login_type";
    public static String USERNAME_KEY = "Account_Username";
    public static String PASSWORD_KEY = "Account_Passowrd";
    /**
     * Passed to MainActivity as the "clearCache" extra; it is true on first launch and after a
     * "hot" return, and false after a normal return.
     */
    private boolean clearCache = true;
    /**
     * Set to true only in parseConfig, once a store update is not needed or has been declined;
     * while it stays false, checkResources and extractAssets go straight to login with no hot
     * update.
     */
    private boolean skipUpdate = false;
    private String downUrl = null;
    private String gameVersion = null;
    /**
     * Local root for unpacked and hot-updated files; md5.ds and tempmd5.ds sit directly in it, and
     * game content sits under rootDir + folderName.
     */
    private String rootDir = null;
    /**
     * Derived from the configured download URL, so the local game folder tracks the remote layout.
     */
    private String folderName = null;

    // 登录界面
    private RelativeLayout overlayLayout;
    private EditText usernameInput;
    private EditText passwordInput;
    private Button closeOverlayButton;
    private Button loginButton;
    private Button hiddenButton;

    //状态
    private TextView progressText;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        AppUtil.enableCutoutDisplay(this);
        AppUtil.setImmersiveMode(this, true);
        AppUtil.keepScreenOn(this);

        rootDir = AppUtil.getFilesDirPath(this) + this.getResources().getString(R.string.rootDirSub);
        folderName = AppUtil.getUrlDirectory(this.getResources().getString(R.string.downUrl));
        // HotManager reports download progress and completion here. Only a successful run promotes
        // tempmd5.ds to md5.ds, so after a failed run the next start compares against the old list
        // and queues the same files again. Login routing follows in both cases.
        HotManager.getInstance().init(this, new HotManager.HotBackListener() {
            @Override
            public void onProgress(float progress) {
                instance.updateProgress(progress);
            }

            @Override
            public void onSuccess(boolean success) {
                if (success) {
                    AppUtil.copyFile(rootDir + "tempmd5.ds", rootDir + "md5.ds");
                }
                routeByLastLogin();
            }
        });
        setContentView(R.layout.activity_loading);

        // 隐藏覆盖层
        overlayLayout = findViewById(R.id.layout_overlay);
        // The account overlay stays hidden until restoreLogin shows it.
        overlayLayout.setVisibility(View.INVISIBLE);
        // 获取输入账号密码的控件
        usernameInput = findViewById(R.id.editText_username);
        passwordInput = findViewById(R.id.editText_password);
        // 获取按钮控件
        closeOverlayButton = findViewById(R.id.button_close);
        loginButton = findViewById(R.id.button_login);
        closeOverlayButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Each button gets its own touch listener that scales it down while pressed.
        setClickZoomEffect(loginButton);
        setClickZoomEffect(closeOverlayButton);

        statusText = findViewById(R.id.matchTitle);
        statusText.setText("");
        findViewById(R.id.layout_progress).setVisibility(View.INVISIBLE);
        progressText = findViewById(R.id.matchInfo);
        progressText.setText("");

        hiddenButton = findViewById(R.id.button_debug);
        hiddenButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });
        setClickZoomEffect(hiddenButton);
        // Hidden after setup, so this button receives no taps in normal use.
        hiddenButton.setVisibility(View.INVISIBLE);

        setClickZoomEffect(findViewById(R.id.button_guest));
        setClickZoomEffect(findViewById(R.id.button_facebook));
        setClickZoomEffect(findViewById(R.id.button_google));
        setClickZoomEffect(findViewById(R.id.button_account));
        findViewById(R.id.button_guest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterMain(1);
            }
        });
        findViewById(R.id.button_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the account overlay filled with any saved credentials, but does not
                // submit; the user must press login.
                restoreLogin(false);
            }
        });
        findViewById(R.id.button_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookLoginManager.getInstance().login();
            }
        });
        findViewById(R.id.button_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleSignInHelper.getInstance().signIn();
            }
        });
        // Starts the loading chain; every branch of it ends in routeByLastLogin, one of the
        // hot-update paths, or a store-update dialog.
        fetchConfig();
    }

    /**
     * The listener keeps its own rect and flag per view. A press scales the view to 0.9; dragging
     * outside its bounds restores it to 1.0 at once and marks the flag, so the later UP or CANCEL
     * does not scale it a second time but only clears the flag for the next press.
     */
    static public void setClickZoomEffect(View rtbView) {
        if (null == rtbView) {
            return;
        }
        rtbView.setOnTouchListener(new View.OnTouchListener() {

            private boolean isOutSizeTop = false;
            private Rect rect = new Rect();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        setViewScale(v, 0.9f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The drawing rect is read on the first move and then reused, which avoids
                        // asking the view for its bounds on every move event.
                        if (rect.isEmpty()) {
                            v.getDrawingRect(rect);
                        }
                        if (!rect.contains((int) event.getX(), (int) event.getY())) {
                            setViewScale(v, 1.0f);
                            isOutSizeTop = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (!isOutSizeTop) {
                            setViewScale(v, 1.0f);
                        } else {
                            isOutSizeTop = false;
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the buttons' click listeners
                // still fire.
                return false;
            }
        });
    }
    public static void setViewScale(View v, float f) {
        v.setScaleX(f);
        v.setScaleY(f);
    }

    /**
     * GameVersion and DownUrl are required; if either is missing, or the body is not JSON, the
     * catch skips the update checks and goes on with local resources. The three version codes
     * default to the installed code, so an absent ExamineCode takes the first branch.
     */
    private void parseConfig(String cfgBody){
        try {
            statusText.setText(this.getResources().getString(R.string.loginStatus2));

            JSONObject jsonObject = new JSONObject(cfgBody);
            gameVersion = jsonObject.getString("GameVersion");
            downUrl = jsonObject.getString("DownUrl");

            int curVer = AppUtil.getVersionCode(this);
            int versionCode = jsonObject.optInt("VersionCode", curVer);
            int examineCode = jsonObject.optInt("ExamineCode", curVer);
            int minCode = jsonObject.optInt("MinCode", curVer);

            // Checked before MinCode on purpose: a build whose code equals ExamineCode gets no
            // forced update and no hot update. For example, installed 10, ExamineCode 10, MinCode
            // 12 still goes straight to checkResources.
            if (examineCode == curVer) {
                checkResources();
                return;
            }

            // Forced update: the single-button dialog only opens the store, and nothing here
            // continues loading. For example, installed 10 with MinCode 11 stops at this dialog.
            if (curVer < minCode) {
                AppUtil.showAlertDialog(this, this.getResources().getString(R.string.update), this.getResources().getString(R.string.confirm),
                        new Callback() {
                    @Override
                    public void onSuccess() {
                        AppUtil.openMarket(LoadingActivity.this, AppUtil.getAppPackageName(LoadingActivity.this), "com.android.vending");
                    }

                    @Override
                    public void onFailure() {
                        return;
                    }
                });
                return;
            }

            // Optional update: confirming opens the store, while cancelling sets skipUpdate and
            // goes on, which allows the hot update.
            if (versionCode > curVer) {
                AppUtil.showConfirmDialog(this, this.getResources().getString(R.string.updateConfirm), this.getResources().getString(R.string.confirm),
                        this.getResources().getString(R.string.cancel), new Callback() {
                    @Override
                    public void onSuccess() {
                        AppUtil.openMarket(LoadingActivity.this, AppUtil.getAppPackageName(LoadingActivity.this), "com.android.vending");
                    }

                    @Override
                    public void onFailure() {
                        skipUpdate = true;
                        checkResources();
                    }
                });
                return;
            }
            // The installed version is current, so the hot update is allowed.
            skipUpdate = true;
            checkResources();
        } catch (JSONException e) {
            Log.d(TAG, "initCfg try catch error: " + e.toString());
            checkResources();
        }
    }

    /**
     * Re-registers the login SDK callbacks each time it runs, then shows the login buttons. Type 4
     * fills and submits the account form, types 3 and 2 start the SDK sign-in again, and type 1
     * enters as a guest. Type 0, which onActivityResult writes, or any unknown value leaves the
     * user on the login choices.
     */
    private void routeByLastLogin() {
        initLoginSdks();
        findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_progress).setVisibility(View.INVISIBLE);
        int lastLoginType = AppUtil.getIntPref(this, LOGIN_TYPE_KEY, 0);
        switch (lastLoginType) {
            case 4:// 自定义登陆
                restoreLogin(true);
                return;
            case 3:// Google
                GoogleSignInHelper.getInstance().signIn();
                return;
            case 2:// FaceBook
                FacebookLoginManager.getInstance().login();
                return;
            case 1:// 游客
                enterMain(lastLoginType);
                return;
            default:
                break;
        }
    }

    private void initLoginSdks() {
        // A Facebook success enters the game as type 2. A cancel or error only shows a dialog, and
        // error code 4 replaces the SDK message with a local string.
        FacebookLoginManager.getInstance().init(this, new FacebookLoginManager.FacebookLoginCallback() {
            @Override
            public void onSuccess() {
                enterMain(2);
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "DSLoginFaceBook canel ");
                AppUtil.showAlertDialog(LoadingActivity.this, LoadingActivity.this.getResources().getString(R.string.cancelFacebookLogin), getResources().getString(R.string.confirm), new Callback() {
                    @Override
                    public void onSuccess() {
                        return;
                    }

                    @Override
                    public void onFailure() {
                        return;
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                String output = msg;
                Log.i(TAG, "DSLoginFaceBook fail " + msg);
                if (code == 4) {
                    output = getResources().getString(R.string.loadLoginFailed);
                }
                AppUtil.showAlertDialog(LoadingActivity.this, output, getResources().getString(R.string.confirm), new Callback() {
                    @Override
                    public void onSuccess() {
                        return;
                    }

                    @Override
                    public void onFailure() {
                        return;
                    }
                });
            }
        });
        // A Google success enters as type 3. Errors are only logged as a JSON object with
        // errorCode 2, and no dialog is shown.
        GoogleSignInHelper.getInstance().attach(this, new GoogleSignInHelper.SignInCallback() {
            @Override
            public void onSuccess() {
                enterMain(3);
            }

            @Override
            public void onError(String msg) {
                Log.i(TAG, "DSLoginGoogle fail " + msg);
                try {
                    JSONObject responseData = new JSONObject();
                    responseData.put("errorCode", 2);
                    responseData.put("msg", msg);
                    Log.e(TAG, "DSLoginGoogle-js" + responseData.toString());
                } catch (JSONException e) {
                    Log.i(TAG, e.toString());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from the game clears the user info and resets the stored login type to 0, so
        // routeByLastLogin cannot auto-login again. A "hot" extra reruns the whole config and
        // update chain with clearCache true; otherwise the user goes straight back to the login
        // choices with clearCache false.
        if (requestCode == mainRequestCode) {
            UserInfoManager.getInstance().clear();
            overlayLayout.setVisibility(View.INVISIBLE);
            AppUtil.saveInt(this, LOGIN_TYPE_KEY, 0);
            if (data != null && data.getBooleanExtra("hot", false)) {
                clearCache = true;
                fetchConfig();
            } else {
                clearCache = false;
                routeByLastLogin();
            }
            return;
        }
        // Other request codes are passed to both SDKs, and each is given the chance to handle its
        // own result.
        FacebookLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleSignInHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The stored "GameVersion" holds the app version name that extractAssets saves, not the
     * config's GameVersion. A match means the bundled archives were already unpacked for this
     * install, so unpacking is skipped.
     */
    private void checkResources() {
        String lastVersion = AppUtil.getStringPref(this, "GameVersion", "");
        String cur = AppUtil.getVersionName(this);
        if (lastVersion.equals(cur)) {
            // The view work is posted to the UI thread whichever thread the caller runs on.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (skipUpdate) {
                        startHotUpdate();
                        return;
                    }
                    routeByLastLogin();
                }
            });
            return;
        }
        extractAssets();
    }

    /**
     * Starts six async unzips from assets and counts the results in two lists. Progress is 100 ×
     * successes / 6, so three successes show 50.0. All six successes record the version and move
     * on to the hot update or to login. A mixed or all-failed outcome goes to login once the sixth
     * result arrives.
     */
    private void extractAssets() {
        statusText.setText(this.getResources().getString(R.string.loginStatus4));
        findViewById(R.id.layout_progress_part).setVisibility(View.VISIBLE);

        String rootPath = rootDir + folderName;
        File rootFile = new File(rootPath);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        Log.d(TAG, rootPath);
        // Resets the local md5 list to the bundled copy, so the hot-update comparison starts from
        // what these assets contain.
        AppUtil.copyAssetFile(this, "md5.ds", rootDir,"md5.ds");
        AppUtil.deletePath(rootPath);

        long startTime = System.currentTimeMillis();
        // Each name maps to the asset "<name>.bin".
        final String[] filenames = {"game", "resource", "resource_en_us", "resource_id", "resource_rtw", "resource_th"};
        final ArrayList<String> zipList = new ArrayList<>();
        final ArrayList<String> failedList = new ArrayList<>();
        for (int i = 0; i < filenames.length; i++) {
            UnzipCallback back = new UnzipCallback() {
                @Override
                public void onSuccess(String path) {
                    zipList.add(path);
                    float progress = (float) 100 * zipList.size() / filenames.length;
                    instance.updateProgress(progress);
                    // Checked first so that only an all-success run records the version; if any
                    // archive failed, the else-branch routes to login without saving it.
                    if (zipList.size() == filenames.length) {
                        Log.d(TAG, "解压assert中的zip文件成功！" + (System.currentTimeMillis() - startTime));
                        AppUtil.saveString(instance, "GameVersion", AppUtil.getVersionName(LoadingActivity.this));
                        if (skipUpdate) {
                            startHotUpdate();
                        } else {
                            routeByLastLogin();
                        }
                    } else if (zipList.size() + failedList.size() == filenames.length) {
                        routeByLastLogin();
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.d(TAG, "解压assert中的zip文件失败！");
                    // GameVersion stays unsaved, so the next start unpacks again.
                    failedList.add(e.toString());
                    if (zipList.size() + failedList.size() == filenames.length) {
                        routeByLastLogin();
                    }
                }
            };
            // "game" unpacks into the root folder itself, and each other archive goes into its own
            // subfolder, e.g. resource_th.bin goes to rootPath + "resource_th/".
            String outPath = filenames[i].equals("game") ? rootPath : rootPath + filenames[i] + "/";
            AppUtil.unzipAssetAsync(this, filenames[i] + ".bin", outPath, back);
        }
    }

    /**
     * Reached only after parseConfig has set downUrl and gameVersion, because skipUpdate becomes
     * true only there. The remote md5 list sits at downUrl + gameVersion + "/md5.ds".
     */
    private void startHotUpdate() {
        String urlrootDir = downUrl + gameVersion + "/";
        HotManager.getInstance().setParent(urlrootDir, rootDir + folderName);
        String url = urlrootDir + "md5.ds";
        AppUtil.httpGetAsync(this, url, new HotUpdateCallback() {
            @Override
            public void onSuccess(String msg) {
                HashMap<String, String> hotMaps = parseMd5Map(msg);
                String localStr = AppUtil.readFile(rootDir + "md5.ds");
                HashMap<String, String> localMaps = parseMd5Map(localStr);
                // Queues each remote entry whose url is missing locally or whose md5 differs. For
                // example, local {a:1, b:2} and remote {a:1, b:3, c:4} queue b and c; entries
                // found only locally are ignored.
                for (String hotKey : hotMaps.keySet()) {
                    if (localMaps.containsKey(hotKey) && localMaps.get(hotKey).equals(hotMaps.get(hotKey))) {
                        continue;
                    }
                    HotManager.getInstance().addHotItem(hotKey);
                }
                // The new list is kept as a temp file; HotManager's success callback later copies
                // it over md5.ds.
                AppUtil.writeFile(msg, rootDir + "tempmd5.ds");
                findViewById(R.id.layout_progress_part).setVisibility(View.VISIBLE);
                statusText.setText(getResources().getString(R.string.unzipStatus2));
                HotManager.getInstance().startDown();
            }

            @Override
            public void onError(Exception e) {
                // When the md5 list cannot be fetched, the game continues with local files and no
                // hot update.
                Log.i(TAG, "下载md5=" + e);
                routeByLastLogin();
            }

            @Override
            public void onFailure() {
                Log.i(TAG, "下载md5失败！");
                routeByLastLogin();
            }
        });
    }


    /**
     * Expects a JSON array of objects with "url" and "md5". Unparsable text is logged and yields
     * whatever was read before the failure, so an unreadable local list makes every remote entry
     * look changed.
     */
    private HashMap<String, String> parseMd5Map(String msg) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONArray array = new JSONArray(msg);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                map.put(object.optString("url"), object.optString("md5"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    private void updateProgress(float progress) {
        String update = getResources().getString(R.string.updating);
        // Fills "{0}" in the string resource with one decimal; 33.333 becomes " 33.3", and the bar
        // gets the rounded 33.
        String progressLabel = update.replace("{0}", String.format(" %.1f", progress));
        progressText.setText(progressLabel);
        MHorProgressBar progressView = findViewById(R.id.hor_progress);
        progressView.setDurProgress(Math.round(progress));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; it always shows an exit confirmation and is consumed
        // by returning true.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        AppUtil.showConfirmDialog(this, this.getResources().getString(R.string.isExit), this.getResources().getString(R.string.confirm), this.getResources().getString(R.string.cancel),
                new Callback() {
            @Override
            public void onSuccess() {
                MainApplication.getInstance().exitApplication();
            }

            @Override
            public void onFailure() {
                return;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FacebookLoginManager.getInstance().release();
    }

    /**
     * Hides the login buttons and the part-progress row and shows the status area. Whether the
     * request fails or returns nothing, loading goes on with the local resources via
     * checkResources.
     */
    public void fetchConfig() {
        findViewById(R.id.layout_login).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_progress).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_progress_part).setVisibility(View.INVISIBLE);
        statusText.setText(this.getResources().getString(R.string.loginStatus1));
        AppUtil.httpGetAsync(this, this.getResources().getString(R.string.cfgUrl), new HotUpdateCallback() {
            @Override
            public void onSuccess(String msg) {
                parseConfig(msg);
            }

            @Override
            public void onError(Exception e) {
                Log.i(TAG, e.toString());
                checkResources();
            }

            @Override
            public void onFailure() {
                Log.i(TAG, "下载数据为空！");
                checkResources();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int buttonId = view.getId();
        if (buttonId == R.id.button_login) {
            attemptLogin();
        } else if (buttonId == R.id.button_close) {
            overlayLayout.setVisibility(View.INVISIBLE);
        }
    }

    // 根据用户名和密码获取用户数据
    private void attemptLogin() {
        // Both overlay buttons are disabled until a dialog is dismissed or the server replies, so
        // the form cannot be sent twice at once.
        loginButton.setClickable(false);
        closeOverlayButton.setClickable(false);
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();

        // 检查用户名和密码是否符合条件
        if (username.length() < 6 || username.length() > 15) {
            AppUtil.showAlertDialog(this, this.getResources().getString(R.string.errorUsernameLength), this.getResources().getString(R.string.confirm), new Callback() {
                @Override
                public void onSuccess() {
                    enableButtons();
                }
                @Override
                public void onFailure() {
                    enableButtons();
                }
            });
            return;
        }
        if (password.length() < 6 || password.length() > 20) {
            AppUtil.showAlertDialog(this, this.getResources().getString(R.string.errorPssswordLength), this.getResources().getString(R.string.confirm), new Callback() {
                @Override
                public void onSuccess() {
                    enableButtons();
                }
                @Override
                public void onFailure() {
                    enableButtons();
                }
            });
            return;
        }

        // 用户名和密码符合条件，可以继续进行登陆操作
        try {
            // The request body has the form {"data":{"username":…,"password":…,"version":1}}.
            JSONObject object = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            jsonObject.put("version", 1);
            object.put("data", jsonObject);
            AppUtil.postAsync(this, this.getResources().getString(R.string.managerUrl), object.toString(), new HotUpdateCallback() {
                @Override
                public void onError(Exception e) {
                    Log.d(TAG, "上传服务器错误:" + e.toString());
                    enableButtons();
                    AppUtil.showAlertDialog(LoadingActivity.this, LoadingActivity.this.getResources().getString(R.string.registError),
                            LoadingActivity.this.getResources().getString(R.string.confirm), new Callback() {
                        @Override
                        public void onSuccess() {
                            return;
                        }
                        @Override
                        public void onFailure() {
                            return;
                        }
                    });
                }

                @Override
                public void onSuccess(String msg) {
                    // The buttons are re-enabled before the reply is parsed, so every later
                    // outcome leaves them usable.
                    enableButtons();
                    Log.d(TAG, "上传服务器成功：");
                    try {
                        JSONObject object = new JSONObject(msg);
                        int code = object.getInt("code");
                        switch (code) {
                            // Code 0 must carry data.aid and data.token. If either is missing, the
                            // JSONException branch shows the generic error. On success, the
                            // credentials are stored for restoreLogin, and type 4 is recorded so
                            // the next start logs in again by itself.
                            case 0:// 登陆成功
                                object = object.getJSONObject("data");
                                String aid = object.getString("aid");
                                String token = object.getString("token");
                                UserInfoManager.getInstance().saveAccount(username, password, aid, token);
                                AppUtil.saveString(LoadingActivity.this, USERNAME_KEY, username);
                                AppUtil.saveString(LoadingActivity.this, PASSWORD_KEY, password);
                                enterMain(4);
                                return;
                            // Server codes 4 and 20 each have their own message; every other code
                            // gets the generic error.
                            case 4:
                                AppUtil.showAlertDialog(LoadingActivity.this, LoadingActivity.this.getResources().getString(R.string.loginFailed),
                                        LoadingActivity.this.getResources().getString(R.string.confirm), new Callback() {
                                    public void onSuccess() {
                                        return;
                                    }
                                    public void onFailure() {
                                        return;
                                    }
                                });
                                return;
                            case 20:
                                AppUtil.showAlertDialog(LoadingActivity.this, LoadingActivity.this.getResources().getString(R.string.loginMatchFailed),
                                        LoadingActivity.this.getResources().getString(R.string.confirm), new Callback() {
                                    public void onSuccess() {
                                        return;
                                    }
                                    public void onFailure() {
                                        return;
                                    }
                                });
                                return;
                            default:// 其他异常
                                AppUtil.showAlertDialog(LoadingActivity.this, LoadingActivity.this.getResources().getString(R.string.registError),
                                        LoadingActivity.this.getResources().getString(R.string.confirm), new Callback() {
                                    public void onSuccess() {
                                        return;
                                    }
                                    public void onFailure() {
                                        return;
                                    }
                                });
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtil.showAlertDialog(LoadingActivity.this, LoadingActivity.this.getResources().getString(R.string.registError),
                                LoadingActivity.this.getResources().getString(R.string.confirm), new Callback() {
                            public void onSuccess() {
                                return;
                            }
                            public void onFailure() {
                                return;
                            }
                        });
                    }
                }

                @Override
                public void onFailure() {
                    Log.d(TAG, "上传服务器失败");
                    enableButtons();
                    AppUtil.showAlertDialog(LoadingActivity.this, LoadingActivity.this.getResources().getString(R.string.registError),
                            LoadingActivity.this.getResources().getString(R.string.confirm), new Callback() {
                        @Override
                        public void onSuccess() {
                            return;
                        }
                        @Override
                        public void onFailure() {
                            return;
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            enableButtons();
        }
    }


    /**
     * Pre-fills the form from the saved preferences, leaving a field as it is when nothing is
     * stored, and shows the overlay. With autoLogin it submits at once, which routeByLastLogin
     * uses for the account type.
     */
    void restoreLogin(boolean autoLogin) {
        String value = AppUtil.getStringPref(this, USERNAME_KEY, "");
        if (!value.equals(""))
            usernameInput.setText(value);
        value = AppUtil.getStringPref(this, PASSWORD_KEY, "");
        if (!value.equals(""))
            passwordInput.setText(value);
        overlayLayout.setVisibility(View.VISIBLE);
        if (autoLogin) {
            attemptLogin();
        }
    }
    /**
     * The login type is saved before launching, so routeByLastLogin can resume the same method.
     * The result comes back through onActivityResult under mainRequestCode, and the zero
     * transition turns off the activity animation.
     */
    private void enterMain(int lastLoginType) {
        AppUtil.saveInt(this, LOGIN_TYPE_KEY, lastLoginType);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("clearCache", clearCache);
        intent.putExtra("login", lastLoginType);
        startActivityForResult(intent, mainRequestCode);
        overridePendingTransition(0, 0);
    }

    private void enableButtons() {
        loginButton.setClickable(true);
        closeOverlayButton.setClickable(true);
    }
}
