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
}
