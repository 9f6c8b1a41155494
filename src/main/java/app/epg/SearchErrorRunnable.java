/*
 * Handles a failed search request. Only when requestId is still the activity's latest request does
 * it show an error toast, clear the in-progress flag and the adapter's loading state, set
 * hasPendingResults, and set the adapter's hasMore to false. Kind 0 also hides the loading
 * indicator; other kinds leave the indicator as it is.
 */
package app.epg;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.R;

public final class SearchErrorRunnable implements Runnable
{

    public final int kind;
    public final GlobalSearchActivity activity;
    public final long requestId;

    public SearchErrorRunnable(GlobalSearchActivity activity, long requestId, int kind)
    {
        this.kind = kind;
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public final void run()
    {
        final long request = requestId;
        final GlobalSearchActivity searchActivity = activity;
        switch (kind)
        {
            case 0:
                final int STATE_IDLE = com.albevo.wave_iptv.GlobalSearchActivity.STATE_IDLE;
                // A failure from a superseded request is ignored. For example, if request 3 fails
                // after request 4 has started, the newer search's state is not reset.
                if (searchActivity.isLatestRequest(request))
                {
                    searchActivity.setLoadingVisible(false);
                    searchActivity.showToast(searchActivity.getString(R.string.text_erreur_lors_du_chargement_des_resultats));
                    searchActivity.searchInProgress = false;
                    searchActivity.resultAdapter.setLoading(false);
                    searchActivity.hasPendingResults = true;
                    // After this, the adapter has no load in progress and no further pages
                    // flagged.
                    searchActivity.resultAdapter.hasMore = false;
                }
                break;
            default:
                final int STATE_IDLE2 = com.albevo.wave_iptv.GlobalSearchActivity.STATE_IDLE;
                // Same guard as kind 0: only the latest request may change the state.
                if (searchActivity.isLatestRequest(request))
                {
                    searchActivity.showToast(searchActivity.getString(R.string.text_erreur_lors_du_chargement_des_resultats));
                    searchActivity.searchInProgress = false;
                    searchActivity.resultAdapter.setLoading(false);
                    searchActivity.hasPendingResults = true;
                    searchActivity.resultAdapter.hasMore = false;
                }
                break;
        }
    }
}
