package app.content;

/**
 * One EPG source's manual channel link as the assignment editor saves it (ChannelMappingTask):
 * expiry is the source id, token the source's XMLTV channel id (null clears the link) and valid
 * whether the link is locked against automatic remapping.
 */
public final class AccessRecord {
    public long expiry;
    public String token;
    public boolean valid;
}
