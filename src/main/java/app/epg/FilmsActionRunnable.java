/*
 * Bundles many small FilmsActivity actions into one Runnable, chosen by taskId, so that one class
 * can be posted to handlers, executors or runOnUiThread. Most cases touch views or adapters
 * directly. Cases 12 and 20 query the database, and case 20 sends its result back through
 * runOnUiThread. Cases 0, 2 and 20 chain to another id by posting a new FilmsActionRunnable on the
 * UI thread. Case 20 can chain to 29, which has no case of its own and lands in the default
 * session-error branch.
 */
package app.epg;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.session.SessionManager;
import app.util.AppUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FilmsActionRunnable implements Runnable{
    public final FilmsActivity activity;
    /**
     * Ids 0 to 28 have their own branch. Every other value, including 29 and negatives, shows the
     * session error.
     */
    public final int taskId;

    public FilmsActionRunnable(FilmsActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        final var a = activity;
        switch (taskId) {
            case 0:
                // Clears both the shared group-count cache and the activity's countsLoaded flag
                // before chaining. Case 0 then queues 24, which reloads groups only. Case 2 queues
                // 11, which reloads media items and then groups.
                MediaGroupCountCache.markStale();
                a.countsLoaded = false;
                a.runOnUiThread(new FilmsActionRunnable(a, 24));
                break;
            case 1:
                a.fadeToGroup("films");
                break;
            case 2:
                MediaGroupCountCache.markStale();
                a.countsLoaded = false;
                a.runOnUiThread(new FilmsActionRunnable(a, 11));
                break;
            case 3:
                // Initial focus is requested only while loadingMore is set. Otherwise nothing
                // happens.
                if (a.loadingMore) {
                    a.requestInitialFocus();
                }
                break;
            case 4:
                a.restoreFocus(null);
                break;
            case 5:
                a.showFavorites();
                break;
            case 6:
                a.showHistory();
                break;
            case 7:
                a.clearFilmDetails();
                a.showGroupedView();
                break;
            case 8:
                // Focuses the item at adapter position columnCount2 if its view holder is bound.
                // When that position is not laid out, focus goes to the RecyclerView itself.
                RecyclerView.ViewHolder vgp = a.recyclerView.findViewHolderForAdapterPosition(a.columnCount2);
                View firstItem3 = (vgp != null) ? vgp.itemView : null;
                if (firstItem3 != null) {
                    firstItem3.requestFocus();
                } else {
                    a.recyclerView.requestFocus();
                }
                break;
            case 9:
                // A null adapter counts as zero items. The item count is stored in both
                // lastSearchLength and contentIndex.
                int count = (a.adapter != null) ? a.adapter.items.size() : 0;
                a.lastSearchLength = count;
                a.contentIndex = count;
                a.loadFailed = false;
                if (count <= 0) {
                    a.showNoFavoritesMessage();
                    a.updateCountIndicator(0);
                    a.updateClearButton();

                } else {
                    // Clamps the selection into 0..count-1. For example, columnCount2 = 5 with
                    // count = 3 gives min(5, 2) = 2, and a negative columnCount2 gives 0.
                    int sel = Math.max(0, Math.min(a.columnCount2, count - 1));
                    a.updateCountIndicator(sel);
                    a.updateClearButton();
                }
                break;
            case 10:
                View menuItem = a.getMenuViewForContentType();
                if (menuItem != null) {
                    menuItem.requestFocus();
                }
                break;
            case 11:
                a.loadMediaItems();
                a.loadGroupItems();

                break;
            case 12:
                try {
                    // Finds the first group of the activity's content type in the active playlist
                    // and posts a GroupActionRunnable for it on mainHandler3. When there is no
                    // group or the query throws, the case silently does nothing.
                    AppDatabase database2 = AppDatabase.getInstance(a);
                    long playlist_id2 = SessionManager.getInstance(a).getActivePlaylistId();
                    GroupEntity filmsGroup = database2.groupDao().listByType(playlist_id2, a.contentType).stream().findFirst().orElse(null);

                    if (filmsGroup != null) {
                        a.mainHandler3.post(new GroupActionRunnable(a,filmsGroup, 0));
                    }
                } catch (Exception e) {
                    // ignored
                }
                break;
            case 13:
                // The fade-out runs only while focusOnMenu is set.
                if (a.focusOnMenu) {
                    a.resetAndFadeOut();
                }
                break;
            case 14:
                View firstItem6 = a.getMenuViewForContentType();
                if (firstItem6 != null) {
                    firstItem6.requestFocus();
                    // Focuses the menu view now and again through a FilmsFocusTask2 posted 100 ms
                    // later on mainHandler3.
                    a.mainHandler3.postDelayed(new FilmsFocusTask2(a,firstItem6, 0), 100);
                }
                break;
            case 15:
                // Same as 16 and 17, but without their check that the activity is not finishing or
                // destroyed.
                if (!a.handleLaunchIntent()) {
                    a.loadInitialContent(null);
                }
                break;
            case 16:
                // Cases 16 and 17 are identical. When the activity is already finishing or
                // destroyed they do nothing.
                if (!a.isFinishing() && !a.isDestroyed()) {
                    if (!a.handleLaunchIntent()) {
                        a.loadInitialContent(null);
                    }
                }
                break;
            case 17:
                if (!a.isFinishing() && !a.isDestroyed()) {
                    if (!a.handleLaunchIntent()) {
                        a.loadInitialContent(null);
                    }
                }
                break;
            case 18:
                a.adapter.replaceItems(new ArrayList<>());
                break;
            case 19:
                a.historyAdapter.setItems(new ArrayList<>());
                break;
            case 20:
                long userId = SessionManager.getInstance(a).getActiveUserId();
                // -1 means no active user. Case 29 goes to the default branch, and the return
                // skips the database work.
                if (userId == -1) {
                    a.runOnUiThread(new FilmsActionRunnable(a, 29));
                    return;
                }

                try {
                    // Uses the application context, so the database instance is not tied to this
                    // activity.
                    AppDatabase db = AppDatabase.getInstance(a.getApplicationContext());

                    // Prepare collections
                    ArrayList<FilmEntity> tempFilmEntityList = new ArrayList<>();
                    HashMap<Long, Long> tempTimes = new HashMap<>();

                    // Get Playlists
                    List<Long> playlistIds = a.getPlaylistsToDisplay(db, userId);

                    // Delegate DB work to helper
                    FilmsActivity.collectHistory(
                            db,
                            userId,
                            playlistIds,
                            a.lastPersistedFilter,
                            tempFilmEntityList,
                            tempTimes
                    );

                    // Sort data
                    a.sortItems(tempFilmEntityList, tempTimes);

                    // Copy results to final collections
                    final ArrayList<FilmEntity> finalSortedList = new ArrayList<>(tempFilmEntityList);
                    // The UI task gets these copies rather than the lists filled by collectHistory
                    // and sortItems.
                    final HashMap<Long, Long> finalTimes = new HashMap<>(tempTimes);

                    // Update UI safely
                    a.runOnUiThread(new PlaylistDeliveryTask(
                            a,
                            finalTimes,
                            finalSortedList,
                            7
                    ));

                } catch (Exception e) {
                    // Any failure while collecting, sorting or copying goes to FilmsActivityTask 0
                    // on the UI thread instead of posting results.
                    a.runOnUiThread(new FilmsActivityTask(a, 0));
                }
                break;
            case 21:
                // A reload that comes before the launch's own dispatch (15-17) keeps the TV-home
                // link's favourites or history section, as those cases do.
                if (!a.handleLaunchIntent()) {
                    a.loadInitialContent(null);
                }
                break;
            case 22:
                // Shows the group-loading error and clears the list with empty items and an empty
                // map.
                AppUtils.makeCustomToast(a, a.getString(R.string.toast_erreur_lors_du_chargement_des_groupes), Toast.LENGTH_SHORT).show();

                a.setItems(new ArrayList<>(), new HashMap<>());

                break;
            case 23:
                // Records a pending refresh and emptyView2 as the view to focus, then opens
                // playlist management.
                a.pendingRefresh = true;
                a.pendingFocusView = a.emptyView2;

                a.startActivity(new Intent(a, PlaylistManagementActivity.class));
                break;
            case 24:
                a.loadGroupItems();
                break;
            case 25:
                // setSelected(true) starts a marquee on an ellipsized TextView. It is done only
                // when the title is visible and has text.
                if (a.detailTitleView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(a.detailTitleView.getText())) {
                    a.detailTitleView.setSelected(true);
                }
                break;
            case 26:
                // Focuses the first hero item when it is laid out, otherwise the hero list itself.
                View heroChild = a.heroRecyclerView.getLayoutManager().findViewByPosition(0);
                if (heroChild != null) {
                    heroChild.requestFocus();
                } else {
                    a.heroRecyclerView.requestFocus(); // Fallback
                }
                break;
            case 27:
                // Replaces the list with the no-groups message in countView.
                a.countView.setText(a.getString(R.string.btn_aucun_groupe_dans_cette_playlist));
                a.countView.setVisibility(View.VISIBLE);
                a.recyclerView.setVisibility(View.GONE);
                break;
            case 28:
                RecyclerView menu = a.recyclerView;
                RecyclerView.LayoutManager lm = menu.getLayoutManager();
                // findViewByPosition returns null when position 0 is not laid out. In that case
                // nothing is focused, because this case has no fallback, unlike case 8.
                View first = lm.findViewByPosition(0);
                if (first != null) {
                    first.requestFocus();
                }
                break;
            default:
                a.showEmptyMessage("Erreur de session");
                AppUtils.makeCustomToast(a, a.getString(R.string.toast_user_session_error), Toast.LENGTH_SHORT).show();
                break;

        }

    }

}
