/*
 * Checks certificates by passing every call to the platform's default X509 trust manager, so
 * results match the system trust store. That manager is looked up once for each instance, when the
 * instance is created.
 */
package app.epg;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {

    /**
     * Set when the object is built, so a failed lookup makes the constructor throw rather than a
     * later check.
     */
    private final X509TrustManager platformTrustManager = defaultTrustManager();

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store. The first
            // X509TrustManager found is used.
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // Reached only when the factory offers no X509 manager. Security errors during setup are
        // wrapped in IllegalStateException above.
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        this.platformTrustManager.checkClientTrusted(certificates, authType);
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        // A chain the platform manager rejects makes it throw CertificateException, which passes
        // straight through to the caller.
        this.platformTrustManager.checkServerTrusted(certificates, authType);
    }

    @Override // javax.net.ssl.X509TrustManager
    public final X509Certificate[] getAcceptedIssuers() {
        return this.platformTrustManager.getAcceptedIssuers();
    }
}
