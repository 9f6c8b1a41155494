package common;

import java.util.ArrayList;

/**
 * The EPG set-up of one playlist channel: its name and tvg id, one link per EPG source (manual
 * channel id, lock), the preferred source override and the candidates.
 */
public final class ChannelEpgDetails {
    public String channelName;
    public String tvgId;
    public ArrayList sources = new ArrayList<>();
    public ArrayList candidates = new ArrayList<>();
    public Long preferredSourceId;
    public boolean strictMode;
}
