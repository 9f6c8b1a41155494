/*
 * Runs one of four blocking HTTP jobs, picked by mode, against the url and IptvApi client captured
 * at construction. Modes 0 and 1 pass fixed header maps to IptvApi.openStream; mode 0 asks for
 * gzip or deflate, and mode 1 asks for identity encoding. Mode 2 tries each User-Agent profile in
 * turn, follows up to five redirects per profile, and returns the parsed JSON body. Any other mode
 * calls IptvApi.fetchJson and, if an https URL failed at the transport level, retries it once over
 * plain HTTP. Checked exceptions never leave get() directly: they are wrapped in
 * CompletionException, or rethrown when they are already RuntimeExceptions.
 */
package app.api;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CompletionException;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import org.json.JSONArray;

import app.util.UrlValidationUtils;

// Background HTTP tasks of the API client: EPG downloads, calls rotating User-Agent profiles, HTTPS-to-HTTP fallback
public final /* synthetic */ class ApiCallSupplier implements Supplier {
    /**
     * Selects the branch of get(): 0, 1 and 2 are handled explicitly, and every other value takes
     * the fetchJson path with the HTTPS-to-HTTP fallback.
     */
    public final /* synthetic */ int mode;
    public final /* synthetic */ IptvApi client;
    public final /* synthetic */ String url;

    /**
     * The parameter order (mode, url, client) differs from the field order, so callers must pass
     * the URL second.
     */
    public /* synthetic */ ApiCallSupplier(int i, String targetUrl, IptvApi ref) {
        this.mode = i;
        this.client = ref;
        this.url = targetUrl;
    }

    @Override
    public final /* synthetic */ Object get() {
        switch (this.mode) {
            case 0: {
                String targetUrl = this.url;
                // getClass() is used only as a null check: a null client throws
                // NullPointerException before any request is sent.
                this.client.getClass();
                try {
                    HashMap<String, String> headers = new HashMap<>();
                    // This map differs from case 1 in its Accept-Encoding value and in the final
                    // boolean passed to openStream.
                    headers.put("Accept-Encoding", "gzip, deflate");
                    headers.put("User-Agent", "WaveIPTV/1.0");
                    headers.put("Accept", "application/xml, text/xml, */*");
                    return IptvApi.openStream(targetUrl, headers, "EPG optimisé", true);
                } catch (IOException e) {
                    Log.e("IdAPI", "Erreur lors de la récupération optimisée de l'EPG", e);
                    // get() cannot declare IOException, so wrapping it in the unchecked
                    // CompletionException is the only way the failure can propagate.
                    throw new CompletionException(e);
                }
            }
            case 1: {
                String targetUrl = this.url;
                this.client.getClass();
                try {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("User-Agent", "WaveIPTV/1.0");
                    headers.put("Accept", "application/xml, text/xml, */*");
                    headers.put("Accept-Encoding", "identity");
                    return IptvApi.openStream(targetUrl, headers, "EPG", false);
                } catch (IOException e) {
                    Log.e("IdAPI", "Erreur lors de la récupération de l'EPG", e);
                    throw new CompletionException(e);
                }
            }
            case 2: {
                this.client.getClass();
                Throwable lastError = null;
                // Each pass uses one profile, in list order. lastError keeps the most recent
                // failure so the final throw can report it.
                for (int attempt = 0; attempt < IptvApi.USER_AGENT_PROFILES.size(); attempt++) {
                    UserAgentProfile profile = IptvApi.USER_AGENT_PROFILES.get(attempt);
                    String currentUrl = this.url;
                    // The redirect counter restarts for every profile, so the five-redirect limit
                    // applies per profile, not to the whole call.
                    int redirectCount = 0;
                    // The loop follows redirects for the current profile. It ends by returning a
                    // body, by throwing, or by a break that moves to the next profile.
                    while (true) {
                        HttpURLConnection conn = null;
                        InputStream rawStream = null;
                        try {
                            conn = IptvApi.openConnection2(90000, currentUrl);
                            if (profile.gzipEnabled) {
                                conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
                            } else {
                                conn.setRequestProperty("Accept-Encoding", "identity");
                            }
                            conn.setRequestProperty("User-Agent", profile.userAgent);
                            conn.setRequestProperty("Accept", "application/json, text/plain, */*");
                            int status = conn.getResponseCode();
                            boolean isRedirect = IptvApi.isRedirectStatus(status);
                            String profileLabel = profile.name;
                            if (isRedirect) {
                                redirectCount++;
                                // The sixth redirect aborts this profile. The IOException is
                                // caught below, and because it is an IOException but not an
                                // HttpStatusException, the next profile is tried unless this was
                                // the last one.
                                if (redirectCount > 5) {
                                    throw new IOException("Trop de redirections détectées pour " + this.url);
                                }
                                String location = conn.getHeaderField("Location");
                                // A redirect without a usable Location header becomes an
                                // HttpStatusException, which the catch block never retries, so the
                                // whole call fails.
                                if (location == null || location.isEmpty()) {
                                    throw new HttpStatusException(status, conn.getResponseMessage());
                                }
                                URL baseUrl = new URL(currentUrl);
                                URL redirectedUrl = new URL(baseUrl, location);
                                Log.w("IdAPI", String.format("HTTP %d redirection détectée (API limité) de %s vers %s [profil=%s]", status, currentUrl, redirectedUrl, profileLabel));
                                currentUrl = redirectedUrl.toString();
                                // The connection is nulled after disconnecting so that the finally
                                // block, which runs on every loop pass, does not disconnect it a
                                // second time.
                                conn.disconnect();
                                conn = null;
                            } else {
                                // A 407 response reads and discards the error body, then throws
                                // ProxyAuthException; the catch below turns that into a failure of
                                // the whole call, with no further profiles tried.
                                if (status == 407) {
                                    String statusMessage = conn.getResponseMessage();
                                    IptvApi.readErrorBody(conn);
                                    throw new ProxyAuthException(statusMessage);
                                }
                                if (status != 200) {
                                    String statusMessage = conn.getResponseMessage();
                                    String errorBody = IptvApi.readErrorBody(conn);
                                    Log.e("IdAPI", String.format("HTTP error %d (%s) lors de l'appel API limité vers %s [profil=%s]", status, statusMessage, currentUrl, profileLabel));
                                    if (errorBody != null && !errorBody.isEmpty()) {
                                        Log.e("IdAPI", "Corps d'erreur: " + errorBody);
                                    }
                                    // The status error is thrown on the last profile, or when
                                    // isRetryableStatus rejects the status; the catch block then
                                    // wraps it and ends the call. Otherwise the break below moves
                                    // on to the next profile.
                                    HttpStatusException httpError = new HttpStatusException(status, statusMessage);
                                    lastError = httpError;
                                    if (attempt + 1 >= IptvApi.USER_AGENT_PROFILES.size() || !IptvApi.isRetryableStatus(status)) {
                                        throw httpError;
                                    }
                                    Log.w("IdAPI", "Réponse HTTP " + status + " détectée sur API limité, tentative avec le profil User-Agent suivant.");
                                    // Next User-Agent profile
                                    break;
                                }
                                // Only a 200 status reaches this point.
                                InputStream apiInput = conn.getInputStream();
                                rawStream = apiInput;
                                String contentEncoding = conn.getContentEncoding();
                                // The decoder is chosen from Content-Encoding: gzip wraps the
                                // stream in GZIPInputStream, deflate wraps it in
                                // InflaterInputStream, and any other value is read as is.
                                // rawStream always points at the outermost stream, so finally
                                // closes the decoder together with the stream beneath it.
                                if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)) {
                                    GZIPInputStream gzipStream = new GZIPInputStream(apiInput);
                                    apiInput = gzipStream;
                                    rawStream = gzipStream;
                                    Log.d("IdAPI", "Décompression gzip activée pour API limité: " + currentUrl + " [profil=" + profileLabel + "]");
                                } else if (contentEncoding != null && "deflate".equalsIgnoreCase(contentEncoding)) {
                                    apiInput = new java.util.zip.InflaterInputStream(apiInput);
                                    rawStream = apiInput;
                                }
                                BufferedInputStream bufferedInput = new BufferedInputStream(apiInput);
                                Object parsedJson = IptvApi.parseLimitedJsonStream(bufferedInput);
                                // Returning from inside try still runs finally, so the stream is
                                // closed and the connection disconnected after
                                // parseLimitedJsonStream has consumed the body.
                                return parsedJson;
                            }
                        } catch (OutOfMemoryError e) {
                            Log.e("IdAPI", "OutOfMemoryError critique détecté", e);
                            JSONArray emptyResult = new JSONArray();
                            return emptyResult;
                        } catch (Exception e) {
                            lastError = e;
                            Log.e("IdAPI", "Erreur lors de l'appel API limité vers: " + this.url + " [profil=" + profile.name + "]", e);
                            // A proxy-auth failure, whether typed or only marked by
                            // HTTP_PROXY_AUTH in its message, is rewrapped as a fresh
                            // ProxyAuthException and stops all attempts.
                            if (e instanceof ProxyAuthException
                                    || (e.getMessage() != null && e.getMessage().contains("HTTP_PROXY_AUTH"))) {
                                throw new CompletionException(new ProxyAuthException(e.getMessage()));
                            }
                            // A RuntimeException whose message carries one of these account or
                            // credential markers is rethrown unchanged, not wrapped, so callers
                            // see the original type.
                            if (e instanceof RuntimeException && e.getMessage() != null
                                    && (e.getMessage().contains("AUTHENTICATION_FAILED")
                                        || e.getMessage().contains("EXPIRED_ACCOUNT")
                                        || e.getMessage().contains("DISABLED_ACCOUNT")
                                        || e.getMessage().contains("INVALID_CREDENTIALS"))) {
                                throw (RuntimeException) e;
                            }
                            // Only an IOException that is not an HttpStatusException, such as the
                            // too-many-redirects error above, moves on to the next profile, and
                            // only while another profile remains. Every other exception is wrapped
                            // and thrown.
                            int nextAttempt = attempt + 1;
                            if (nextAttempt >= IptvApi.USER_AGENT_PROFILES.size()
                                    || !(e instanceof IOException && !(e instanceof HttpStatusException))) {
                                throw new CompletionException(e);
                            }
                            Log.w("IdAPI", String.format("Tentative API limité %d/%d échouée pour %s (profil=%s), essai avec un autre User-Agent.", nextAttempt, IptvApi.USER_AGENT_PROFILES.size(), this.url, profile.name));
                            // This break leaves the redirect loop only; the for loop then advances
                            // to the next profile with a fresh URL and redirect count.
                            break;
                        } finally {
                            if (rawStream != null) {
                                try {
                                    rawStream.close();
                                } catch (IOException ignored) {}
                            }
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    }
                }
                // On the last profile every path above returns or throws, so this line is reached
                // only when USER_AGENT_PROFILES is empty; lastError is then null and the generic
                // IOException is used.
                throw new CompletionException(lastError != null ? lastError : new IOException("HTTP call failed after all user-agent fallbacks pour ".concat(this.url)));
            }
            default: {
                String apiUrl = this.url;
                IptvApi client = this.client;
                client.getClass();
                try {
                    return IptvApi.fetchJson(apiUrl);
                } catch (Exception httpsError) {
                    // Only https URLs get a fallback; any failure on another scheme is wrapped and
                    // rethrown.
                    if (!apiUrl.startsWith("https://")) {
                        throw new CompletionException(httpsError);
                    }
                    Throwable cause = httpsError;
                    // Unwraps nested CompletionExceptions down to the first cause of another type,
                    // so the checks below see the real failure.
                    while (cause instanceof CompletionException && cause.getCause() != null) {
                        cause = cause.getCause();
                    }
                    // HTTP status, proxy-auth and auth-error failures mean the server was reached
                    // and answered, so retrying over HTTP would not help.
                    if (cause instanceof HttpStatusException
                            || cause instanceof ProxyAuthException
                            || (cause instanceof RuntimeException
                                && IptvApi.isAuthError(cause.getMessage()))) {
                        throw new CompletionException(httpsError);
                    }
                    boolean sslFailure = false;
                    Throwable walker = cause;
                    // Walks the cause chain and stops at the first exception that is a transport
                    // type, or whose lower-cased message contains one of these fragments. For
                    // example, an IOException caused by an SSLException qualifies. Locale.ROOT
                    // keeps the lower-casing the same on every device locale.
                    while (walker != null && !sslFailure) {
                        if (walker instanceof SSLException
                                || walker instanceof ProtocolException
                                || walker instanceof ConnectException
                                || walker instanceof NoRouteToHostException
                                || walker instanceof SocketException) {
                            sslFailure = true;
                            break;
                        }
                        String msg = walker.getMessage();
                        if (msg != null && !msg.isEmpty()) {
                            String lower = msg.toLowerCase(Locale.ROOT);
                            if (lower.contains("wrong_version_number")
                                    || lower.contains("ssl handshake")
                                    || lower.contains("handshake failed")
                                    || lower.contains("ssl protocol")
                                    || lower.contains("connection reset")
                                    || lower.contains("connection refused")
                                    || lower.contains("failed to connect")
                                    || lower.contains("unexpected end of stream")) {
                                sslFailure = true;
                            }
                        }
                        walker = walker.getCause();
                    }
                    if (!sslFailure) {
                        throw new CompletionException(httpsError);
                    }
                    // A null or unchanged result means the URL has no HTTP form, so the original
                    // HTTPS error is thrown.
                    String httpUrl = UrlValidationUtils.downgradeToHttp(apiUrl);
                    if (httpUrl == null || httpUrl.equals(apiUrl)) {
                        throw new CompletionException(httpsError);
                    }
                    Log.w("IdAPI", "HTTPS transport failed, retrying with HTTP: "
                        + UrlValidationUtils.maskCredentials(apiUrl)
                        + " -> "
                        + UrlValidationUtils.maskCredentials(httpUrl));
                    try {
                        Object httpBody = IptvApi.fetchJson(httpUrl);
                        // updateHost is called only after the HTTP request has succeeded; a failed
                        // fallback leaves the client untouched.
                        client.updateHost(apiUrl, httpUrl);
                        Log.i("IdAPI", "HTTP fallback successful for API call: "
                            + UrlValidationUtils.maskCredentials(httpUrl));
                        return httpBody;
                    } catch (Exception httpFallbackErr) {
                        // The original HTTPS error stays the thrown exception, and the HTTP
                        // failure is attached to it as a suppressed exception so both remain
                        // visible.
                        httpsError.addSuppressed(httpFallbackErr);
                        throw new CompletionException(httpsError);
                    }
                }
            }
        }
    }
}
