package app.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;

import com.albevo.wave_iptv.R;

import app.model.ParseResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UrlValidationUtils {

    private static final String TAG = "UrlValidationUtils";
    
    // Reference to application context for accessing string resources
    public static Context appContext;
    
    // Precompiled patterns for URL cleaning
    public static final Pattern PREFIX_PATTERN = Pattern.compile("^[A-Za-zÀ-ÿ\\s]{1,10}(https?://.*)", Pattern.CASE_INSENSITIVE);
    
    public static final Pattern PLAYLIST_EXTENSION_PATTERN = Pattern.compile("\\.(m3u8?|pls|xspf)(\\?.*)?$", Pattern.CASE_INSENSITIVE);
    public static final Pattern SHORTENER_PATTERN = Pattern.compile("^https?://(tinyurl\\.com|bit\\.ly|goo\\.gl|short\\.link|t\\.co)/", Pattern.CASE_INSENSITIVE);
    public static final Pattern PLAIN_TEXT_PATTERN = Pattern.compile("^[A-Za-zÀ-ÿ0-9\\s]+$");
    public static final Pattern PORT_PATTERN = Pattern.compile(":(\\d{1,5})(?:/|$)");
    
    // Unsupported services/domains
    public static final String[] UNSUPPORTED_HOSTS = {
        "iptvcompanion.web.app",
        "play.google.com",
        "apps.apple.com",
        "microsoft.com/store"
    };
    
    /**
     * Downgrade HTTPS URLs to HTTP for fallback.
     * Only downgrades if the URL starts with https://, leaving http:// URLs unchanged.
     *
     * @param url URL to potentially downgrade
     * @return HTTP version of URL if input was HTTPS, otherwise unchanged input
     */
    public static String downgradeToHttp(String url) {
        if (url == null)
            return url;
        if (url.startsWith("https://")) {
            String httpUrl = url.replaceFirst("https://", "http://");
            Log.d(TAG, "Applying HTTPS to HTTP fallback: " + maskCredentials(url) + " -> " + maskCredentials(httpUrl));
            return httpUrl;
        }
        return url;
    }

    /**
     * Build a canonical Xtream playlist URL from components.
     * Output uses type=m3u_plus&output=ts.
     *
     * @param base     Server base URL
     * @param username Xtream username
     * @param password Xtream password
     * @return Generated playlist URL
     */
    public static String buildXtreamPlaylistUrl(String base, String username, String password) {
        String srv = addHttpProtocol(base.trim());
        // Strips every trailing slash so the appended "/get.php" never produces a double slash.
        while (srv.endsWith("/"))
            srv = srv.substring(0, srv.length() - 1);
        
        // Username and password are percent-encoded, so characters such as '&' or '#' in
        // them stay within their own query values.
        return srv + "/get.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password) +
                "&type=m3u_plus&output=ts";
    }
    
    public static String addHttpProtocol(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // Check if URL looks like a domain (contains a dot and no spaces)
            if (url.matches("^[\\w.-]+\\.[\\w]+(:\\d+)?(/.*)?$")) {
                Log.d(TAG, "Adding http:// protocol to URL: " + maskCredentials(url));
                return "http://" + url;
            }
        }
        return url;
    }
    
    public static String extractId(Uri uri) {
        if (uri == null)
            return null;
        String id = uri.getQueryParameter("id");
        // A non-blank "id" query parameter wins over any id found in the path.
        if (id != null && !(id = id.trim()).isEmpty())
            return id;
        List<String> segs = uri.getPathSegments();
        if (segs == null || segs.isEmpty())
            return null;
        // The "file/d/<id>" form is tried before the bare "d/<id>" form; the bound i + 2 < size
        // keeps the id segment in range.
        for (int i = 0; i + 2 < segs.size(); i++) {
            if ("file".equalsIgnoreCase(segs.get(i)) && "d".equalsIgnoreCase(segs.get(i + 1))) {
                String cand = segs.get(i + 2);
                return (cand != null && !(cand = cand.trim()).isEmpty()) ? cand : null;
            }
        }
        for (int i = 0; i + 1 < segs.size(); i++) {
            if ("d".equalsIgnoreCase(segs.get(i))) {
                String cand = segs.get(i + 1);
                return (cand != null && !(cand = cand.trim()).isEmpty()) ? cand : null;
            }
        }
        return null;
    }

    /**
     * Helper method to retrieve error messages from string resources
     */
    public static String getErrorMessage(int resId) {
        if (appContext != null) {
            return appContext.getString(resId);
        }
        // Fallback message if context is not available
        return "Error message not available";
    }

    public static String normalizeShareLink(String u) {
        if (u == null)
            return null;
        u = u.trim();
        if (u.isEmpty())
            return u;
        try {
            URL url = new URL(u);
            String host = url.getHost();
            String path = url.getPath();
            String query = url.getQuery();
            Uri parsed = Uri.parse(u);
            // For Google Drive, build a direct-download URI using the encoded file id
            String id = extractId(parsed);
            // The id is taken from the path or query before the host check, so a non-Drive URL
            // with an "id" parameter falls through to the other rules.
            if (id != null && ("drive.usercontent.google.com".equalsIgnoreCase(host)
                    || "drive.google.com".equalsIgnoreCase(host)
                    || "www.drive.google.com".equalsIgnoreCase(host)
                    || "docs.google.com".equalsIgnoreCase(host))) {
                return "https://docs.google.com/uc?export=download&id=" + Uri.encode(id);
            }
            if ("github.com".equalsIgnoreCase(host) && path != null && path.contains("/blob/")) {
                return "https://raw.githubusercontent.com" + path.replaceFirst("/blob/", "/");
            }
            // This branch is reached only when the previous one did not match; any github.com path
            // with "/blob/" has already returned above.
            if ("github.com".equalsIgnoreCase(host) && query != null && query.contains("raw=1") && path != null && path.contains("/blob/")) {
                return "https://raw.githubusercontent.com" + path.replaceFirst("/blob/", "/");
            }
            if ("gist.github.com".equalsIgnoreCase(host)) {
                return u.replace("gist.github.com", "gist.githubusercontent.com");
            }
            if ("www.dropbox.com".equalsIgnoreCase(host) || "dropbox.com".equalsIgnoreCase(host)) {
                // The second replace also runs on text already containing
                // "dl.dropboxusercontent.com", so the order of the two replaces determines the
                // final host.
                String d = u.replace("www.dropbox.com", "dl.dropboxusercontent.com").replace("dropbox.com", "dl.dropboxusercontent.com");
                if (d.contains("dl=0")) {
                    d = d.replace("dl=0", "dl=1");
                }
                return d;
            }
        } catch (Exception ignored) {
        }
        // Any parse failure or unmatched host returns the trimmed input unchanged.
        return u;
    }

    /**
     * Trim a server URL and strip its trailing slashes.
     */
    public static String stripTrailingSlashes(String url) {
        if (url == null)
            return null;
        String trimmed = url.trim();
        while (trimmed.endsWith("/"))
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        return trimmed;
    }

    /**
     * Mask sensitive Xtream credentials in a URL for safe logging.
     * Replaces username=VALUE and password=VALUE with masked values.
     * 
     * @param url The URL potentially containing credentials
     * @return Masked URL safe for logging
     */
    public static String maskCredentials(String url) {
        if (url == null) return "null";
        // Each value is masked up to the next '&', so a value containing a raw '&' is only partly
        // hidden.
        return url.replaceAll("username=[^&]+", "username=***")
                  .replaceAll("password=[^&]+", "password=***");
    }

    /**
     * Validates and normalizes the M3U URL input from the user.
     * Applies format checks, service restrictions, and normalization rules.
     *
     * @param input The raw URL string from the user
     * @return ParseResult containing normalized URL or an error message
     */
    public static ParseResult validateUrl(String input) {
        if (input == null || input.trim().isEmpty()) {
            return ParseResult.error(getErrorMessage(R.string.error_url_empty));
        }
        
        String cleanedInput = input.trim();
        
        // Check for plain text input that should not be a URL
        if (isPlainTextWithoutUrl(cleanedInput)) {
            return ParseResult.error(getErrorMessage(R.string.error_url_invalid_plain_text));
        }
        
        // Clean accidental text prefix if URL is present (common user error)
        Matcher prefixMatcher = PREFIX_PATTERN.matcher(cleanedInput);
        if (prefixMatcher.find()) {
            String accidentalPrefix = prefixMatcher.group(1);
            Log.d(TAG, "Cleaned accidental prefix from URL: " + maskCredentials(cleanedInput) + " -> " + maskCredentials(accidentalPrefix));
            cleanedInput = accidentalPrefix;
        }
        
        // Add http:// protocol if missing for domain-like input
        String normalizedInput = addHttpProtocol(cleanedInput);
        
        try {
            // Parse as URL to extract details
            URL url = new URL(normalizedInput);
            String host = url.getHost();
            String protocol = url.getProtocol();
            
            // Check if this is a valid URL
            if ((!"http".equals(protocol) && !"https".equals(protocol))
                    || host == null || host.isEmpty()) {
                return ParseResult.error(getErrorMessage(R.string.error_url_invalid_format));
            }
            
            // Additional validation for domain format
            if (!Patterns.DOMAIN_NAME.matcher(host).matches()
                    && !Patterns.IP_ADDRESS.matcher(host).matches()) {
                return ParseResult.error(getErrorMessage(R.string.error_url_invalid_format));
            }
            
            // Check against unsupported services
            String lowerUrl = normalizedInput.toLowerCase();
            for (String unsupportedHost : UNSUPPORTED_HOSTS) {
                // Substring match on the whole URL, so a listed host appearing in a path or query
                // also causes rejection.
                if (lowerUrl.contains(unsupportedHost)) {
                    return ParseResult.error(getErrorMessage(R.string.error_service_not_supported));
                }
            }
            
            // Port validation using pre-compiled pattern
            Matcher portMatcher = PORT_PATTERN.matcher(normalizedInput);
            if (portMatcher.find()) {
                try {
                    int port = Integer.parseInt(portMatcher.group(1));
                    if (port < 1 || port > 65535) {
                        return ParseResult.error(getErrorMessage(R.string.error_invalid_port));
                    }
                } catch (NumberFormatException e) {
                    // Cannot occur for at most five digits, but returns the same error as an
                    // out-of-range port.
                    return ParseResult.error(getErrorMessage(R.string.error_invalid_port));
                }
            }
            
            // Determine URL type: 1 = Xtream, 2 = M3U
            int urlType;
            if (XtreamUrls.isXtreamUrl(normalizedInput)) {
                urlType = 1;
                // Check for required Xtream parameters
                try {
                    Uri u = Uri.parse(normalizedInput);
                    String user = u.getQueryParameter("username");
                    String pass = u.getQueryParameter("password");
                    // Xtream links need non-empty username and password; the playlist URL is built
                    // from both.
                    if (user == null || user.isEmpty() || pass == null || pass.isEmpty()) {
                        return ParseResult.error(getErrorMessage(R.string.error_xtream_missing_params));
                    }
                } catch (Exception e) {
                    return ParseResult.error(getErrorMessage(R.string.error_xtream_missing_params));
                }
            } else if (PLAYLIST_EXTENSION_PATTERN.matcher(normalizedInput).find() || 
                      normalizedInput.toLowerCase().contains("/playlist") || 
                      normalizedInput.toLowerCase().contains("/channels") ||
                      normalizedInput.toLowerCase().contains("github.com") ||
                      normalizedInput.toLowerCase().contains("githubusercontent.com") ||
                      normalizedInput.toLowerCase().contains("dropbox.com")) {
                // Accept plain links, GitHub, Dropbox, and other playlist hosts
                urlType = 2;
            } else {
                // Not clearly playlist, but still allow if unsure (safe default)
                urlType = 2;
            }
            
            // Create successful result with normalized URL
            return new ParseResult(normalizedInput, null, urlType, true);
            
        } catch (MalformedURLException e) {
            return ParseResult.error(getErrorMessage(R.string.error_url_invalid_format));
        }
    }
    
    /**
     * Checks if the input is plain text without a URL
     * that should not be accepted as a valid URL.
     */
    private static boolean isPlainTextWithoutUrl(String input) {
        // Input with neither a scheme nor a dot
        if (!input.contains("://") && !input.contains(".")) {
            return true;
        }
        
        // Look for input that is only words, spaces, and possibly numbers
        return PLAIN_TEXT_PATTERN.matcher(input).matches() && !input.contains("://") && !input.matches("^[\\w.-]+\\.[\\w]+.*");
    }
}
