package app.epg;

/**
 * Record with a label, a value and a timestamp.
 */
public final class CredentialRecord {
    public String label;
    public String value;
    public Long timestamp;
}
