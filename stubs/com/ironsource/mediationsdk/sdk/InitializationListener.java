// Stand-in for the ironSource LevelPlay SDK (not served here): the init callback.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {

    void onInitializationComplete();
}
