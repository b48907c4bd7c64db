/*
 * Keeps one shared downloader that copies queued relative paths from a remote root to a local
 * root. Callers call init and setParent, queue paths with addHotItem, and then call startDown.
 * startDown snapshots and clears the queue, then downloads each item in turn on a new thread.
 * After each item it posts the running percentage through the activity's UI thread, and after the
 * last one it posts the overall result.
 */
package com.help.hot;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the changed files of a hot update from urlRoot + item to localRoot + item, off the main
 * thread. Progress (0-100) and the result come back on the main thread.
 */
public class HotManager {
    private static final String TAG = HotManager.class.getSimpleName();

    public interface HotBackListener {
        void onProgress(float progress);
        void onSuccess(boolean success);
    }

    private static HotManager instance;
    private Activity activity;
    private HotBackListener listener;
    private String urlRoot;
    private String localRoot;
    /**
     * Holds the pending paths; startDown empties it, so paths added afterwards go into the next
     * batch.
     */
    private final List<String> items = new ArrayList<>();

    public static HotManager getInstance() {
        if (instance == null) {
            synchronized (HotManager.class) {
                if (instance == null)
                    instance = new HotManager();
            }
        }
        return instance;
    }

    public void init(Activity activity, HotBackListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setParent(String urlRoot, String localRoot) {
        this.urlRoot = urlRoot;
        this.localRoot = localRoot;
    }

    public void addHotItem(String relativePath) {
        items.add(relativePath);
    }

    /**
     * onSuccess(true) only when every item was saved; no items gives onSuccess(true) at once.
     */
    public void startDown() {
        // Copying before clearing lets the queue refill for a later batch without touching the
        // list this thread walks.
        final List<String> todo = new ArrayList<>(items);
        items.clear();
        // The activity and listener are captured now, so a later init does not redirect this
        // batch's callbacks; urlRoot and localRoot are read inside the thread instead.
        final Activity host = activity;
        final HotBackListener back = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = true;
                for (int i = 0; i < todo.size(); i++) {
                    // The &= keeps the loop going after a failure, so every item is tried and any
                    // single failure makes the result false.
                    saved &= download(urlRoot + todo.get(i), new File(localRoot + todo.get(i)));
                    // Counts items, not bytes: with 4 items it posts 25, 50, 75 and 100, even if
                    // some downloads failed.
                    final float progress = 100f * (i + 1) / todo.size();
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            back.onProgress(progress);
                        }
                    });
                }
                final boolean success = saved;
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        back.onSuccess(success);
                    }
                });
            }
        }).start();
    }

    private static boolean download(String url, File file) {
        // Creates missing folders for nested paths such as a/b/c.js before the file is written.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "download " + url + ": " + e);
            return false;
        }
    }
}
