package app.content;

/** A playlist channel's EPG state: tvg id, manual mappings count and preferred source override. */
public final class ChannelOverview {
    public int channelId;
    public String epgId;
    public String name;
    public String tvgId;
    public int manualCount;
    public long preferredSourceId;
    public boolean strictMode;
    public String preferredSourceLabel;
}
