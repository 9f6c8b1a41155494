/*
 * Holds the search activity and a kind given at construction. Of the interfaces listed, only
 * matches is overridden here, and it returns the activity's boolean for the input object whatever
 * the kind is.
 */
package app.epg;

import com.albevo.wave_iptv.GlobalSearchActivity;

import app.history.KeywordClickListener;
import app.history.SearchFilterCallback;

/**
 * Adapter that routes several callback interfaces to GlobalSearchActivity; every kind delegates
 * matches to loadFavoriteState (the long-press favourite toggle).
 */
public final class SearchFilterPredicate implements KeywordClickListener, SearchFilterCallback, Matcher2, Marker3, EmptyHookInterface
{
    public final int kind;
    public final GlobalSearchActivity activity;
    public SearchFilterPredicate(GlobalSearchActivity activity, int kind)
    {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean matches(Object input)
    {
        GlobalSearchActivity activity = this.activity;
        switch (kind)
        {
            case 2:
                return activity.loadFavoriteState(input);
            default:
                break;
        }
        return activity.loadFavoriteState(input);
    }
}
