package app.content;

/** A pairing code created by the createSyncPairingCode function. */
public final class PairingCode {
    public final String code;
    public final String sessionId;
    /** Lifetime in seconds. */
    public final int ttl;
    /** Epoch milliseconds after which the code is no longer accepted. */
    public final long expiresAt;

    public PairingCode(String code, String sessionId, int ttl, long expiresAt) {
        this.code = code;
        this.sessionId = sessionId;
        this.ttl = ttl;
        this.expiresAt = expiresAt;
    }

    @Override
    public String toString() {
        return "PairingCode(code=" + code + ", sessionId=" + sessionId + ", ttl=" + ttl
                + ", expiresAt=" + expiresAt + ")";
    }
}
