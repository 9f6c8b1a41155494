package app.content;

/**
 * One proposal of the EPG channel assignment: a playlist channel (id, title, group, logo,
 * position) and the EPG channel key it would be mapped to (url), with its match figures
 * (season, episode = match score, duration = matched programme count). Written from its callers
 * (EpgChannelAssignmentGroupAutoFragment, EpgChannelAssignmentStateViewModel, SortKeyExtractor).
 */
public final class EpgEntry {
    public long id;
    public String group = "";
    public String title;
    public String url;
    public int season;
    public int episode;
    public long duration;
    public String description;
    public int position;
    public String logo;
    public String language = "";

    /** EPG channel id the playlist channel is mapped to now (tvg-id); empty when unmapped. */
    public String currentId;
    /** Name of the EPG source the suggestion comes from (may be its URL). */
    public String sourceName;
    /** Id of that EPG source; 0 or less when unknown. */
    public long epgSourceId;
    /** Number of EPG sources that offer the suggested channel. */
    public int sourceCount;
    /** Names of the playlist channels sharing the suggestion, comma separated. */
    public String playlistChannels;
}
