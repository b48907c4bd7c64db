package com.hg.happydessertsSea;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of every screen: registers itself with MainApplication so that exitApplication reaches it,
 * until it is destroyed.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.getInstance().unregisterActivity(this);
    }

    public void closeActivity() {
        finish();
    }
}
