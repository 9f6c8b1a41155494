/*
 * Applies the result of removing one item from watch history on the films screen. On success it
 * shows a toast with the item's name. When the screen is showing the history group, it also
 * removes the matching row from FilmsHistoryAdapter under the adapter's lock and then updates the
 * empty message or count indicator and the clear button. Afterwards it refreshes the film favorite
 * matches or the serie watched state, marks MediaGroupCountCache stale and resets countsLoaded. On
 * failure only an error toast is shown.
 */
package app.epg;

import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieEntity;

import app.history.FilmsHistoryAdapter;
import app.util.AppUtils;

// Applies the result of a history removal on the films screen: toast, adapter update and watched-state refresh.
public final class HistoryRemoveTask implements Runnable {

    public final FilmsActivity activity;
    /**
     * Outcome of the removal; false leads straight to the error toast.
     */
    public final boolean removed;
    /**
     * Supplies the name for the toast only.
     */
    public final Object item;
    /**
     * The history record to remove; it finds the adapter row and picks which refresh runs. It may
     * be null, in which case no row is searched.
     */
    public final Object entry;
    public final long playlistId;
    public final long userId;

    public HistoryRemoveTask(final FilmsActivity activity, final boolean removed, final Object item, final Object entry, final long playlistId, final long userId) {
        this.activity = activity;
        this.removed = removed;
        this.item = item;
        this.entry = entry;
        this.playlistId = playlistId;
        this.userId = userId;
    }

    @Override
    public final void run() {
        final FilmsActivity direct = this.activity;
        final boolean removed = this.removed;
        final Object item = this.item;
        final Object entry = this.entry;
        final long playlistId = this.playlistId;
        final long userId = this.userId;
        final DecelerateInterpolator normal = FilmsActivity.decelerateInterpolator;
        if (removed) {
            // Any item that is not a FilmEntity is cast to SerieEntity, so another type throws
            // ClassCastException; the serie toast shows its name.
            final String string = (item instanceof FilmEntity ? ((FilmEntity) item).name : ((SerieEntity) item).name);
            AppUtils.makeCustomToast(direct, direct.getString(R.string.text_supprime_de_lhistorique_format, new Object[] { string }), Toast.LENGTH_SHORT).show();
            // Suppression effective de l'adapter
            final String historyTitle = direct.getString(R.string.text_historique_de_lecture);
            // The adapter is touched only when the current group's name equals the localized
            // history title, which means the history list is on screen.
            if (direct.groupName != null && direct.groupName.equals(historyTitle)) {
                if (direct.historyAdapter != null) {
                    if (entry != null) {
                        final FilmsHistoryAdapter adapter = direct.historyAdapter;
                        // Search and removal share one lock, so the index found stays valid until
                        // it is removed.
                        synchronized (adapter.itemsLock) {
                            if (!adapter.historyItems.isEmpty()) {
                                int indexToRemove = -1;
                                long pozId;
                                long hasClearButton;
                                long timestamp;
                                int wasEmpty;
                                for (int i = 0; i < adapter.historyItems.size(); ++i) {
                                    final Object currentItem = adapter.historyItems.get(i);
                                    // Matching rules: films compare id, startTime and endTime;
                                    // series compare localId, createdAt and updatedAt; mixed or
                                    // other types fall back to equals. The first match wins.
                                    if (currentItem instanceof FilmEntity && entry instanceof FilmEntity) {
                                        pozId = ((FilmEntity) entry).id;
                                        hasClearButton = ((FilmEntity) entry).startTime;
                                        timestamp = ((FilmEntity) entry).endTime;
                                        if (FilmsHistoryAdapter.matchesFilm((int) pozId, hasClearButton, timestamp, currentItem)) {
                                            indexToRemove = i;
                                            break;
                                        }
                                    } else if (currentItem instanceof SerieEntity && entry instanceof SerieEntity) {
                                        pozId = ((SerieEntity) entry).localId;
                                        hasClearButton = ((SerieEntity) entry).createdAt;
                                        timestamp = ((SerieEntity) entry).updatedAt;
                                        if (FilmsHistoryAdapter.matchesSerie((int) pozId, hasClearButton, timestamp, currentItem)) {
                                            indexToRemove = i;
                                            break;
                                        }
                                    } else if (currentItem.equals(entry)) {
                                        indexToRemove = i;
                                        break;
                                    }
                                }
                                if (indexToRemove != -1) {
                                    // Captured before the removal: whether a clear button row is
                                    // shown, which needs showClearButton and a non-empty list.
                                    final boolean hasClearButton2 = adapter.showClearButton && !adapter.historyItems.isEmpty();
                                    adapter.historyItems.remove(indexToRemove);
                                    // When the last item goes and the button was shown, the button
                                    // disappears too, so the whole list is refreshed instead of
                                    // one row.
                                    if (hasClearButton2 && adapter.historyItems.isEmpty()) {
                                        Log.d("FilmsHistoryAdapter", "removeItem: Liste devenue vide, le bouton Effacer dispara\u00c3\u00aet aussi. notifyDataSetChanged().");
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // The +1 offset places the clear button before the items.
                                        // Example: removing list index 2 with the button shown
                                        // notifies position 3; without the button it notifies
                                        // position 2.
                                        wasEmpty = (hasClearButton2 ? indexToRemove + 1 : indexToRemove);
                                        adapter.notifyItemRemoved(wasEmpty);
                                    }
                                } else {
                                    Log.d("FilmsHistoryAdapter", "removeItem: Item \u00c3\u00a0 supprimer non trouv\u00c3\u00a9 dans la liste");
                                }
                            }
                        }
                    }
                    // Runs even when entry was null or no row matched, so the empty state and
                    // counts always follow the adapter's current size.
                    final int n2 = direct.historyAdapter.getHistorySize();
                    if (n2 <= 0) {
                        direct.showEmptyMessage(historyTitle);
                        direct.recyclerView.setVisibility(View.GONE);
                    } else {
                        // Clamps to 0 through n2-1 and caps at columnCount2. Example: columnCount2
                        // 4 with n2 3 gives 2; with n2 10 it gives 4.
                        final int pozId2 = Math.max(0, Math.min(direct.columnCount2, n2 - 1));
                        direct.updateCountIndicator(pozId2);
                    }
                    direct.updateClearButton();
                }
            }
            // The refresh depends on the type of entry, not item; an entry of any other type skips
            // both refreshes.
            if (entry instanceof FilmEntity) {
                direct.applyFavoriteToMatches(playlistId, userId, ((FilmEntity) entry).id, false, true);
            } else {
                if (entry instanceof SerieEntity) {
                    direct.updateWatchedState(playlistId, ((SerieEntity) entry).localId, userId, false);
                }
            }
            // Counts are invalidated after every successful removal, whether or not the history
            // group was on screen.
            MediaGroupCountCache.markStale();
            direct.countsLoaded = false;
        } else {
            AppHelpers.showActivityToast(direct, R.string.toast_erreur_lors_de_la_suppression_de_lhistorique, direct, Toast.LENGTH_SHORT);
        }
    }
}
