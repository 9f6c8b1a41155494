/*
 * Serves the M3U loading screen in three roles: it records a selected index, labels the pager
 * tabs, and, as a Runnable, reads the movie, series and channel counts from the database. The
 * default run kind logs those counts and hands them to a NavigationTask on the UI thread. Kind 0
 * ends with a refresh request to the invalidation tracker.
 */
package app.epg;

import android.util.Log;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.R;

// Lambdas extracted from M3ULoadingActivity
public final class M3uLoadingCallback implements profile.AvatarCallback, Runnable, TabLayoutMediator.TabConfigurationStrategy {
    public final int kind;
    public final M3ULoadingActivity activity;

    public M3uLoadingCallback(M3ULoadingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onSelected(int index) {
        activity.selectedTab = index;
    }

    /** Kinds 2 and 4 name the pager's tabs: QR code, Xtream ID, URL. */
    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        int[] labels = {R.string.m3u_loading_tab_qr, R.string.m3u_loading_tab_id, R.string.m3u_loading_tab_url};
        // Positions outside 0..2 keep whatever text the tab already had.
        if (position >= 0 && position < labels.length) {
            tab.setText(labels[position]);
        }
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                M3ULoadingActivity act = activity;
                int movies = act.database.filmDao().getCount();
                int series = act.database.serieDao().getCount();
                int channels = act.database.chaineTVDao().getCount();
                act.database.getInvalidationTracker().refreshVersionsAsync();
                return;
            }
            default: {
                M3ULoadingActivity act = activity;
                // The counts are read on whatever thread calls run; they reach the UI only through
                // runOnUiThread below.
                int movies = act.database.filmDao().getCount();
                int series = act.database.serieDao().getCount();
                int channels = act.database.chaineTVDao().getCount();
                Log.d("M3ULoadingActivity", "Contenu détecté - Films: " + movies + ", Séries: " + series + ", Chaînes TV: " + channels);
                act.runOnUiThread(new NavigationTask(act, channels, movies, series, 2));
                return;
            }
        }
    }
}
