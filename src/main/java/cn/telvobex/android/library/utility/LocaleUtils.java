/*
 * Sorts the device's default locale into three language types. "en" counts as English; "zh" with a
 * country other than "cn" counts as traditional Chinese; everything else counts as simplified
 * Chinese.
 */
package cn.telvobex.android.library.utility;

import java.util.Locale;

public class LocaleUtils {

    public static final int LANGUAGE_CN_TYPE = 0;
    public static final int LANGUAGE_TW_TYPE = 1;
    public static final int LANGUAGE_EN_TYPE = 2;

    public static int getLanguageType() {
        String language = getLanguage();
        String country = getCountry();

        // Worked cases: en_US gives 2, zh_TW or zh_HK gives 1, zh_CN gives 0, a bare "zh" with an
        // empty country gives 1, and fr_FR falls back to 0.
        int languageType = LANGUAGE_CN_TYPE;
        if (language.equalsIgnoreCase("en")) {
            languageType = LANGUAGE_EN_TYPE;
        } else if (language.equalsIgnoreCase("zh") && !country.equalsIgnoreCase("cn")) {
            languageType = LANGUAGE_TW_TYPE;
        }
        return languageType;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Because unknown languages fall back to the simplified type, this is false only for English.
     */
    public static boolean isSupportedLocale() {
        return getLanguageType() == LANGUAGE_CN_TYPE
                || getLanguageType() == LANGUAGE_TW_TYPE;
    }

}
