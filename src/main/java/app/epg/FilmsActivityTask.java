/*
 * Runs one of many small main-thread UI follow-ups for the films screen, picked by the action code
 * given at construction. Most actions react to an outcome reported elsewhere: they show a toast,
 * put an error message in the list, or reload the list and the clear button after favorites or
 * history are deleted. Other actions move focus to the right row of the main list, the hero list,
 * the section rows of the ZalriRix fragment, the menu or the drawer. One action starts a
 * background load of the films data. Every branch reads and writes fields of the shared
 * FilmsActivity, so the task relies on the views and adapters it touches already being set up.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.history.FilmsHistoryAdapter;
import app.zalririx.ZalriRixSectionAdapter;
import app.zalririx.ZalriRixSectionHolder;
import app.zalririx.ScrollRetryRunnable;
import app.session.SessionManager;
import app.util.AppUtils;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.ZalriRixFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FilmsActivityTask implements Runnable {

    /**
     * Chooses the branch in run. Codes 0 to 28 have their own cases, and any other value falls
     * through to default, which focuses the hero row.
     */
    public final int action;

    public final FilmsActivity activity;

    public FilmsActivityTask(FilmsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * Works on views, toasts and adapters, so it has to run on the Android main thread, for
     * example through runOnUiThread or a Handler post.
     */
    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0: {
                FilmsActivity filmsActivity = this.activity;
                // Puts the error text into the list area and also shows a toast, so the user sees
                // the history load failure in both places.
                filmsActivity.showEmptyMessage("Erreur chargement historique");
                AppUtils.makeCustomToast(filmsActivity, filmsActivity.getString(R.string.toast_error_loading_history), 0).show();
                // The history adapter may not exist yet. When it does, it is emptied so no rows
                // from an earlier load stay on screen.
                FilmsHistoryAdapter filmsHistoryAdapter = filmsActivity.historyAdapter;
                if (filmsHistoryAdapter != null) {
                    filmsHistoryAdapter.setItems(new ArrayList());
                    FilmsHistoryAdapter historyAdapter = filmsActivity.historyAdapter;
                    // A clear button makes no sense with an empty list, so it is turned off. A
                    // full refresh then follows, because turning it off changes the row count.
                    if (historyAdapter.showClearButton) {
                        historyAdapter.showClearButton = false;
                        historyAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            }
            case 1: {
                FilmsActivity filmsActivity = this.activity;
                // Actions 1, 4, 5, 9, 12 and 14 all show this same session-error toast and do
                // nothing else.
                AppHelpers.INSTANCE.showActivityToast(filmsActivity, R.string.text_erreur_session_utilisateur, filmsActivity, 0);
                break;
            }
            case 2: {
                FilmsActivity filmsActivity = this.activity;
                AppHelpers.INSTANCE.showActivityToast(filmsActivity, R.string.toast_all_favorites_deleted, filmsActivity, 0);
                // The list is reloaded only while the favorites group is on screen. For any other
                // group, deleting favorites leaves the visible rows unchanged.
                if (filmsActivity.isFavoritesName(filmsActivity.groupName)) {
                    filmsActivity.loadGroupItems();
                }
                // Runs whether or not a reload happened, so the clear button matches the new state
                // of the group.
                filmsActivity.updateClearButton();
                break;
            }
            case 3: {
                FilmsActivity filmsActivity = this.activity;
                AppHelpers.INSTANCE.showActivityToast(filmsActivity, R.string.toast_error_deleting_favorites, filmsActivity, 0);
                break;
            }
            case 4: {
                FilmsActivity filmsActivity = this.activity;
                AppHelpers.INSTANCE.showActivityToast(filmsActivity, R.string.text_erreur_session_utilisateur, filmsActivity, 0);
                break;
            }
            case 5: {
                FilmsActivity filmsActivity = this.activity;
                AppHelpers.INSTANCE.showActivityToast(filmsActivity, R.string.text_erreur_session_utilisateur, filmsActivity, 0);
                break;
            }
            case 6: {
                FilmsActivity filmsActivity = this.activity;
                AppUtils.makeCustomToast(filmsActivity, filmsActivity.getString(R.string.toast_history_deleted), 0).show();
                // Marks both the shared count cache and this screen's counts as out of date,
                // because deleting history changes the group counts.
                MediaGroupCountCache.markStale();
                filmsActivity.countsLoaded = false;
                String str = filmsActivity.groupName;
                // The current group is matched against the localized title of the history group. A
                // null group name skips the reload.
                if (str != null && str.equals(filmsActivity.getString(R.string.text_historique_de_lecture))) {
                    filmsActivity.loadGroupItems();
                }
                filmsActivity.updateClearButton();
                break;
            }
            case 7: {
                FilmsActivity filmsActivity = this.activity;
                AppHelpers.INSTANCE.showActivityToast(filmsActivity, R.string.toast_error_deleting_history, filmsActivity, 0);
                break;
            }
            case 8: {
                FilmsActivity filmsActivity = this.activity;
                // Action 23 does the same thing: an empty-list message plus an invalid-session
                // toast.
                filmsActivity.showEmptyMessage("Erreur de session");
                AppUtils.makeCustomToast(filmsActivity, filmsActivity.getString(R.string.toast_session_invalide), 0).show();
                break;
            }
            case 9: {
                FilmsActivity filmsActivity = this.activity;
                AppHelpers.INSTANCE.showActivityToast(filmsActivity, R.string.text_erreur_session_utilisateur, filmsActivity, 0);
                break;
            }
            case 10: {
                FilmsActivity filmsActivity = this.activity;
                AppUtils.makeCustomToast(filmsActivity, filmsActivity.getString(R.string.text_erreur_session_utilisateur), 0).show();
                // Unlike the plain session-error actions, this one also replaces the list with the
                // no-favorites message.
                filmsActivity.showNoFavoritesMessage();
                break;
            }
            case 11: {
                FilmsActivity filmsActivity = this.activity;
                AppHelpers.INSTANCE.showActivityToast(filmsActivity, R.string.toast_error_loading_favorites, filmsActivity, 0);
                break;
            }
            case 12: {
                FilmsActivity filmsActivity = this.activity;
                AppHelpers.INSTANCE.showActivityToast(filmsActivity, R.string.text_erreur_session_utilisateur, filmsActivity, 0);
                break;
            }
            case 13: {
                FilmsActivity filmsActivity = this.activity;
                // Does nothing when the list has no adapter or has no rows, so the focus and
                // details steps below never run on an empty list.
                if (filmsActivity.recyclerView.getAdapter() != null
                        && filmsActivity.recyclerView.getAdapter().getItemCount() > 0) {
                    // The default handling runs unless this is the history root, a filter id above
                    // 0 is set, and focusMatchingItem reports success. Because of short-circuit
                    // evaluation, focusMatchingItem is called only in that history-with-filter
                    // case.
                    boolean checkActiveGroup = !"history".equals(FilmsActivity.getRootSection(filmsActivity.getIntent()))
                            || filmsActivity.activeFilterId <= 0 || !filmsActivity.focusMatchingItem();
                    if (checkActiveGroup) {
                        FilmsHistoryAdapter filmsHistoryAdapter = filmsActivity.historyAdapter;
                        // The wanted entry is always the first history item. The starting index
                        // only makes up for the clear-button row, which sits at adapter position
                        // 0.
                        int position = filmsHistoryAdapter.showClearButton ? 1 : 0;
                        Object itemAt = null;
                        // The history list is read while holding the adapter's item lock, so it
                        // cannot change between the size check and get.
                        synchronized (filmsHistoryAdapter.itemsLock) {
                            if (!filmsHistoryAdapter.showClearButton || position != 0 || filmsHistoryAdapter.historyItems.isEmpty()) {
                                // Skip the clear button row when it is shown
                                if (filmsHistoryAdapter.showClearButton && !filmsHistoryAdapter.historyItems.isEmpty()) {
                                    position--;
                                }
                                // Worked cases: with the clear button shown and 3 items, position
                                // goes 1 → 0 and item 0 is taken. With the button shown and no
                                // items, position stays 1, fails the bounds check and no item is
                                // taken.
                                if (position >= 0 && position < filmsHistoryAdapter.historyItems.size()) {
                                    itemAt = filmsHistoryAdapter.historyItems.get(position);
                                }
                            }
                        }
                        // When no item is found, the details panel is left as it was.
                        if (itemAt != null) {
                            filmsActivity.showDetails(itemAt);
                        }
                        filmsActivity.updateCountIndicator(0);
                        // A focus request still waiting elsewhere wins. Otherwise the top row gets
                        // focus, but only if its view is already laid out.
                        if (!filmsActivity.hasPendingFocus()) {
                            View view = filmsActivity.recyclerView.getLayoutManager().findViewByPosition(0);
                            if (view != null) {
                                view.requestFocus();
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 14: {
                FilmsActivity filmsActivity = this.activity;
                AppHelpers.INSTANCE.showActivityToast(filmsActivity, R.string.text_erreur_session_utilisateur, filmsActivity, 0);
                break;
            }
            case 15: {
                FilmsActivity filmsActivity = this.activity;
                RecyclerView recyclerView = filmsActivity.recyclerView;
                // Focus moves only when the list doesn't already hold it, so a user's current row
                // is never overridden.
                if (recyclerView != null && !recyclerView.hasFocus()) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) filmsActivity.recyclerView.getLayoutManager();
                    if (linearLayoutManager != null) {
                        int firstPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                        // -1 means no row is fully visible, and in that case focus is left alone.
                        if (firstPosition != -1) {
                            View view = linearLayoutManager.findViewByPosition(firstPosition);
                            if (view != null) {
                                view.requestFocus();
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 16: {
                FilmsActivity filmsActivity = this.activity;
                // Same gate as action 13, but for the favorites root: a successful
                // focusMatchingItem there skips the jump to the top.
                boolean checkActiveGroup = !"favorites".equals(FilmsActivity.getRootSection(filmsActivity.getIntent()))
                        || filmsActivity.activeFilterId <= 0 || !filmsActivity.focusMatchingItem();
                if (checkActiveGroup && !filmsActivity.hasPendingFocus()) {
                    // Row 0 may have no view until the scroll has been laid out. The lookup is
                    // therefore posted so it runs after that layout pass.
                    filmsActivity.recyclerView.scrollToPosition(0);
                    filmsActivity.recyclerView.post(() -> {
                        View topRow = filmsActivity.recyclerView.getLayoutManager().findViewByPosition(0);
                        if (topRow != null) {
                            topRow.requestFocus();
                        }
                    });
                }
                break;
            }
            case 17: {
                FilmsActivity filmsActivity = this.activity;
                AppHelpers.INSTANCE.showActivityToast(filmsActivity, R.string.error_insertion_base_donnees, filmsActivity, 1);
                break;
            }
            case 18: {
                // Gives focus back to the menu entry for the current content type, if there is
                // one.
                View menuViewForContentType = this.activity.getMenuViewForContentType();
                if (menuViewForContentType != null) {
                    menuViewForContentType.requestFocus();
                    break;
                }
                break;
            }
            case 19: {
                FilmsActivity filmsActivity = this.activity;
                // The current item is focused first, and only then are the lock and
                // initial-content flags cleared.
                filmsActivity.focusCurrentItem();
                filmsActivity.focusLocked = false;
                filmsActivity.hasInitialContent = false;
                break;
            }
            case 20: {
                FilmsActivity filmsActivity = this.activity;
                // If the top row is not laid out, the list itself takes focus instead.
                View view = filmsActivity.recyclerView.getLayoutManager().findViewByPosition(0);
                if (view != null) {
                    view.requestFocus();
                    break;
                } else {
                    filmsActivity.recyclerView.requestFocus();
                    break;
                }
            }
            case 21:
                this.activity.drawerLayout.open();
                break;
            case 22: {
                FilmsActivity filmsActivity = this.activity;
                AppHelpers.INSTANCE.showActivityToast(filmsActivity, R.string.toast_group_locked_press_ok, filmsActivity, 0);
                break;
            }
            case 23: {
                FilmsActivity filmsActivity = this.activity;
                filmsActivity.showEmptyMessage("Erreur de session");
                AppUtils.makeCustomToast(filmsActivity, filmsActivity.getString(R.string.toast_session_invalide), 0).show();
                break;
            }
            case 24: {
                FilmsActivity filmsActivity = this.activity;
                // instanceof is false for null, so a missing fragment is treated the same as one
                // with no sections.
                Fragment fragment = filmsActivity.getSupportFragmentManager().findFragmentByTag("ZalriRixFragment");
                boolean isZalriRixFragment = fragment instanceof ZalriRixFragment;
                boolean hasSections = false;
                if (isZalriRixFragment) {
                    ZalriRixFragment zalriRixFragment = (ZalriRixFragment) fragment;
                    // The fragment counts as having sections only if it is a ZalriRixFragment with a
                    // recycler, an adapter and at least one section. Otherwise focus falls back to
                    // the hero watch button.
                    if (zalriRixFragment.sectionsRecycler != null && zalriRixFragment.sectionsAdapter != null && !zalriRixFragment.sectionsAdapter.sections.isEmpty()) {
                        hasSections = true;
                    }
                }
                if (hasSections && isZalriRixFragment) {
                    ZalriRixFragment zalriRixFragment = (ZalriRixFragment) fragment;
                    int pendingSection = zalriRixFragment.pendingSection;
                    // -1 in either pending field means no saved position. In that case the section
                    // row currently on screen is scrolled back to its start instead.
                    if (pendingSection == -1 || zalriRixFragment.pendingOffset == -1) {
                        RecyclerView.LayoutManager layoutManager = zalriRixFragment.sectionsRecycler.getLayoutManager();
                        int position = 0;
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                            // Falls back from the first fully visible row to the first partly
                            // visible one, then to 0. Layout managers that are not linear keep
                            // position 0.
                            position = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                            if (position == -1) {
                                position = linearLayoutManager.findFirstVisibleItemPosition();
                            }
                            if (position == -1) {
                                position = 0;
                            }
                        }
                        ZalriRixSectionAdapter zalriRixSectionAdapter = zalriRixFragment.sectionsAdapter;
                        RecyclerView sectionsRecycler = zalriRixFragment.sectionsRecycler;
                        // A position outside the section list is skipped silently.
                        if (position >= 0 && position < zalriRixSectionAdapter.sections.size()) {
                            RecyclerView.ViewHolder viewHolder = sectionsRecycler.findViewHolderForAdapterPosition(position);
                            // When the row's holder is bound it can scroll itself. Otherwise the
                            // outer list is scrolled to the row first.
                            if (viewHolder instanceof ZalriRixSectionHolder) {
                                ((ZalriRixSectionHolder) viewHolder).scrollToStart();
                            } else {
                                RecyclerView.LayoutManager sectionsLayoutManager = sectionsRecycler.getLayoutManager();
                                if (sectionsLayoutManager instanceof TopSnappingLinearLayoutManager) {
                                    ((TopSnappingLinearLayoutManager) sectionsLayoutManager).scrollToPositionTopSnapped(sectionsRecycler, position, 0);
                                } else {
                                    sectionsRecycler.scrollToPosition(position);
                                }
                                // The holder may not be bound until after the scroll, so a
                                // ScrollRetryRunnable is posted with a new one-element int array
                                // starting at 0.
                                sectionsRecycler.post(new ScrollRetryRunnable(sectionsRecycler, position, null, new int[]{0}));
                            }
                        }
                    } else {
                        // The saved section is clamped into the valid range. For example,
                        // pendingSection 7 with 5 sections gives min(7, 4) = 4, and a negative
                        // value gives 0.
                        zalriRixFragment.sectionsAdapter.scrollSectionTo(zalriRixFragment.sectionsRecycler, Math.max(0, Math.min(pendingSection, zalriRixFragment.sectionsAdapter.sections.size() - 1)), zalriRixFragment.pendingOffset);
                    }
                } else {
                    // Used when no ZalriRix sections are present. Focus goes to the hero watch
                    // button only if it exists and can take focus.
                    View heroWatchButton = filmsActivity.overlayContainer.findViewById(R.id.btnZalriRixHeroWatch);
                    if (heroWatchButton != null && heroWatchButton.isFocusable()) {
                        heroWatchButton.requestFocus();
                    }
                }
                break;
            }
            case 25: {
                FilmsActivity filmsActivity = this.activity;
                View currentFocus = filmsActivity.getCurrentFocus();
                // Initial focus is asked for again only when focus is missing or sits outside the
                // main list.
                if (currentFocus == null || !FilmsActivity.isDescendantOf(currentFocus, filmsActivity.recyclerView)) {
                    filmsActivity.requestInitialFocus();
                    break;
                }
                break;
            }
            case 26:
                this.activity.loadGroupCounts();
                break;
            case 27:
                this.activity.notifyAdapterChanged();
                break;
            case 28: {
                FilmsActivity filmsActivity = this.activity;
                // Nothing is loaded without a session manager, or when it reports -1, meaning no
                // active user.
                SessionManager sessionManager = filmsActivity.playlistProvider;
                if (sessionManager != null) {
                    long activeUserId = sessionManager.getActiveUserId();
                    if (activeUserId != -1) {
                        ExecutorService executorService = filmsActivity.executor;
                        // A live executor is reused. A null or shut-down one is replaced by a new
                        // single-thread executor, which is not stored back on the activity.
                        ExecutorService targetExecutor = (executorService == null || executorService.isShutdown())
                                ? Executors.newSingleThreadExecutor()
                                : filmsActivity.executor;
                        // Tells FilmsLoadRunnable whether the executor it runs on was created just
                        // for it.
                        boolean createdExecutor = targetExecutor != filmsActivity.executor;
                        Handler mainHandler = filmsActivity.mainHandler;
                        // Results are sent through the activity's handler. When that is null, a
                        // new handler on the main looper is used instead.
                        Handler handler = mainHandler == null ? new Handler(Looper.getMainLooper()) : mainHandler;
                        targetExecutor.execute(
                                new FilmsLoadRunnable(filmsActivity, activeUserId, handler, createdExecutor, targetExecutor));
                        break;
                    }
                }
                break;
            }
            default: {
                FilmsActivity filmsActivity = this.activity;
                // Any action code not listed above focuses the first hero row, or the hero list
                // itself when that row has no view yet.
                View view = filmsActivity.heroRecyclerView.getLayoutManager().findViewByPosition(0);
                if (view != null) {
                    view.requestFocus();
                    break;
                } else {
                    filmsActivity.heroRecyclerView.requestFocus();
                    break;
                }
            }
        }
    }
}
