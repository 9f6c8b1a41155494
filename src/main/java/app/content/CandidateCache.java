package app.content;

import java.util.HashMap;
import java.util.HashSet;

import model.IndexMaps;

/** EpgChannelMatcher's cached search context of one channel (name, tvg id, manual ids, index). */
public final class CandidateCache {
    public long userId;
    public long playlistId;
    public int channelId;
    public long createdAt;
    public String playlistName;
    public String channelName;
    public String tvgId;
    public HashSet manualIds = new HashSet<>();
    public HashMap hintScores = new HashMap<>();
    public IndexMaps index = new IndexMaps();
}
