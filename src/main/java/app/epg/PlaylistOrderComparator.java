/*
 * Orders FilmsActivity items by playlist position: each comparison is delegated to
 * FilmsActivity.compareByIndex with the direction fixed at construction, and no other activity
 * state is read.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.Comparator;

public final class PlaylistOrderComparator implements Comparator {
    public final FilmsActivity activity;
    public final boolean ascending;
    public PlaylistOrderComparator(FilmsActivity activity, boolean ascending) {
              this.activity = activity;
        this.ascending = ascending;
    }

    @Override
    public final int compare(Object o1, Object o2) {
              DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
              return FilmsActivity.compareByIndex(o1, o2, ascending);
    }
}
