/*
 * Database write for an M3uLoadTask, meant to run as a Runnable. The mode picks the DAO that takes
 * the item batch: filmDao for 0, channelDao for 1, and serieDao otherwise. Every mode then passes
 * the second batch to contentHashDao.insertOrUpdateAll, always after the items are inserted.
 */
package app.epg;

import java.util.ArrayList;

public final class ListRefreshRunnable implements Runnable {
    public final int mode;

    public final M3uLoadTask owner;

    /**
     * Item batch handed to the chosen DAO's insertAll.
     */
    public final ArrayList channels;

    /**
     * Batch written to contentHashDao in every mode.
     */
    public final ArrayList groups;

    public ListRefreshRunnable(M3uLoadTask owner, ArrayList channels, ArrayList groups, int mode) {
        this.mode = mode; this.owner = owner; this.channels = channels; this.groups = groups;
    }

    @Override public final void run() {
        switch (this.mode) {
            case 0:
                this.owner.filmDao.insertAll(this.channels);
                ArrayList list = this.groups;
                this.owner.contentHashDao.insertOrUpdateAll(list);
                break;
            case 1:
                this.owner.channelDao.insertAll(this.channels);
                ArrayList seriesData = this.groups;
                this.owner.contentHashDao.insertOrUpdateAll(seriesData);
                break;
            default:
                this.owner.serieDao.insertAll(this.channels);
                ArrayList channelData = this.groups;
                this.owner.contentHashDao.insertOrUpdateAll(channelData);
                break;
        }
    }
}
