package common;

/** One XMLTV channel of an EPG source: the source id (null when unknown), channel id and name. */
public final class EpgChannelRow {
    public Long sourceId;
    public String channelId;
    public String displayName;
}
