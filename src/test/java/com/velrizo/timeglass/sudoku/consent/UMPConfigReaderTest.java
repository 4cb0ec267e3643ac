/*
 * Checks how UMPConfigReader reads the IABTCF values kept in the default shared preferences, and
 * how UMPConsentHelper.init acts on them. tcString writes a TC string whose creation date lies a
 * chosen number of days back. detect clears the preferences, stores purpose, legitimate-interest
 * and vendor strings and returns the detected AdConfiguration. The init test leaves its result in
 * the static UMPConsentHelper.adConfiguration, so it resets it afterwards.
 */
package com.velrizo.timeglass.sudoku.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UMPConfigReaderTest {

    /**
     * The URL-safe base64 alphabet: each char carries 6 bits, and index 62 is '-', 63 is '_'.
     */
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static final String ALL_PURPOSES = "1111111111";
    /** The reference vendor string's length and 75% of its 126 consents. */
    private static final int VENDORS = 1050, MIN_CONSENTS = 94;

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** Created the given days and an hour ago: chars 1..6 hold deciseconds. */
    public static String tcString(int daysAgo) {
        // 86_400_000 ms is a day; the extra hour keeps the elapsed time inside the day, so whole
        // days elapsed come out as daysAgo.
        return tcString((System.currentTimeMillis() - daysAgo * 86_400_000L - 3_600_000L) / 100);
    }

    private static String tcString(long deciseconds) {
        char[] created = new char[6];
        // Fills from the last char backwards, 6 bits at a time: the last char takes bits 0 to 5,
        // the first bits 30 to 35.
        for (int i = 5; i >= 0; i--, deciseconds >>= 6) {
            created[i] = ALPHABET.charAt((int) (deciseconds & 63));
        }
        return "C" + new String(created) + "AAAAAAAAGP";
    }

    @Test
    public void consentDaysAreReadFromTheTcString() {
        // With no TC string stored, the reader returns Long.MAX_VALUE days.
        assertEquals(Long.MAX_VALUE, UMPConfigReader.getConsentDaysAgo(prefs));
        prefs.edit().putString("IABTCF_TCString", tcString(400)).commit();
        assertEquals(400, UMPConfigReader.getConsentDaysAgo(prefs));
        // the third date char set to "-" (62), which only the URL-safe alphabet of TC strings has
        long created = (System.currentTimeMillis() - 400 * 86_400_000L) / 100 & ~(63L << 18) | 62L << 18;
        prefs.edit().putString("IABTCF_TCString", tcString(created)).commit();
        // Changing those bits moves the date, so the expected day count is worked out from created
        // itself rather than taken as 400.
        assertEquals((System.currentTimeMillis() - created * 100) / 86_400_000L, UMPConfigReader.getConsentDaysAgo(prefs));
    }

    @Test
    public void adConfigurationFollowsPurposesAndVendorShare() {
        // The editor removes a key given null, so no consent data at all gives NONE.
        assertEquals(AdConfiguration.NONE, detect(null, null, null));
        // Without consent for purpose 1 ("0") the result is LIMITED even with all legitimate
        // interests and vendors.
        assertEquals(AdConfiguration.LIMITED, detect("0", ALL_PURPOSES, "1".repeat(VENDORS)));
        assertEquals(AdConfiguration.ALL, detect(ALL_PURPOSES, null, "1".repeat(VENDORS)));
        // purposes 2, 7, 9 and 10 may rest on legitimate interest
        assertEquals(AdConfiguration.ALL, detect("1011000000", "0100001011", vendors(MIN_CONSENTS)));
        // Purpose 3 missing gives NON_PERSONALIZED, while purpose 1 missing gives LIMITED.
        assertEquals(AdConfiguration.NON_PERSONALIZED, detect("1101111111", null, "1".repeat(VENDORS)));
        assertEquals(AdConfiguration.LIMITED, detect("0111111111", null, "1".repeat(VENDORS)));
        // 93 vendor consents, one below MIN_CONSENTS, give LIMITED, as does no vendor string at
        // all.
        assertEquals(AdConfiguration.LIMITED, detect(ALL_PURPOSES, null, vendors(MIN_CONSENTS - 1)));
        assertEquals(AdConfiguration.LIMITED, detect(ALL_PURPOSES, null, null));
        // A vendor string of 1049 chars, one short of the reference length, gives UNCLEAR although
        // every char is 1.
        assertEquals(AdConfiguration.UNCLEAR, detect(ALL_PURPOSES, null, "1".repeat(VENDORS - 1)));
    }

    @Test
    public void onlyAllAndNonPersonalizedShowAdsAndOnlyAllIsPersonalized() {
        for (AdConfiguration config : AdConfiguration.values()) {
            boolean all = config == AdConfiguration.ALL;
            assertEquals(config.name(), all || config == AdConfiguration.NON_PERSONALIZED, config.canShowAds());
            assertEquals(config.name(), !all, config.mustShowNonPersonalizedAds());
        }
    }

    @Test
    public void initResetsAnOutdatedOrInsufficientConsent() {
        // 364 days old is kept and 366 is reset; a fresh consent without purpose 1 is reset too.
        assertTrue(keptAtInit(364, ALL_PURPOSES));
        assertFalse(keptAtInit(366, ALL_PURPOSES));
        assertFalse(keptAtInit(0, "0111111111"));
        // The last init, with purpose 1 missing, left the shared static at LIMITED.
        assertEquals(AdConfiguration.LIMITED, UMPConsentHelper.adConfiguration);
        // Restores the static so later tests start from UNKNOWN.
        UMPConsentHelper.adConfiguration = AdConfiguration.UNKNOWN;
    }

    private boolean keptAtInit(int daysAgo, String purposes) {
        prefs.edit().putString("IABTCF_TCString", tcString(daysAgo)).putString("IABTCF_PurposeConsents", purposes)
                .putString("IABTCF_VendorConsents", "1".repeat(VENDORS)).commit();
        UMPConsentHelper.init(context);
        // A reset shows as the TC string or the purpose string being gone from the preferences.
        return prefs.contains("IABTCF_TCString") && prefs.contains("IABTCF_PurposeConsents");
    }

    private AdConfiguration detect(String purposes, String interests, String vendors) {
        // clear() first so no key from an earlier call leaks in.
        prefs.edit().clear().putString("IABTCF_PurposeConsents", purposes)
                .putString("IABTCF_PurposeLegitimateInterests", interests)
                .putString("IABTCF_VendorConsents", vendors).commit();
        return UMPConfigReader.detectAdConfiguration(context);
    }

    private static String vendors(int consents) {
        // For example vendors(94) is 94 ones followed by 956 zeros, 1050 chars in all.
        return "1".repeat(consents) + "0".repeat(VENDORS - consents);
    }
}
