// Stand-in for the Google User Messaging Platform (not served here): the form's dismissal callback.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
