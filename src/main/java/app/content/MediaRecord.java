package app.content;

import java.util.ArrayList;
import java.util.List;

/**
 * One EPG channel candidate of the auto-assignment (EpgChannelAssignmentEditorFragment): the
 * XMLTV channel id (title), the EPG source it comes from (timestamp holds the source id, posterPath
 * its label), its match scores (rating, pageIndex, pageCount), the reason text (code), and every
 * source id / label that offers the channel (items / entries).
 */
public final class MediaRecord {
    public String title;
    public long timestamp;
    public String posterPath;
    public int rating;
    public int pageIndex;
    public int pageCount;
    public String code;
    public List<Long> items = new ArrayList<>();
    public List<String> entries = new ArrayList<>();

    // Added for EpgChannelMatcher (leaf-app): how many playlist channels already use this XMLTV id,
    // and their names.
    public int localChannelCount;
    public String localChannels;
}
