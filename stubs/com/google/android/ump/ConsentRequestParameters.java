// Stand-in for the Google User Messaging Platform (not served here): request parameters kept as given.
package com.google.android.ump;

public class ConsentRequestParameters {

    /**
     * This stub reads the settings through public fields; the UMP class offers
     * isTagForUnderAgeOfConsent() instead.
     */
    public final boolean tagForUnderAgeOfConsent;
    public final ConsentDebugSettings consentDebugSettings;

    private ConsentRequestParameters(Builder builder) {
        this.tagForUnderAgeOfConsent = builder.tagForUnderAgeOfConsent;
        this.consentDebugSettings = builder.consentDebugSettings;
    }

    public static class Builder {

        private boolean tagForUnderAgeOfConsent;
        private ConsentDebugSettings consentDebugSettings;

        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            this.tagForUnderAgeOfConsent = tag;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            this.consentDebugSettings = settings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
