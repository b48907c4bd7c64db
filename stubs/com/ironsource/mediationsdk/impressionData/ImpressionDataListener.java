// Stand-in for the ironSource LevelPlay SDK (not served here): the impression data callback.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {

    void onImpressionSuccess(ImpressionData impressionData);
}
