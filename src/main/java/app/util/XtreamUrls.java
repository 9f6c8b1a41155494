/*
 * Turns Xtream-style portal URLs, or separate server, username and password values, into a
 * LoginResult. UrlValidationUtils cleans and checks the input; regexes then pull out the server
 * prefix and query parameters, and failures carry localized messages. Without appContext, messages
 * fall back to a fixed English text.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.albevo.wave_iptv.R;

import app.epg.AppHelpers;

import app.xtream.LoginResult;
import app.model.ParseResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class XtreamUrls {
    public static Context appContext;
    /**
     * Flag 2 is CASE_INSENSITIVE; a known API endpoint must be followed by a query with username=
     * appearing before password=.
     */
    public static final Pattern portalPattern =
            Pattern.compile("/(get\\.php|player_api\\.php|panel_api\\.php|xmltv\\.php)\\?.*username=.*" +
                            "password=", 2);
    /**
     * Captures scheme, host and optional port, without the path, since the host part cannot
     * contain '/'.
     */
    public static final Pattern serverPattern =
            Pattern.compile("^(https?://[^/]+(?::\\d+)?)", 2);
    /**
     * A port is a colon, 1 to 5 digits, then '/' or end; the scheme's "://" does not match because
     * no digit follows its colon.
     */
    public static final Pattern portPattern = Pattern.compile(":(\\d{1,5})(?:/|$)");

    /**
     * For a URL with a scheme, a host with a port and a path, only the scheme, host and port are
     * returned.
     */
    public static String extractServerUrl(String url) {
        Matcher m = serverPattern.matcher(url);
        if (!m.find()) {
            return null;
        }
        String server = m.group(1);
        int schemeEnd = server.indexOf("://") + 3;
        int pathStart = server.indexOf('/', schemeEnd);
        if (pathStart > 0) {
            server = server.substring(0, pathStart);
        }
        while (server.endsWith("/")) {
            server = AppHelpers.dropSuffix(1, 0, server);
        }
        return server;
    }

    public static String errorText(int resId) {
        return appContext != null ? appContext.getString(resId) : "Error message not available";
    }

    /**
     * Known endpoints match at once; otherwise both words must appear, and a port, if present,
     * must be 1 to 65535, so ":0/" fails and ":8080/" passes.
     */
    public static boolean isXtreamUrl(String url) {
        if (portalPattern.matcher(url).find()) {
            return true;
        }
        if (!url.contains("username") || !url.contains("password")) {
            return false;
        }
        Matcher portMatcher = portPattern.matcher(url);
        if (!portMatcher.find()) {
            return true;
        }
        try {
            int port = Integer.parseInt(portMatcher.group(1));
            return port >= 1 && port <= 65535;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static LoginResult parseUrl(String input) {
        if (input == null || input.trim().isEmpty()) {
            return LoginResult.failure(errorText(R.string.error_url_empty));
        }
        ParseResult validation = UrlValidationUtils.validateUrl(input);
        if (!validation.valid) {
            return LoginResult.failure((String) validation.errorMessage);
        }
        String cleanedUrl = (String) validation.value;
        // Credentials are masked before logging.
        Log.d("XtreamUrlParser", "Parsing cleaned URL: " + UrlValidationUtils.maskCredentials(cleanedUrl));
        // Any validation format code other than 1 is rejected as not an Xtream URL.
        if (validation.format != 1) {
            return LoginResult.failure(errorText(R.string.error_xtream_url_format_not_recognized));
        }
        try {
            Uri uri = Uri.parse(cleanedUrl);
            String server = extractServerUrl(cleanedUrl);
            if (server == null) {
                return LoginResult.failure(errorText(R.string.error_cannot_extract_server_url));
            }
            // parseQuery keeps values encoded, so they are decoded below.
            HashMap<String, String> params = parseQuery(uri);
            String username = params.get("username");
            String password = params.get("password");
            if (username == null || username.isEmpty()) {
                return LoginResult.failure(errorText(R.string.error_username_missing_in_url));
            }
            if (password == null || password.isEmpty()) {
                return LoginResult.failure(errorText(R.string.error_password_missing_in_url));
            }
            try {
                // URLDecoder also turns '+' into a space; if decoding fails, the raw values are
                // kept and only a warning is logged.
                username = URLDecoder.decode(username, "UTF-8");
                password = URLDecoder.decode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.w("XtreamUrlParser", errorText(R.string.error_url_decoding_using_raw_values), e);
            }
            // Removing the credentials leaves only the extra query parameters to pass into the
            // result.
            params.remove("username");
            params.remove("password");
            return new LoginResult(server, username, password, true, null, params);
        } catch (Exception e) {
            Log.e("XtreamUrlParser", errorText(R.string.error_parsing_url), e);
            // Any unexpected exception becomes a failure whose message includes the exception
            // text.
            return LoginResult.failure(errorText(R.string.error_parsing_url) + ": " + e.getMessage());
        }
    }

    /**
     * Splits the encoded query on '&' and each pair at its first '='. Pairs without '=', or with
     * an empty key or value, are skipped, and later duplicates overwrite earlier ones. Example:
     * "a=1&b=&=x&c=2=3" gives {a=1, c=2=3}.
     */
    public static HashMap parseQuery(Uri uri) {
        HashMap params = new HashMap();
        if (uri == null) {
            return params;
        }
        try {
            String query = uri.getEncodedQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf("=");
                    if (eq > 0 && eq < pair.length() - 1) {
                        params.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("XtreamUrlParser", errorText(R.string.error_parsing_parameters), e);
        }
        return params;
    }

    /**
     * Each field must be non-blank; a playlist URL is built from them and validated before the
     * server is extracted.
     */
    public static LoginResult fromCredentials(String serverUrl, String username, String password) {
        if (serverUrl == null || serverUrl.trim().isEmpty()) {
            return LoginResult.failure(errorText(R.string.error_server_url_empty));
        }
        if (username == null || username.trim().isEmpty()) {
            return LoginResult.failure(errorText(R.string.error_username_empty));
        }
        if (password == null || password.trim().isEmpty()) {
            return LoginResult.failure(errorText(R.string.error_password_empty));
        }
        String generatedUrl = UrlValidationUtils.buildXtreamPlaylistUrl(serverUrl, username, password);
        ParseResult validation = UrlValidationUtils.validateUrl(generatedUrl);
        if (!validation.valid) {
            return LoginResult.failure((String) validation.errorMessage);
        }
        String rawUrl = (String) validation.value;
        String server = extractServerUrl(rawUrl);
        if (server == null) {
            return LoginResult.failure(errorText(R.string.error_cannot_extract_server_url));
        }
        // The result stores trimmed credentials and no extra parameters.
        return new LoginResult(server, username.trim(), password.trim(), true, null, new HashMap());
    }
}
