package com.albevo.wave_iptv.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;

import com.albevo.wave_iptv.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlValidationUtils {
    private static final String TAG = "UrlValidationUtils";
    
    // Patterns for URL validation
    private static final Pattern URL_CLEANUP_PATTERN = Pattern.compile("^[A-Za-zÀ-ÿ\\s]{1,10}(https?://.*)", Pattern.CASE_INSENSITIVE);
    private static final Pattern M3U_EXTENSION_PATTERN = Pattern.compile("\\.(m3u8?|pls|xspf)(\\?.*)?$", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORTENED_URL_PATTERN = Pattern.compile("^https?://(tinyurl\\.com|bit\\.ly|goo\\.gl|short\\.link|t\\.co)/", Pattern.CASE_INSENSITIVE);
    private static final Pattern INVALID_TEXT_PATTERN = Pattern.compile("^[A-Za-zÀ-ÿ0-9\\s]+$");
    /**
     * Finds the first colon followed by up to five digits and then "/" or the end, which is
     * normally the port after the host.
     */
    private static final Pattern PORT_PATTERN = Pattern.compile(":(\\d{1,5})(?:/|$)");
    
    // List of unsupported services
    private static final String[] UNSUPPORTED_SERVICES = {
        "iptvcompanion.web.app",
        "play.google.com",
        "apps.apple.com",
        "microsoft.com/store"
    };
    
    // URL types
    public enum UrlType {
        XTREAM_CODES,    // URL with username & password (Xtream Codes API)
        M3U_DIRECT,      // Direct M3U/M3U8 playlist URL
        INVALID          // Not a valid IPTV URL
    }
    
    /**
     * Result class for URL validation and cleanup
     */
    public static class ValidationResult {
        public final boolean isValid;
        public final String cleanedUrl;
        public final String errorMessage;
        public final UrlType urlType;
        
        private ValidationResult(boolean isValid, String cleanedUrl, String errorMessage, UrlType urlType) {
            this.isValid = isValid;
            this.cleanedUrl = cleanedUrl;
            this.errorMessage = errorMessage;
            this.urlType = urlType;
        }
        
        public static ValidationResult success(String cleanedUrl, UrlType urlType) {
            return new ValidationResult(true, cleanedUrl, null, urlType);
        }
        
        public static ValidationResult error(String errorMessage) {
            return new ValidationResult(false, null, errorMessage, UrlType.INVALID);
        }
    }

    // Context for getting localized strings
    private static android.content.Context context;

    /**
     * Initialize the utility class with context for localized error messages
     * @param context Application context
     */
    public static void init(android.content.Context context) {
        UrlValidationUtils.context = context.getApplicationContext();
    }

    /**
     * Get localized error message
     * @param resId String resource ID
     * @return Localized error message
     */
    private static String getString(int resId) {
        if (context != null) {
            return context.getString(resId);
        }
        return "Error message not available";
    }

    /**
     * Validates and cleans up entered URL
     * @param rawUrl Raw entered URL
     * @return Validation result with cleaned up URL or error message
     */
    public static ValidationResult validateAndCleanUrl(String rawUrl) {
        if (rawUrl == null || rawUrl.trim().isEmpty()) {
            return ValidationResult.error(getString(R.string.error_url_empty));
        }

        String cleanedUrl = rawUrl.trim();

        // Step 0: Check if it's plain text (not a URL)
        if (isPlainText(cleanedUrl)) {
            return ValidationResult.error(getString(R.string.error_url_invalid_plain_text));
        }

        // Step 1: Clean up accidental text prefixes
        cleanedUrl = cleanAccidentalPrefixes(cleanedUrl);
        
        // Step 3: Ensure HTTP/HTTPS protocol
        cleanedUrl = ensureProtocol(cleanedUrl);

        // Step 4: Basic URL format validation
        if (!isValidUrlFormat(cleanedUrl)) {
            return ValidationResult.error(getString(R.string.error_url_invalid_format));
        }

        // Step 5: Check for unsupported services
        if (isUnsupportedService(cleanedUrl)) {
            return ValidationResult.error(getString(R.string.error_service_not_supported));
        }

        // Step 6: Check port range
        if (!isValidPort(cleanedUrl)) {
            return ValidationResult.error(getString(R.string.error_invalid_port));
        }

        // Step 7: Detect URL type and validate accordingly
        UrlType urlType = detectUrlType(cleanedUrl);
        
        if (urlType == UrlType.XTREAM_CODES) {
            // Validate Xtream Codes parameters
            if (!hasRequiredXtreamParams(cleanedUrl)) {
                return ValidationResult.error(getString(R.string.error_xtream_missing_params));
            }
        }
        
        return ValidationResult.success(cleanedUrl, urlType);
    }
    
    /**
     * Builds an Xtream Codes URL
     * @param server Server base URL
     * @param username Username
     * @param password Password
     * @return Complete Xtream Codes API URL
     */
    public static String buildXtreamUrl(String server, String username, String password) {
        // Clean up the server URL
        server = server.trim();
        server = ensureProtocol(server);
        
        // Remove trailing slash
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        
        // Build the complete URL with type=m3u_plus and output=ts
        String url = server + "/get.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&type=m3u_plus&output=ts";
        
        return url;
    }
    
    /**
     * Applies HTTPS to HTTP fallback
     * @param url Original URL
     * @return URL with HTTP instead of HTTPS
     */
    public static String applyHttpsFallback(String url) {
        if (url != null && url.startsWith("https://")) {
            // replaceFirst with a prefix check changes only the leading scheme.
            String fallback = url.replaceFirst("https://", "http://");
            Log.d(TAG, "Applying HTTPS to HTTP fallback: " + sanitizeUrlForLog(url) + " -> " + sanitizeUrlForLog(fallback));
            return fallback;
        }
        return url;
    }
    
    /**
     * Removes accidental text prefixes that are mistakenly prepended
     * Example: "abchttp://server.example:8080/get.php?..." 
     * becomes "http://server.example:8080/get.php?..."
     */
    private static String cleanAccidentalPrefixes(String url) {
        Matcher matcher = URL_CLEANUP_PATTERN.matcher(url);
        if (matcher.find()) {
            String cleanedUrl = matcher.group(1);
            Log.d(TAG, "Cleaned accidental prefix from URL: " + sanitizeUrlForLog(url) + " -> " + sanitizeUrlForLog(cleanedUrl));
            return cleanedUrl;
        }
        return url;
    }

    /**
     * Validates basic URL format
     */
    private static boolean isValidUrlFormat(String url) {
        try {
            // Try to create URL object for validation
            URL urlObj = new URL(url);
            
            // Check protocol
            String protocol = urlObj.getProtocol();
            if (!"http".equals(protocol) && !"https".equals(protocol)) {
                return false;
            }

            // Check host
            String host = urlObj.getHost();
            if (host == null || host.isEmpty()) {
                return false;
            }

            // Additional domain pattern check
            return Patterns.DOMAIN_NAME.matcher(host).matches() || 
                   Patterns.IP_ADDRESS.matcher(host).matches();
            
        } catch (MalformedURLException e) {
            return false;
        }
    }
    
    /**
     * Detects the type of URL based on its structure
     */
    private static UrlType detectUrlType(String url) {
        // Check if it's an Xtream Codes URL
        if (XtreamUrlParser.isLikelyXtreamUrl(url)) {
            return UrlType.XTREAM_CODES;
        }
        
        // Check if it's a direct M3U/M3U8 URL
        if (isM3uUrl(url)) {
            return UrlType.M3U_DIRECT;
        }
        
        // Default to M3U_DIRECT for any other valid URL
        return UrlType.M3U_DIRECT;
    }
    
    /**
     * Checks if URL points to an M3U/M3U8 file
     */
    private static boolean isM3uUrl(String url) {
        // Check for M3U extensions
        if (M3U_EXTENSION_PATTERN.matcher(url).find()) {
            return true;
        }
        
        // Check for common M3U playlist indicators
        String urlLower = url.toLowerCase();
        // A URL containing these host names or path fragments counts as a playlist even without an
        // extension.
        return urlLower.contains("/playlist") || 
               urlLower.contains("/channels") ||
               urlLower.contains("github.com") ||
               urlLower.contains("githubusercontent.com") ||
               urlLower.contains("dropbox.com");
    }
    
    /**
     * Checks if the URL has the required Xtream Codes parameters
     */
    private static boolean hasRequiredXtreamParams(String url) {
        try {
            Uri uri = Uri.parse(url);
            String username = uri.getQueryParameter("username");
            String password = uri.getQueryParameter("password");
            
            // Both parameters must be present and non-empty.
            return username != null && !username.isEmpty() && 
                   password != null && !password.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Checks if the text is plain text rather than a URL
     */
    private static boolean isPlainText(String text) {
        // Check if it contains common URL indicators
        if (text.contains("://") || text.contains(".")) {
            // Has URL-like characteristics
            return INVALID_TEXT_PATTERN.matcher(text).matches() && 
                   !text.contains("://") &&
                   !text.matches("^[\\w.-]+\\.[\\w]+.*");
        }
        // Plain text typically has no protocol or domain structure
        return true;
    }

    /**
     * Check if URL uses an unsupported service
     */
    private static boolean isUnsupportedService(String url) {
        String lowerUrl = url.toLowerCase();
        for (String service : UNSUPPORTED_SERVICES) {
            // Substring match on the whole lowercased URL, so the names also match inside paths or
            // queries.
            if (lowerUrl.contains(service)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if URL contains valid port number (1-65535)
     */
    private static boolean isValidPort(String url) {
        Matcher portMatcher = PORT_PATTERN.matcher(url);
        if (portMatcher.find()) {
            try {
                // Five digits always parse as an int, so only the range check can fail, e.g.
                // ":70000" or ":0".
                int port = Integer.parseInt(portMatcher.group(1));
                return port >= 1 && port <= 65535;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        // No port specified - that's okay
        return true;
    }
    
    /**
     * Ensures URL starts with http:// or https://
     */
    private static String ensureProtocol(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        
        // Check if it looks like a domain
        if (url.matches("^[\\w.-]+\\.[\\w]+(:\\d+)?(/.*)?$")) {
            Log.d(TAG, "Adding http:// protocol to URL: " + sanitizeUrlForLog(url));
            return "http://" + url;
        }
        
        return url;
    }
    
    
    /**
     * Sanitizes URL for logging (removes credentials)
     */
    public static String sanitizeUrlForLog(String url) {
        if (url == null) return "null";
        
        // Replace username and password in query strings with asterisks
        return url.replaceAll("username=[^&]+", "username=***")
                  .replaceAll("password=[^&]+", "password=***");
    }
}
