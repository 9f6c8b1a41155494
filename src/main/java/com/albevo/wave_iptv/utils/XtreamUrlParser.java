package com.albevo.wave_iptv.utils;

import java.util.Locale;

/**
 * Recognises playlist URLs of the Xtream Codes form (get.php / player_api.php, or username and
 * password query parameters).
 */
public final class XtreamUrlParser {
    private XtreamUrlParser() {
    }

    public static boolean isLikelyXtreamUrl(String url) {
        if (url == null) {
            return false;
        }
        String u = url.toLowerCase(Locale.ROOT);
        return u.contains("/get.php") || u.contains("/player_api.php")
                || u.contains("username=") || u.contains("password=");
    }
}
