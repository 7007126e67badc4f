/*
 * Stores the chosen UI language under the preference key KEYLANG and maps it back to an index or a
 * Locale, with Vietnamese as the default and English for everything else.
 */
package com.norrevik.fabikds.util;

import com.norrevik.fabikds.app.App;

import java.util.Locale;

public class LanguageUtils {

    public static final String[] SUPPORTED_LANGUAGES = {"vi", "en"};

    public static void saveLanguageIndex(int index) {
        // An index outside 0..1 throws ArrayIndexOutOfBoundsException before anything is stored.
        String lang = SUPPORTED_LANGUAGES[index];
        App.getInstance().getPreferences().putString("KEYLANG", lang);
    }

    private static String languageCodeOf(Locale locale) {

        if (locale.getLanguage().equalsIgnoreCase("vi"))
            return SUPPORTED_LANGUAGES[0];
        else
            return SUPPORTED_LANGUAGES[1];
    }

    public static int getSavedLanguageIndex() {
        String lang = App.getInstance().getPreferences().getString("KEYLANG", SUPPORTED_LANGUAGES[0]);
        // Any stored value other than vi or en also maps to index 0.
        int ret = 0;
        if (lang.equalsIgnoreCase("vi"))
            ret = 0;
        else if (lang.equalsIgnoreCase("en"))
            ret = 1;
        return ret;
    }

    public static Locale getSavedLocale() {
        // The fallback works out to "vi", giving a vi-VI locale when nothing is stored.
        String lang = App.getInstance().getPreferences().getString("KEYLANG", languageCodeOf(new Locale("vi", countryOf("vi"))));
        Locale locale = new Locale(lang, countryOf(lang));
        return locale;
    }

    public static String countryOf(String language) {
        // The comparison is case-sensitive, so "VI" as input yields "EN".
        String ret = "EN";
        if (language.equals("vi")) ret = "VI";
        return ret;
    }
}
