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

    // --- app-live: the source's manual link for the channel (EpgChannelMatcher.getChannelEpgDetails) ---
    /** The source's XMLTV channel id linked to this channel, or null. */
    public String sourceChannelId;
    /** Whether that link is locked against automatic remapping. */
    public boolean locked;
}
