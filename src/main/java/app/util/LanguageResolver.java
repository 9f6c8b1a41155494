/*
 * Picks the app language code: a language saved in the app's private preferences wins, otherwise
 * the device language if it is supported, otherwise English.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public abstract class LanguageResolver {
    public static final HashSet supportedLanguages;

    static {
        String[] arr = {"fr", "en", "es", "it", "pt", "de", "pl", "tr", "nl", "ar", "hr"};
        supportedLanguages = new HashSet(Arrays.asList(arr));
    }

    public static String resolveLanguage(Context context) {
        HashSet supported = LanguageResolver.supportedLanguages;
        SharedPreferences prefs = context.getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE);
        String savedLanguage = prefs.getString("selected_language", "");
        // A saved value is returned as is, without checking it against the supported set.
        if (savedLanguage != null && !savedLanguage.isEmpty()) {
            return savedLanguage;
        }
        // With nothing saved, a device language of "de" gives "de", while unsupported "ja" gives
        // "en".
        String locale = Locale.getDefault().getLanguage();
        return supported.contains(locale) ? locale : "en";
    }
}
