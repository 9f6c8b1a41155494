package app.epg;

/**
 * Record with a label, a value and a timestamp.
 */
public final class CredentialRecord {
    public String label;
    public String value;
    public Long timestamp;
    /** A guide channel of a playlist, its display name and source (EPGDao.findAllByPlaylist). */
    public String channel;
    public String displayName;
    public Long sourceId;
}
