/*
 * Callable whose kind chooses one lookup by id. Kind 0 loads a playlist from the app database
 * through the activity's application context. Any other kind checks through the UserDao held by
 * the source that the user exists. It then returns the same id, or throws IllegalStateException
 * when no user is found.
 */
package app.epg;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.dao.UserDao;

import java.util.concurrent.Callable;

public final class UserLoadTask implements Callable {
    public final int kind;
    public final Object source;
    public final long userId;

    public UserLoadTask(Object obj, long j, int i) {
        this.kind = i;
        this.source = obj;
        this.userId = j;
    }

    public final Object call() {
        long j = this.userId;
        Object obj = this.source;
        switch (this.kind) {
            case 0:
                int[] iArr = VideoPlayerActivity_TV.LOOKUP_TABLE;
                // Using the application context avoids tying the database instance to the
                // activity.
                return AppDatabase.getInstance(((VideoPlayerActivity_TV) obj).getApplicationContext()).playlistDao().getPlaylistById(j);
            default:
                // On success the caller gets back the id it passed, boxed as a Long, and a missing
                // user surfaces as the exception thrown from call.
                if (((UserDao) ((androidx.leanback.widget.c0_2) obj).d).findById(j) != null) {
                    return Long.valueOf(j);
                }
                throw new IllegalStateException("User not found for import");
        }
    }
}
