package app.content;

import java.util.HashMap;

import model.IndexMaps;

/** EpgChannelMatcher's cached index of one user's playlist, with its hint scores and build time. */
public final class IndexCache {
    public long userId;
    public long playlistId;
    public long createdAt;
    public HashMap hintScores = new HashMap<>();
    public IndexMaps index = new IndexMaps();
}
