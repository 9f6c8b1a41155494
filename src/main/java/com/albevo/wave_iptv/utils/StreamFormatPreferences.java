package com.albevo.wave_iptv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Helpers for stream URL preferences. Only live stream URLs are rewritten;
 * other URLs keep their original extension.
 */
public final class StreamFormatPreferences {

    public static final String PREFS_GENERAL = "IPTVPrefs";
    public static final String KEY_STREAM_FORMAT = "stream_delivery_format";
    public static final String FORMAT_TS = "ts";
    public static final String FORMAT_HLS = "hls";

    private StreamFormatPreferences() {
    }

    @NonNull
    public static String getPreferredFormat(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_GENERAL, Context.MODE_PRIVATE);
        return prefs.getString(KEY_STREAM_FORMAT, FORMAT_TS);
    }

    public static boolean isHlsPreferred(@NonNull Context context) {
        return FORMAT_HLS.equals(getPreferredFormat(context));
    }

    /**
     * Resolves a live channel stream URL according to the user preference.
     * MPEG-TS (.ts) is the default for live TV; HLS (.m3u8) is used only when
     * the user selects it. URLs without "/live/" are returned unchanged.
     */
    @Nullable
    public static String resolveLiveUrl(@NonNull Context context, @Nullable String url) {
        if (url == null) {
            return null;
        }
        // Only URLs with a "/live/" path segment are rewritten; other stream types keep their
        // extension.
        if (!url.contains("/live/")) {
            return url;
        }

        String format = getPreferredFormat(context);
        if (FORMAT_HLS.equals(format)) {
            return withExtension(url, "m3u8");
        }
        if (FORMAT_TS.equals(format)) {
            return withExtension(url, "ts");
        }
        // An unrecognised stored format leaves the URL unchanged.
        return url;
    }

    @NonNull
    private static String withExtension(@NonNull String url, @NonNull String extension) {
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (path == null) {
                return url;
            }

            int lastSlash = path.lastIndexOf('/');
            String directory = lastSlash >= 0 ? path.substring(0, lastSlash + 1) : "";
            String fileName = lastSlash >= 0 ? path.substring(lastSlash + 1) : path;
            if (fileName.isEmpty()) {
                // A path ending in "/" gets "index." plus the extension appended.
                fileName = "index." + extension;
            } else {
                int dot = fileName.lastIndexOf('.');
                // dot > 0 keeps a leading-dot name whole: "123" becomes "123.m3u8" and "123.ts"
                // becomes "123.m3u8".
                String base = dot > 0 ? fileName.substring(0, dot) : fileName;
                fileName = base + '.' + extension;
            }

            String updatedPath = directory + fileName;
            // Only the path is replaced; scheme, host, port and query are kept.
            return uri.buildUpon().path(updatedPath).build().toString();
        } catch (Exception ignored) {
            return url;
        }
    }
}
