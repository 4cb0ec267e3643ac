/*
 * Reads the IAB TCF values kept in default SharedPreferences and turns them into two facts: how
 * many days ago consent was given, and which AdConfiguration applies. getConsentDaysAgo decodes
 * the creation time from the TC string. detectAdConfiguration checks purpose consent bits, purpose
 * legitimate-interest bits and the vendor consent bit string in a fixed order. Both methods are
 * static and keep no state.
 */
package com.velrizo.timeglass.sudoku.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velrizo.timeglass.sudoku.utils.Logger;

public class UMPConfigReader {

    /**
     * Share of the reference string's vendor consents that the stored vendor string must reach; it
     * is applied with a truncating cast in detectAdConfiguration.
     */
    private static final double MIN_VENDORS_PERCENTAGE = 0.75;

    public static long getConsentDaysAgo(SharedPreferences defaultSharedPrefs) {
        String tcString = defaultSharedPrefs.getString("IABTCF_TCString", null);
        // A missing TC string returns Long.MAX_VALUE, which is larger than any age limit, so
        // callers treat it as outdated.
        if (tcString == null) {
            Logger.log("UMP consent was not stored yet");
            return Long.MAX_VALUE;
        }

        // characters 1..6 of the TC string hold the creation time in deciseconds, 6 bits per
        // character in the URL-safe base64 alphabet of TC strings
        String tp = tcString.substring(1, 7);

        // Folds the six characters into one number, most significant first: each indexOf gives 0
        // to 63, and the running value moves up six bits for each character. Example: "AAAAAB"
        // gives 0,0,0,0,0,1, so tpUnix is 1 before scaling.
        long tpUnix = 0;
        for (int i = 0; i < tp.length(); i++) {
            tpUnix = tpUnix * 64 + tcChars.indexOf(tp.charAt(i));
        }
        // Deciseconds times 100 gives milliseconds, the unit of System.currentTimeMillis(); the
        // example above becomes 100.
        tpUnix *= 100;

        long ms = System.currentTimeMillis() - tpUnix;
        // Integer division truncates, so 47 hours count as 1 day; a creation time later than the
        // device clock gives zero or a negative count.
        long days = ms / 1000 / 60 / 60 / 24;
        Logger.log("UMP consent was %d days ago", days);

        return days;
    }

    /**
     * Starts from LIMITED and may raise it through the purpose bits, but the later checks can
     * still return NONE, LIMITED or UNCLEAR whatever was chosen. With no keys stored, the purposes
     * fall back to all zeros and the vendor string to "0", which ends in NONE.
     */
    public static AdConfiguration detectAdConfiguration(Context context) {
        final SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String purposeConsents = defaultSharedPrefs.getString("IABTCF_PurposeConsents", "0000000000");
        // A stored "0" is widened to ten zeros so the lookups below, up to index 9, stay in range;
        // any other string shorter than ten characters makes charAt throw, and both callers catch
        // that.
        if (purposeConsents.equals("0")) {
            purposeConsents = "0000000000";
        }
        final String purposeLegitimateInterests = defaultSharedPrefs.getString("IABTCF_PurposeLegitimateInterests", "0000000000");
        final String vendorsConsents = defaultSharedPrefs.getString("IABTCF_VendorConsents", "0");

        AdConfiguration newConfig = AdConfiguration.LIMITED;

        // Only a set index 0 lifts the starting LIMITED; with indexes 2 and 3 both set the result
        // is ALL, otherwise NON_PERSONALIZED. Example: "1011000000" gives ALL here, "1000000000"
        // gives NON_PERSONALIZED.
        if (bitStringTrue(purposeConsents, 0)) {
            if (bitStringTrue(purposeConsents, 2) && bitStringTrue(purposeConsents, 3)) {
                newConfig = AdConfiguration.ALL;
            } else {
                newConfig = AdConfiguration.NON_PERSONALIZED;
            }
        }

        // Each of indexes 1, 6, 8 and 9 passes when it is set in either the consent string or the
        // legitimate-interest string.
        boolean hasPurpose1Consent = bitStringTrue(purposeConsents, 1) || bitStringTrue(purposeLegitimateInterests, 1);
        boolean hasPurpose6Consent = bitStringTrue(purposeConsents, 6) || bitStringTrue(purposeLegitimateInterests, 6);
        boolean hasPurpose8Consent = bitStringTrue(purposeConsents, 8) || bitStringTrue(purposeLegitimateInterests, 8);
        boolean hasPurpose9Consent = bitStringTrue(purposeConsents, 9) || bitStringTrue(purposeLegitimateInterests, 9);

        // If any one of the four is missing, the result is NONE, replacing the ALL or
        // NON_PERSONALIZED chosen above.
        if (!hasPurpose1Consent || !hasPurpose6Consent || !hasPurpose8Consent || !hasPurpose9Consent) {
            return AdConfiguration.NONE;
        }

        // The default "0" means no vendor string is stored, which gives LIMITED.
        if (vendorsConsents.equals("0")) {
            return AdConfiguration.LIMITED;
        }

        // Reference vendor bit string; only its length and its count of '1' characters are used
        // below.
        final String testString = "100100001111101100001111101100010101101101001000010100001011000000011110100111001101101000101110110000000000110000000010000100011101000110110000001000000001000010100001000000000000000000000001001000000100000010011000000000000101000000000000101001000000100000000001000000001010000010010000000001000000010100000001001010000000000100000000000000001000000000000000000000000000100000001001100100000100100001000000000000010000001000000000000000000000000001010000000000000001000000000000000000000000000000000000010000010000000000000000000000000000000000000000000000100000100000000000000000000010000000000000010000000000000000000000000000100000000000000000000000001000000000100000000000000000010000000000000000100000000000000000000000000000010000000000000000000010011000000010000000000000000000100000100000000000001000000000000000000010000100000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000010000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000001";

        // A stored string shorter than the reference gives UNCLEAR before any counting.
        if (vendorsConsents.length() < testString.length()) {
            return AdConfiguration.UNCLEAR;
        }

        // at least 75% of the vendors consented in the reference string must have consented
        int minRequiredConsents = (int) (countTrueBits(testString) * MIN_VENDORS_PERCENTAGE);
        int actualConsents = countTrueBits(vendorsConsents);

        if (minRequiredConsents > actualConsents) {
            return AdConfiguration.LIMITED;
        }

        // Reached only when every check above has passed.
        return newConfig;
    }

    /**
     * Only '1' counts as set; an index past the end throws StringIndexOutOfBoundsException.
     */
    private static boolean bitStringTrue(String bitString, int index) {
        return bitString.charAt(index) == '1';
    }

    /**
     * Deletes every '0' and counts what is left, which equals the number of ones for strings of
     * only 0 and 1. Example: "10110" becomes "111", giving 3.
     */
    private static int countTrueBits(String bitString) {
        return bitString.replaceAll("0", "").length();
    }

    /**
     * A character's position in this string is its 6-bit value: 'A' is 0, 'a' is 26, '-' is 62 and
     * '_' is 63.
     */
    private static final String tcChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
}
