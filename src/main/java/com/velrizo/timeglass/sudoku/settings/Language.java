package com.velrizo.timeglass.sudoku.settings;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.velrizo.timeglass.sudoku.BoardActivity;
import com.velrizo.timeglass.sudoku.MainMenuActivity;

import java.util.Locale;

/**
 * Each constant uses the two-argument constructor, so getFlagResId always returns 0.
 */
public enum Language {

    DE("Deutsch", "DE"),
    EN("English", "EN"),
    ES( "Español","ES"),
    FR( "Français", "FR"),
    IT("Italiano", "IT"),
    PL("Polski","PL"),
    PT( "Português","PT"),
    RU("\u0420\u0443\u0441\u0441\u043a\u0438\u0439", "RU");

    public final static Language DEFAULT_LANGUAGE= EN;

    private final String name;
    private final String code;
    private final Locale locale;
    private final int flagResId;

    Language(String name, String code, int flagResId) {
        this.name = name;
        this.code = code;
        this.flagResId = flagResId;
        // Locale lower-cases the language, so getLanguage() on "DE" gives "de".
        this.locale = new Locale(code);
    }

    Language(String name, String code) {
        this(name, code, 0);
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public Locale getLocale(){
        return this.locale;
    }

    public int getFlagResId() {
        return this.flagResId;
    }

    /**
     * Results follow declaration order, so names() and codes() line up index by index.
     */
    public static String[] names() {
        String[] names = new String[Language.values().length];
        final Language[] values = Language.values();
        for (int i = 0; i < values.length; i++) {
            names[i]=values[i].getName();
        }
        return names;
    }

    public static String[] codes() {
        String[] codes = new String[Language.values().length];
        final Language[] values = Language.values();
        for (int i = 0; i < values.length; i++) {
            codes[i]=values[i].getCode();
        }
        return codes;
    }

    /**
     * Gets the Language by ISO code
     * @param ISOCode to get the Language instance by
     * @return the Language resolved by the iso code or
     * DEFAULT_LANGUAGE if the iso does not resolve to
     * a Language
     */
    public static Language fromCode(String ISOCode){
        // Upper-cased with Locale.US so that the default locale cannot change the letters. A null
        // code throws here.
        ISOCode=ISOCode.toUpperCase(Locale.US);
        for (Language language : Language.values()) {
            if (language.getCode().equals(ISOCode)){
                return language;
            }
        }
        return DEFAULT_LANGUAGE;
    }

    /**
     * Sets the locale used by the specified activity based on the current Language instance
     * <p>
     * The activities are only marked as updated if the language differs from the current default.
     * </p>
     * @param activity to set the locale on
     */
    public void setLocale(Activity activity) {

        Resources resources = activity.getBaseContext().getResources();

        // check if locale was changed before
        final Locale oldLocale = Locale.getDefault();
        final Locale newLocale = this.getLocale();
        // Compares against the default before Locale.setDefault below replaces it. Only the
        // language part is compared; region differences do not mark activities.
        if (!oldLocale.getLanguage().equals(newLocale.getLanguage())) {
            // dont do this for equal locale, on the first call oldLocale equals newLocale
            MainMenuActivity.markLanguageUpdated();
            BoardActivity.markLanguageUpdated();
        }

        Configuration config = resources.getConfiguration();
        config.locale = newLocale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        Locale.setDefault(newLocale);
    }
}
