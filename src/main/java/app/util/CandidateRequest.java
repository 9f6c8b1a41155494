package app.util;

/** What CatchupUtils.buildCatchupSources needs to build the catch-up URLs of one programme. */
public class CandidateRequest {
    public String baseUrl;
    public String username;
    public String password;
    public String streamId;
    /** Start of the programme, in the form the server expects (e.g. yyyy-MM-dd:HH-mm). */
    public String start;
    /** Duration in minutes. */
    public long duration;
    public long channelId;
}
