/*
 * Imitates the consent request parameters: the builder only stores an app ID and debug settings,
 * kept unread.
 */
package com.google.android.ump;

/**
 * Stand-in for the User Messaging Platform ConsentRequestParameters (not rebuilt): only holds
 * what it was built with.
 */
public class ConsentRequestParameters {

    private final String adMobAppId;
    private final ConsentDebugSettings consentDebugSettings;

    private ConsentRequestParameters(String adMobAppId, ConsentDebugSettings consentDebugSettings) {
        this.adMobAppId = adMobAppId;
        this.consentDebugSettings = consentDebugSettings;
    }

    public static class Builder {

        private String adMobAppId;
        private ConsentDebugSettings consentDebugSettings;

        public Builder setAdMobAppId(String adMobAppId) {
            this.adMobAppId = adMobAppId;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings consentDebugSettings) {
            this.consentDebugSettings = consentDebugSettings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(adMobAppId, consentDebugSettings);
        }
    }
}
