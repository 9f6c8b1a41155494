/*
 * Callback that receives three parsed lists and saves them in one database transaction. It hands
 * the lists, the shared hash set and the content-hash DAO to a ChannelSaveRunnable. The variant
 * chosen at construction becomes that runnable's mode: 0 for variant 0 and 1 for any other value.
 * The two branches differ only in that flag.
 */
package app.epg;

import app.playlist.update.ParsedItemsListener;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;

import java.util.HashSet;
import java.util.List;

public final class ContentHashCallback implements ListsCallback, ParsedItemsListener {
    public final HashSet hashes;
    public final ContentHashDao dao;
    public final AppDatabase database;
    public final int variant;

    public ContentHashCallback(AppDatabase appDatabase, HashSet hashSet, ContentHashDao contentHashDao, int i) {
        this.variant = i;
        this.database = appDatabase;
        this.hashes = hashSet;
        this.dao = contentHashDao;
    }

    @Override
    public final void accept(List list, List list2, List list3) {
        switch (this.variant) {
            case 0:
                int i = UpdateService.NOTIFICATION_ID;
                this.database.runInTransaction(new ChannelSaveRunnable(list, this.database, list2, this.hashes, list3, this.dao, 0));
                return;
            default:
                this.database.runInTransaction(new ChannelSaveRunnable(list, this.database, list2, this.hashes, list3, this.dao, 1));
                return;
        }
    }
}
