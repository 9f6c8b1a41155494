package app.sorting;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.Comparator;

/**
 * Orders a search activity's results; kind 4 (the actor-search batches) puts the highest actor
 * score (GlobalSearchActivity.getActorScore) first.
 */
public final class ActivityComparator implements Comparator {
    public final GlobalSearchActivity activity;
    public final int kind;

    public ActivityComparator(GlobalSearchActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        return Double.compare(GlobalSearchActivity.getActorScore(b), GlobalSearchActivity.getActorScore(a));
    }
}
