/*
 * Runs one GlobalSearchActivity UI action chosen by action: 0 goes back, 1 shows the keyboard, 2
 * moves focus into the results, 3 reports that no playlist is selected and resets the search
 * state, 4 starts voice search, and any other value scrolls to the first result.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.R;

public final class SearchActionTask implements Runnable {
    public final int action;
    public final GlobalSearchActivity activity;
    public SearchActionTask(GlobalSearchActivity activity, int action) {
              this.activity = activity;
        this.action = action;
    }

    @Override
    public final void run() {
              switch (action) {
                  case 0: {
                      activity.onBackPressed();
                      return;
                  }
                  case 1: {
                      int state = GlobalSearchActivity.STATE_IDLE;
                      activity.showKeyboard();
                      return;
                  }
                  case 2: {
                      // In all mode with a group adapter, focus placement is delegated to
                      // scrollToFirstNonEmpty. Otherwise the first visible child of resultsList
                      // takes focus.
                      if (activity.allMode && activity.groupAdapter != null) {
                          activity.groupAdapter.scrollToFirstNonEmpty(activity.resultsList);
                          return;
                      }
                      View v = activity.resultsList.getChildAt(0);
                      // getChildAt returns null when the list has no laid-out children, and then
                      // focus is left where it is.
                      if (v != null) {
                          v.requestFocus();
                          return;
                      }
                      return;
                  }
                  case 3: {
                      int state = GlobalSearchActivity.STATE_IDLE;
                      // Shows the toast, then ends the search: searchInProgress is cleared, the
                      // adapter's loading state is turned off, and hasPendingResults is set to
                      // true.
                      activity.showToast(activity.getString(R.string.text_erreur_playlist_non_selectionnee));
                      activity.searchInProgress = false;
                      activity.resultAdapter.setLoading(false);
                      activity.hasPendingResults = true;
                      return;
                  }
                  case 4: {
                      int state = GlobalSearchActivity.STATE_IDLE;
                      activity.startVoiceSearch();
                      return;
                  }
              }
              // Reached only for action values outside 0 to 4, because every case above returns.
              int state = GlobalSearchActivity.STATE_IDLE;
              activity.scrollToFirstResult();
    }
}
