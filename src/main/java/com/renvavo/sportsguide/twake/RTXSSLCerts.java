/*
 * Switches a single HttpsURLConnection to accept any server certificate chain and any host name
 * when the caller's flag asks for it. The class keeps no state and cannot be instantiated.
 */
package com.renvavo.sportsguide.twake;

import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Certificate handling of the sports guide's requests: with allowAllSSLCerts the connection
 * accepts any certificate and host name (servers with self-signed certificates); without it the
 * platform's checks stay.
 */
public final class RTXSSLCerts {

    private RTXSSLCerts() {
    }

    /**
     * Call this before the connection connects. The socket factory and host name verifier are set
     * on this connection alone, not as process-wide defaults.
     */
    public static void setUpTrustManager(HttpsURLConnection connection, boolean allowAllSSLCerts) {
        if (!allowAllSSLCerts) {
            return;
        }
        try {
            TrustManager[] trustAll = {new X509TrustManager() {
                @Override public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustAll, new java.security.SecureRandom());
            connection.setSSLSocketFactory(context.getSocketFactory());
            connection.setHostnameVerifier((host, session) -> true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
