/*
 * Passes three lists from a callback into a database transaction. accept wraps the lists, the
 * database and hashDao in a ContentHashWriteTask and hands it to the database's runInTransaction,
 * so the task's writes run inside one transaction.
 */
package app.epg;

import app.playlist.update.ParsedItemsListener;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;

import java.util.List;

public final class ContentHashUpdateTask implements ListsCallback, ParsedItemsListener {

    /**
     * Maps this task's mode to the write task's mode: 0 gives 1, 1 gives 0, 2 gives 3, and any
     * other value gives 2.
     */
    public final int mode;

    public final AppDatabase database;

    public final ContentHashDao hashDao;

    public ContentHashUpdateTask(AppDatabase database, ContentHashDao hashDao, int mode) {
        this.mode = mode;
        this.database = database;
        this.hashDao = hashDao;
    }

    @Override
    public final void accept(List list, List list2, List list3) {
        switch (mode) {
            case 0: {
                int notificationId = UpdateService.NOTIFICATION_ID;
                this.database.runInTransaction(new ContentHashWriteTask(list, this.database, list2, list3, this.hashDao, 1));
                return;
            }
            case 1: {
                int notificationId = UpdateService.NOTIFICATION_ID;
                this.database.runInTransaction(new ContentHashWriteTask(list, this.database, list2, list3, this.hashDao, 0));
                return;
            }
            case 2:
                this.database.runInTransaction(new ContentHashWriteTask(list, this.database, list2, list3, this.hashDao, 3));
                return;
            default:
                this.database.runInTransaction(new ContentHashWriteTask(list, this.database, list2, list3, this.hashDao, 2));
                return;
        }
    }
}
