/*
 * Loads film group lists and passes them to the activity's mainHandler3 for the next step. The
 * constructor used sets the mode. A List of groups gives mode 0, which preloads group counts and
 * posts a FilmsLoadTask6. A String source gives mode 1, which first reads the visible groups for
 * the category from AppDatabase and then posts a FilmsLoadTask2, or a DispatchRunnable2 if that
 * fails.
 */
package app.epg;

import android.os.Handler;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;
import java.util.List;

public final class FilmsLoadTask4 implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final String category;
    public final Object source;
    public final boolean flag;
    public final long timeout;
    public final Runnable callback;

    public FilmsLoadTask4(FilmsActivity activity, List source, String category, boolean flag, long timeout, Runnable callback) {
        this.mode = 0;
        this.activity = activity;
        this.source = source;
        this.category = category;
        this.flag = flag;
        this.timeout = timeout;
        this.callback = callback;
    }

    /**
     * Takes category before source, the reverse of the list constructor.
     */
    public FilmsLoadTask4(FilmsActivity activity, String category, String source, boolean flag, long timeout, Runnable callback) {
        this.mode = 1;
        this.activity = activity;
        this.category = category;
        this.source = source;
        this.flag = flag;
        this.timeout = timeout;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Object source = this.source;
        switch (this.mode) {
            case 0:
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                FilmsActivity filmsActivity = this.activity;
                filmsActivity.preloadMediaGroupCountsIfNeeded();
                // A fresh copy is posted, so later changes to the caller's list do not reach the
                // posted task.
                ArrayList groups = new ArrayList((List) source);
                Handler handler = filmsActivity.mainHandler3;
                long timeout = this.timeout;
                Runnable callback = this.callback;
                String category = this.category;
                boolean flag = this.flag;
                handler.post(new FilmsLoadTask6(filmsActivity, groups, category, flag, timeout, callback, 0));
                return;
            default:
                String sourceName = (String) source;
                boolean flag2 = this.flag;
                long timeout2 = this.timeout;
                Runnable callback2 = this.callback;
                String category2 = this.category;
                DecelerateInterpolator interpolator2 = FilmsActivity.DECELERATE_INTERPOLATOR;
                FilmsActivity filmsActivity2 = this.activity;
                filmsActivity2.getClass();
                try {
                    ArrayList loadGroups = filmsActivity2.getVisibleGroups(AppDatabase.getInstance(filmsActivity2), category2);
                    ArrayList groups2 = new ArrayList(loadGroups);
                    // Here counts are preloaded after the groups are read, while mode 0 preloads
                    // before copying.
                    filmsActivity2.preloadMediaGroupCountsIfNeeded();
                    filmsActivity2.mainHandler3.post(new FilmsLoadTask2(filmsActivity2, sourceName, groups2, category2, flag2, timeout2, callback2));
                    return;
                } catch (Exception e) {
                    // Any exception from the database read, the copy or the preload posts this
                    // fallback instead, with the same callback, flag and timeout.
                    filmsActivity2.mainHandler3.post(new DispatchRunnable2(filmsActivity2, callback2, flag2, timeout2));
                    return;
                }
        }
    }
}
