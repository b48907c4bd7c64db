// Stand-in for the Egret game player (not served here): keeps its url, the registered interfaces and the callJs calls, so a run or test can play the JS side.
package player;

import android.app.Activity;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamePlayer {

    public static class GamePlayerConfig {
        public boolean remoteDebug;
        public int frameRate;
        public boolean antiAlias;
        public boolean clearCache;
        public int entryType;
        public boolean nativeSplash;
        public boolean nativeLoadingProgress;
        public String storagePath;
    }

    private static GamePlayer lastCreated;

    public final GamePlayerConfig config = new GamePlayerConfig();
    // Every callJs(name, content), in order, as {name, content}.
    public final List<String[]> jsCalls = new ArrayList<>();

    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootLayout;
    private String url;
    private boolean paused;
    private boolean exited;

    public GamePlayer(Activity activity) {
        this.activity = activity;
        lastCreated = this;
    }

    // The player made last, so a run can reach the one its activity holds.
    public static GamePlayer getLastCreated() {
        return lastCreated;
    }

    public boolean isGlEs2Supported() {
        return true;
    }

    public boolean initialize(String url) {
        this.url = url;
        return true;
    }

    public String getUrl() {
        return url;
    }

    public FrameLayout getRootLayout() {
        if (rootLayout == null) {
            rootLayout = new FrameLayout(activity);
        }
        return rootLayout;
    }

    public void registerInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public Map<String, INativePlayer.INativeInterface> getInterfaces() {
        return interfaces;
    }

    // Plays the JS side: sends message to the interface registered under name.
    // Returns false when nothing is registered under that name.
    public boolean callNative(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            return false;
        }
        nativeInterface.callback(message);
        return true;
    }

    public void callJs(String name, String content) {
        jsCalls.add(new String[]{name, content});
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void exit() {
        exited = true;
    }

    public boolean isExited() {
        return exited;
    }
}
