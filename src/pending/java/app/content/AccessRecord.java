package app.content;

/**
 * One EPG source row of the channel assignment form: the source id ({@link #expiry}), the XMLTV
 * channel id typed for it ({@link #token}, null when blank) and whether that mapping is locked
 * ({@link #valid}).
 */
public final class AccessRecord {
    public long expiry;
    public String token;
    public boolean valid;
}
