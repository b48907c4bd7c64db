// Stand-in for the ironSource LevelPlay SDK (not served here): the ad info handed to listeners (the code reads none of it).
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {

    public AdInfo() {
    }
}
