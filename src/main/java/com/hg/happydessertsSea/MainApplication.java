/*
 * Process-wide singleton: onCreate stores the instance and starts analytics. Activities add and
 * remove themselves through register and unregister, and exitApplication walks that list before
 * killing the process.
 */
package com.hg.happydessertsSea;

import android.app.Application;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

import app.tracking.AnalyticsManager;

public class MainApplication extends Application {

    /**
     * Set only in onCreate, so getInstance returns null before the application is created.
     */
    private static MainApplication instance;
    private final String tag = MainApplication.class.getSimpleName();
    /**
     * Activities that registered themselves and have not yet unregistered.
     */
    private List<BaseActivity> activities = new ArrayList<>();

    public static MainApplication getInstance() {
        return instance;
    }

    public void registerActivity(BaseActivity activity) {
        activities.add(activity);
    }

    public void unregisterActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    /**
     * Closes every registered activity, then kills its own process. Destroyed activities have
     * left the list.
     */
    public void exitApplication() {
        for(BaseActivity activity : activities) {
            if(activity != null) {
                activity.closeActivity();
            }
        }
        Process.killProcess(Process.myPid());  // 终止当前进程
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // 初始化统计相关SDK
        AnalyticsManager.getInstance().initAnalytics(this);
    }
}
