// Stand-in for the maker's utility library (oms.mmc.util): simplified/traditional Chinese
// conversion with the platform's ICU transliterator (Android 7+; older systems keep the text).
// convert() writes text in the script of the device's language.
package oms.mmc.util;

import android.os.Build;

import java.util.Locale;

public class TextConverter {

    public static String toTraditional(String text) {
        return transliterate("Hans-Hant", text);
    }

    public static String toSimplified(String text) {
        return transliterate("Hant-Hans", text);
    }

    /** Traditional for a Taiwan, Hong Kong, Macau or Hant locale; simplified otherwise. */
    public static String convert(String text) {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        boolean traditional = "zh".equals(locale.getLanguage())
                && ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                || locale.toString().contains("Hant"));
        return traditional ? toTraditional(text) : toSimplified(text);
    }

    private static String transliterate(String id, String text) {
        if (text == null || Build.VERSION.SDK_INT < 24) {
            return text;
        }
        return android.icu.text.Transliterator.getInstance(id).transliterate(text);
    }
}
