package app.content;

/** One EPG source of a channel's EPG set-up and the XMLTV channel id mapped by hand for it. */
public final class SourceChannelLink {
    public long sourceId;
    public String label;
    public String url;
    public boolean enabled;
    public String sourceChannelId;
    public boolean locked;
}
