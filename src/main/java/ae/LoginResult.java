package ae;

import app.content.AccessRecord;

import java.util.ArrayList;

/**
 * The channel assignment the EPG editor saves (EpgChannelAssignmentEditorFragment.buildRequest):
 * the channel's tvg id, its preferred source (null for none) with the strict flag, one
 * AccessRecord per source, and the form snapshot the request was built from.
 */
public final class LoginResult {
    public String tvgId;
    public Long preferredSourceId;
    public boolean strictMode;
    public ArrayList<AccessRecord> accessRecords;
    public String snapshot;
}
