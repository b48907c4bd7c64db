/*
 * Groups static helpers for the window, a private preferences file, package info, dialogs, link
 * intents, files and HTTP. Unzip and HTTP jobs share one cached thread pool and post their results
 * through a Handler on the main looper, so callbacks can update views. Several public methods are
 * thin aliases of others, such as getString for getStringPref, post for postAsync and
 * getPackageName for getAppPackageName.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers: preferences, versions, dialogs, links, files and HTTP. Network and unzip work
 * runs off the main thread; every callback comes back on the main thread.
 */
public class AppUtil {
    private static final String TAG = AppUtil.class.getSimpleName();
    private static final String PREFS_NAME = "app_prefs";
    /**
     * A cached pool creates threads as needed and reuses idle ones, so several requests or unzips
     * can run at once.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ---- window ----

    public static void keepScreenOn(Activity activity) {
        // The flag keeps the display awake only while this activity's window is visible.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void enableCutoutDisplay(Activity activity) {
        // layoutInDisplayCutoutMode exists from API 28 (P) onward, so older devices are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // SHORT_EDGES lets content extend into the cutout area along the screen's short edges.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    public static void setImmersiveMode(Activity activity, boolean immersive) {
        Window window = activity.getWindow();
        if (immersive) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // IMMERSIVE_STICKY hides the bars again after a swipe briefly reveals them. The LAYOUT
            // flags keep the content laid out full screen, so it does not shift when the bars
            // appear.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's own dimension by name; an id of 0 means it was not found, and
        // the method returns 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // ---- preferences ----

    private static SharedPreferences prefs(Context context) {
        // Every preference helper reads and writes this one private file, so all callers share a
        // single key space.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getIntPref(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        // apply writes to disk in the background, while the new value is visible to reads at once.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getStringPref(context, key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        saveString(context, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // ---- app ----

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail; rethrowing unchecked
            // spares callers a try block.
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getPackageName(Context context) {
        return getAppPackageName(context);
    }

    public static String getLanguageCode(Context context) {
        // getLocales needs API 24; the first locale is the user's top choice, and getLanguage
        // gives for example "en" for English (US).
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static int getZero() {
        return 0;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Presence is tested by asking for the package's info; NameNotFoundException means it
            // is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip; the "text" label only describes the clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    // ---- dialogs ----

    /**
     * One button: it gives onSuccess; back or cancel gives onFailure.
     */
    public static void showAlertDialog(Activity activity, String msg, String button, final Callback callback) {
        // Must run on the main thread, because show creates and attaches a dialog window.
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A button click dismisses rather than cancels the dialog, so only one of
                        // onSuccess and onFailure fires.
                        callback.onSuccess();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onFailure();
                    }
                })
                .show();
    }

    /**
     * The ok button gives onSuccess; the cancel button, back or cancel give onFailure.
     */
    public static void showConfirmDialog(Activity activity, String msg, String ok, String cancel, final Callback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSuccess();
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFailure();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onFailure();
                    }
                })
                .show();
    }

    // ---- links ----

    private static void view(Context context, Uri uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (packageName != null) {
            // Restricting the intent to one package means only that app may handle it; if it
            // cannot, startActivity throws ActivityNotFoundException.
            intent.setPackage(packageName);
        }
        // Needed because context may be a non-activity context, such as the application context,
        // and starting an activity from there requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openMarket(Context context, String appPackage, String storePackage) {
        view(context, Uri.parse("market://details?id=" + appPackage), storePackage);
    }

    public static void openUrl(Context context, String url) {
        view(context, Uri.parse(url), null);
    }

    /**
     * The page in the Facebook app when it is installed, else the url in a browser.
     */
    public static void openFacebookPage(Context context, String url, String pageId) {
        if (isPackageInstalled(context, "com.facebook.katana")) {
            view(context, Uri.parse("fb://page/" + pageId), "com.facebook.katana");
        } else {
            openUrl(context, url);
        }
    }

    // ---- files ----

    public static String getFilesDirPath(Context context) {
        // The trailing slash lets callers append a relative path directly.
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * The URL's path without its leading "/": "http://h:1/hot/" gives "hot/".
     */
    public static String getUrlDirectory(String url) {
        // Keeps only the path; host, port and query are dropped. A URL without a path gives "",
        // and a malformed one throws IllegalArgumentException.
        String path = URI.create(url).getPath();
        return path.startsWith("/") ? path.substring(1) : path;
    }

    public static void copyFile(String from, String to) {
        try {
            // Errors such as a missing source or target folder are logged, not thrown, so the
            // method returns normally either way.
            Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            Log.e(TAG, "copyFile " + from + ": " + e);
        }
    }

    public static void copyAssetFile(Context context, String asset, String dir, String name) {
        // The folder is made first, since Files.copy does not create missing parent folders.
        new File(dir).mkdirs();
        try (InputStream in = context.getAssets().open(asset)) {
            Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            Log.e(TAG, "copyAssetFile " + asset + ": " + e);
        }
    }

    public static void deletePath(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Children are deleted first because File.delete removes only empty folders.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * The file's text, or "" when it cannot be read.
     */
    public static String readFile(String path) {
        try {
            // Reads the whole file into memory and decodes it as UTF-8.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "readFile " + path + ": " + e);
            return "";
        }
    }

    public static void writeFile(String content, String path) {
        File file = new File(path);
        // Creates missing parent folders first; Files.write then creates the file or truncates an
        // existing one.
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "writeFile " + path + ": " + e);
        }
    }

    /**
     * Unzips an asset into outDir off the main thread; onSuccess(outDir) on the main thread.
     */
    public static void unzipAssetAsync(final Context context, final String asset, final String outDir, final UnzipCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Entries are written in stored order. Each Files.copy reads only the current
                // entry's bytes, because ZipInputStream signals end of stream at the end of each
                // entry.
                try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(asset))) {
                    ZipEntry entry;
                    while ((entry = zip.getNextEntry()) != null) {
                        // Entry names are paths relative to outDir; for example, "img/a.png" goes
                        // to outDir/img/a.png.
                        File file = new File(outDir, entry.getName());
                        if (entry.isDirectory()) {
                            file.mkdirs();
                            continue;
                        }
                        // Parent folders are made here too, since an archive need not list a
                        // folder entry before its files.
                        file.getParentFile().mkdirs();
                        Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    // Posted only after every entry is written; any exception skips it and reports
                    // onError instead.
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(outDir);
                        }
                    });
                } catch (final Exception e) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }

    // ---- http ----

    public static void httpGetAsync(Context context, String url, HotUpdateCallback callback) {
        // context is not used by the request; a null jsonBody selects GET.
        request(url, null, callback);
    }

    public static void postAsync(Context context, String url, String jsonBody, HotUpdateCallback callback) {
        request(url, jsonBody, callback);
    }

    public static void post(Context context, String url, String jsonBody, HotUpdateCallback callback) {
        postAsync(context, url, jsonBody, callback);
    }

    /**
     * A GET, or a POST of jsonBody, off the main thread. A 200 with a body gives onSuccess(body),
     * an empty body or another status onFailure(), an exception onError(e), on the main thread.
     */
    private static void request(final String url, final String jsonBody, final HotUpdateCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Ten-second connect and read limits turn a stalled server into a
                    // SocketTimeoutException, and so into onError, rather than a blocked worker.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (jsonBody != null) {
                        conn.setRequestMethod("POST");
                        // doOutput must be set before getOutputStream for a body to be sent. The
                        // stream is closed before the response is read.
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    final String body;
                    // Only exactly 200 is read; for example, 201 or 204 leave the body "" and so
                    // lead to onFailure.
                    if (conn.getResponseCode() == 200) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        try (InputStream in = conn.getInputStream()) {
                            // Reads in 8 KB chunks until read returns -1 at the end of the stream.
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                bytes.write(buffer, 0, len);
                            }
                        }
                        // Bytes are gathered first and decoded once, so a multi-byte UTF-8
                        // character split across two chunks still decodes correctly.
                        body = bytes.toString("UTF-8");
                    } else {
                        body = "";
                    }
                    conn.disconnect();
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (body.isEmpty()) {
                                callback.onFailure();
                            } else {
                                callback.onSuccess(body);
                            }
                        }
                    });
                } catch (final Exception e) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }

    private static void onMain(Runnable runnable) {
        // post queues the runnable, which runs once the main looper reaches it.
        mainHandler.post(runnable);
    }
}
