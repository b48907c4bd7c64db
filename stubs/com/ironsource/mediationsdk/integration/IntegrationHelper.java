// Stand-in for the ironSource LevelPlay SDK (not served here): the integration check only counts that it was asked.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {

    public static int validations;

    private IntegrationHelper() {
    }

    public static void validateIntegration(Activity activity) {
        validations++;
    }
}
