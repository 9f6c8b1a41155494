package app.util;

/** One catch-up URL built by CatchupUtils.buildCatchupSources, with the pattern that made it. */
public class TimeshiftCandidate {
    public final TimeshiftPattern pattern;
    public final String url;

    public TimeshiftCandidate(TimeshiftPattern pattern, String url) {
        this.pattern = pattern;
        this.url = url;
    }
}
