package com.velbero.podcast.addict.v2;

/**
 * Language the app is shown in. The pref_appLocaleSelection preference stores the ordinal as a
 * string, "0" (DEFAULT: the device language) by default.
 */
public enum AppLocale {

    DEFAULT(null),
    ENGLISH("en"),
    FRENCH("fr");

    private final String language;

    AppLocale(String language) {
        this.language = language;
    }

    /**
     * ISO 639 language code, or null to keep the device language.
     */
    public String getLanguage() {
        return language;
    }
}
