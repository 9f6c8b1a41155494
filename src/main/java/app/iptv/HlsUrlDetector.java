package app.iptv;

import android.net.Uri;

import java.util.List;
import java.util.Locale;

/**
 * Heuristic detector for IPTV HLS (m3u8) URLs.
 */
public final class HlsUrlDetector {

    /** The data-source factories this detector was created with. */
    public final DataSourceFactories factories;

    public HlsUrlDetector(DataSourceFactories factories) {
        this.factories = factories;
    }

    /**
     * True if the supplied URI string looks like an HLS playlist URL.
     *
     * Checks, in order:
     *   1. lower-cased URL contains ".m3u8"                      -> HLS
     *   2. lower-cased URL contains "/hls/"                      -> HLS
     *   3. contains "/timeshift/" AND "output" query == "m3u8"  -> HLS
     *   4. "output" query == m3u8 / hls                          -> HLS
     *   5. path segments == 3:
     *        s0 == "live" AND s2 has no "." AND s2 in {sd,hd,fhd,uhd,auto} -> HLS
     * Any parse exception falls through to false.
     */
    public static boolean isHlsUrl(String url) {
        // A null URL is never treated as HLS.
        if (url == null) {
            return false;
        }
        // Locale.US keeps lower-casing stable under locales with special casing rules.
        String lower = url.toLowerCase(Locale.US);
        // 1
        if (lower.contains(".m3u8")) return true;
        // 2
        if (lower.contains("/hls/")) return true;
        // 3
        if (lower.contains("/timeshift/")) {
            // Parsing failures here fall through to the later checks instead of ending the test.
            try {
                Uri uri = Uri.parse(url);
                String output = uri.getQueryParameter("output");
                if ("m3u8".equalsIgnoreCase(output)) return true;
            } catch (Exception ignored) {
            }
        }
        // 4 & 5 (grouped under one try)
        try {
            Uri uri = Uri.parse(url);
            String output = uri.getQueryParameter("output");
            if ("m3u8".equalsIgnoreCase(output) || "hls".equalsIgnoreCase(output)) {
                return true;
            }
            List<String> segments = uri.getPathSegments();
            // Example: "/live/channel/hd" has three segments, starts with "live" and ends in a
            // quality token, so it counts as HLS.
            if (segments != null && segments.size() == 3) {
                String s0 = segments.get(0).toLowerCase(Locale.ROOT);
                String s2 = segments.get(2).toLowerCase(Locale.ROOT);
                // A dot in the last segment suggests a file name such as "hd.ts", which is not
                // taken as HLS.
                boolean sawDot = s2.contains(".");
                boolean qualityHit = "sd".equals(s2) || "hd".equals(s2)
                        || "fhd".equals(s2) || "uhd".equals(s2) || "auto".equals(s2);
                if ("live".equals(s0) && !sawDot && qualityHit) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
