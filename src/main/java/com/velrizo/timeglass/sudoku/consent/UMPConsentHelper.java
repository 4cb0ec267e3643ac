/*
 * Gathers consent with the User Messaging Platform and starts the Mobile Ads SDK once ads may be
 * requested. init must run first: it checks the stored consent, records the current
 * AdConfiguration and gets the ConsentInformation that the other methods read.
 * checkAdConsentFormAndShow then refreshes the consent info and loads the form. It shows the form
 * only when ads cannot yet be requested and the activity allows a message, and after the form
 * closes it starts ads and detects the configuration again. State lives in public static fields,
 * so other code sees the latest adConfiguration.
 */
package com.velrizo.timeglass.sudoku.consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.velrizo.timeglass.sudoku.BaseGameActivity;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.analytics.Event;
import com.velrizo.timeglass.sudoku.analytics.GoogleAnalyticsUtils;
import com.velrizo.timeglass.sudoku.utils.Logger;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class UMPConsentHelper {

    /**
     * Becomes true on the first initializeMobileAds call so that later calls return early, also
     * across threads.
     */
    private final static AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    /**
     * Null until init runs; checkAdConsentFormAndShow and isConsentRequired read it directly.
     */
    public static ConsentInformation consentInformation;
    /**
     * Hashed test device ids, registered both as consent debug devices and as Mobile Ads test
     * devices.
     */
    private static final String[] TEST_DEVICES = {"DF93D4B4A6D69494E2098C56DF3757FF" /* NUC9th */, "2DDEACDDB4144EDB3FFBEDF7ECB5AF30" /* pixel */};
    /**
     * UNKNOWN cannot show ads, and the field keeps it if detection throws in validateUMPConsent.
     */
    public static AdConfiguration adConfiguration = AdConfiguration.UNKNOWN;

    /**
     * The stored TC string is checked, and possibly removed, before ConsentInformation is
     * obtained.
     */
    public static void init(Context applicationContext) {
        validateUMPConsent(applicationContext);
        consentInformation = UserMessagingPlatform.getConsentInformation(applicationContext);

    }

    public static void checkAdConsentFormAndShow(BaseGameActivity baseGameActivity) {
        ConsentDebugSettings.Builder builder = new ConsentDebugSettings.Builder(baseGameActivity);
        Arrays.stream(TEST_DEVICES).forEach(builder::addTestDeviceHashedId);

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setAdMobAppId(baseGameActivity.getString(R.string.adMobAppId))
                .setConsentDebugSettings(builder.build()).build();
        // On success the form is loaded; on failure the error is only logged, with no analytics
        // event.
        consentInformation.requestConsentInfoUpdate(baseGameActivity, params,
                () -> {
                    UserMessagingPlatform.loadConsentForm(baseGameActivity, consentForm -> {
                        // When ads can already be requested, the method returns without showing
                        // the form.
                        if (consentInformation.canRequestAds()) {
                            return;
                        }

                        // BaseGameActivity decides whether a message may appear now; if not,
                        // nothing is shown on this pass.
                        if (!baseGameActivity.canShowMessage()) {
                            return;
                        }

                        consentForm.show(baseGameActivity, formError -> {
                            // A form error is reported, but the canRequestAds check below still
                            // runs.
                            if (formError != null) {
                                Logger.log("Consent form failed %s: %s", formError.getErrorCode(), formError.getMessage());
                                GoogleAnalyticsUtils.trackEvent(Event.CONSENT_FORM_ERROR, formError.getMessage());
                            }

                            if (consentInformation.canRequestAds()) {
                                Logger.log("Consent has been gathered");

                                // isMobileAdsInitializeCalled guards this, so repeated form
                                // results start the SDK only once.
                                initializeMobileAds(baseGameActivity);

                                // If reading fails, adConfiguration keeps its earlier value, and
                                // that value is tracked as the result.
                                try {
                                    adConfiguration = UMPConfigReader.detectAdConfiguration(baseGameActivity);
                                } catch (Exception e) {
                                    GoogleAnalyticsUtils.trackBug("Error reading ad config", e);
                                }

                                // The label is the constant name, such as NON_PERSONALIZED.
                                GoogleAnalyticsUtils.trackEvent(Event.CONSENT_FORM_RESULT, adConfiguration.name());
                            }
                        });
                    }, loadError -> {
                        Logger.log("Consent form failed to load %s: %s", loadError.getErrorCode(), loadError.getMessage());
                        GoogleAnalyticsUtils.trackEvent(Event.CONSENT_FORM_LOAD_ERROR, loadError.getMessage());
                    });
                },
                error -> {
                    Logger.log("Request consent info update failed %s: %s", error.getErrorCode(), error.getMessage());
                });
    }

    public static void showConsentForm(Activity context) {
        UserMessagingPlatform.showPrivacyOptionsForm(
                context, formError -> {
                    if (null != formError) {
                        Logger.log("Error on showing consent form %s", formError);
                    } else {
                        Logger.log("Closed consent form");
                    }
                });
    }

    /**
     * True only for REQUIRED; any other status gives false.
     */
    public static boolean isConsentRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    private static void validateUMPConsent(Context applicationContext) {
        final SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);

        // consent older than a year or not allowing ads is reset so the form is shown again
        boolean isUmpConsentOutdated = UMPConfigReader.getConsentDaysAgo(defaultSharedPrefs) > 365;
        try {
            // Read before the reset below, so adConfiguration reflects the consent that may be
            // about to be removed.
            adConfiguration = UMPConfigReader.detectAdConfiguration(applicationContext);
        } catch (Exception e) {
            GoogleAnalyticsUtils.trackBug("Error reading ad config", e);
        }
        Logger.log("UMP consent config is %s", adConfiguration);
        // Only ALL and NON_PERSONALIZED pass canShowAds, so LIMITED, UNCLEAR, NONE and UNKNOWN all
        // trigger the reset.
        if (isUmpConsentOutdated || !adConfiguration.canShowAds()) {
            Logger.log("Consent form outdated of insufficient, forcing reset");
            // Only the TC string is removed; the purpose and vendor keys read by UMPConfigReader
            // stay.
            defaultSharedPrefs.edit().remove("IABTCF_TCString").apply();
        }
    }

    private static void initializeMobileAds(BaseGameActivity baseGameActivity) {
        // getAndSet returns the old value: the first caller sees false and goes on, and each later
        // caller returns.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // The request configuration with the test device ids is set before initialize is called.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList(TEST_DEVICES))
                .build());

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(baseGameActivity, initializationStatus -> {
            // Joins each adapter as "name: state, " into one log line, which ends with a trailing
            // comma.
            Logger.log("Mobile ads initialized %s", initializationStatus.getAdapterStatusMap().entrySet().stream()
                    .map(e -> e.getKey() + ": " + e.getValue().getInitializationState() + ", ")
                    .reduce("", (a, b) -> a + b));
        });
    }
}
