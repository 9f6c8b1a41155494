package app.epg;

/**
 * Plain holder; time may be null while count defaults to 0.
 */
public final class UpdateInfo { public Long time; public int count;
    /** A guide source and its number of programmes (EPGDao.findActiveByPlaylist). */
    public Long sourceId;
    public int programCount;
}
