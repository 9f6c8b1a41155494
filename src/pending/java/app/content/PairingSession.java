package app.content;

/**
 * One EPG source as the channel assignment editor lists it: expiresAt is the source id, status
 * whether the source is enabled, sessionId its display name and sourceId its URL (the fallback
 * label).
 */
public final class PairingSession {
    public long expiresAt;
    public boolean status;
    public String sessionId;
    public String sourceId;

    public PairingSession(long expiresAt, boolean status, String sessionId, String sourceId) {
        this.expiresAt = expiresAt;
        this.status = status;
        this.sessionId = sessionId;
        this.sourceId = sourceId;
    }
}
