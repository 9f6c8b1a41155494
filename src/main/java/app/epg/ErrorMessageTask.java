/*
 * Reports a failed global search on GlobalSearchActivity and returns the screen to an idle state.
 * It shows the exception message through the text_erreur_format string, clears searchInProgress,
 * stops the adapter's loading state and sets hasPendingResults. Mode 0 also hides the loading
 * indicator and tolerates a missing result adapter; other modes leave the indicator alone and
 * expect resultAdapter to be set.
 */
package app.epg;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.R;

/**
 * Affiche une erreur de recherche et remet l'écran de recherche globale dans un état stable.
 */
public final class ErrorMessageTask implements Runnable{
    public final int mode;
    public final GlobalSearchActivity activity;
    public final Exception exception;

    public ErrorMessageTask(GlobalSearchActivity activity, Exception exc, int i) {
        this.mode = i;
        this.activity = activity;
        this.exception = exc;
    }

    @Override
    public final void run() {
        Exception e = this.exception;
        switch (this.mode) {
            case 0:
                int i = GlobalSearchActivity.STATE_IDLE;
                activity.setLoadingVisible(false);
                // getMessage can be null for some exceptions, and the format string then receives
                // null as its argument.
                activity.showToast(activity.getString(R.string.text_erreur_format, e.getMessage()));
                activity.searchInProgress = false;
                if (activity.resultAdapter != null) {
                    activity.resultAdapter.setLoading(false);
                }
                activity.hasPendingResults = true;
                return;
            default:
                int i2 = GlobalSearchActivity.STATE_IDLE;
                activity.showToast(activity.getString(R.string.text_erreur_format, e.getMessage()));
                activity.searchInProgress = false;
                activity.resultAdapter.setLoading(false);
                activity.hasPendingResults = true;
                return;
        }
    }
}
