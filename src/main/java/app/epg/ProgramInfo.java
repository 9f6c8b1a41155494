package app.epg;

/**
 * A programme a live player's row was long-pressed on (LongClickHandler kinds 8 and 9), handed to
 * VideoPlayerActivity_TV.showReminder and on to ProgramActionRunnable: channelType 1 from the
 * guide panel, 2 from the mini EPG.
 */
public final class ProgramInfo {
    public final int channelType;
    public final long epgProgramId;
    public final String title;
    public final String description;
    public final long startUtcMillis;
    public final long endUtcMillis;
    public final String iconUrl;

    public ProgramInfo(int channelType, long epgProgramId, String title, String description,
                       long startUtcMillis, long endUtcMillis, String iconUrl) {
        this.channelType = channelType;
        this.epgProgramId = epgProgramId;
        this.title = title;
        this.description = description;
        this.startUtcMillis = startUtcMillis;
        this.endUtcMillis = endUtcMillis;
        this.iconUrl = iconUrl;
    }
}
