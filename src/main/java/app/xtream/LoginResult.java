package app.xtream;

import java.util.HashMap;
import java.util.Map;

import app.util.UrlValidationUtils;

/**
 * Xtream credentials read from a player URL or from the server, username and password fields
 * (XtreamUrls.parseUrl / fromCredentials): the server part, the credentials and the URL's other
 * query parameters when it succeeded, else the error message. The account is shown by its
 * username ({@code displayId}); {@link #toUrl()} builds the M3U playlist URL of the account.
 */
public final class LoginResult {
    public final String server;
    public final String host;
    public final String username;
    public final String password;
    public final String displayId;
    public final boolean success;
    public final boolean valid;
    public final String error;
    public final Map<String, String> params;

    public LoginResult(String server, String username, String password, boolean success, String error,
                       Map<String, String> params) {
        this.server = server;
        this.host = server;
        this.username = username;
        this.password = password;
        this.displayId = username;
        this.success = success;
        this.valid = success;
        this.error = error;
        this.params = params != null ? params : new HashMap<>();
    }

    public static LoginResult failure(String error) {
        return new LoginResult(null, null, null, false, error, null);
    }

    /** The account's M3U playlist URL (get.php with the credentials); null when parsing failed. */
    public String toUrl() {
        if (!success) {
            return null;
        }
        return UrlValidationUtils.buildXtreamPlaylistUrl(server, username, password);
    }

    public String toPlaylistUrl() {
        return toUrl();
    }
}
