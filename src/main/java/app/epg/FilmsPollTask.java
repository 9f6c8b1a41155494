/*
 * Polls FilmsActivity state on a handler and reposts itself until a condition is met, with kind
 * choosing between two loops. Kind 0 retries in 200 ms steps on delayHandler3 until no fetch or
 * click is in progress and a time mark has passed. It then calls resetAndFadeOut once focus sits
 * in the list, a top bar control or the search view. Any other kind checks the update view model
 * every 2000 ms on mainHandler and reloads media items when a newer completed update appears.
 */
package app.epg;

import android.os.SystemClock;
import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;


/**
 * Tâches périodiques de FilmsActivity : surveillance du focus et rechargement après une mise à jour.
 */
public final class FilmsPollTask implements Runnable {
    public final int kind;
    public final FilmsActivity activity;

    public FilmsPollTask(FilmsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        FilmsActivity activity = this.activity;
        switch (kind) {
            case 0:
                // When focusOnMenu is false the task returns without reposting, which ends the
                // kind 0 loop.
                if (activity.focusOnMenu) {
                    // lastSelectId is compared with SystemClock.uptimeMillis(), so it acts as a
                    // deadline in uptime milliseconds; until it passes, the check is retried.
                    if (activity.fetchCount > 0 || activity.isProcessingClick || SystemClock.uptimeMillis() < activity.lastSelectId) {
                        activity.delayHandler3.postDelayed(this, 200);
                    } else {
                        View focused = activity.getCurrentFocus();
                        boolean isTargetViewhasFocused = false;
                        if (focused != null) {
                            if (focused == activity.recyclerView || activity.isInsideList(focused)) {
                                isTargetViewhasFocused = true;
                            } else {
                                // Focus on any of these top bar controls counts as a target, just
                                // like focus in the list.
                                int[] topBarIds = {
                                    R.id.btnSort,
                                    R.id.tabSpecialFilterAll,
                                    R.id.tabSpecialFilterMovies,
                                    R.id.tabSpecialFilterSeries,
                                    R.id.btnClearAll,
                                    R.id.search_button
                                };
                                int focusedId = focused.getId();
                                boolean isInTopBarById = false;
                                for (int id : topBarIds) {
                                    if (focusedId == id) {
                                        isInTopBarById = true;
                                        break;
                                    }
                                }

                                // Remonte les parents pour savoir si le focus est dans la zone de recherche
                                View parentCheckView = focused;
                                // The walk starts at the parent of the focused view and stops at
                                // the first parent that is not a View. Meeting searchView on the
                                // way marks the focus as being in the search area.
                                if (parentCheckView != null) {
                                    if (parentCheckView.getParent() instanceof View) {
                                        parentCheckView = (View) parentCheckView.getParent();
                                    } else {
                                        parentCheckView = null;
                                    }
                                }

                                while (parentCheckView != null) {
                                    if (parentCheckView == activity.searchView) {
                                        isInTopBarById = true;
                                        break;
                                    }
                                    View nextParent = null;
                                    if (parentCheckView.getParent() instanceof View) {
                                        nextParent = (View) parentCheckView.getParent();
                                    }
                                    parentCheckView = nextParent;
                                }

                                if (isInTopBarById) isTargetViewhasFocused = true;
                            }
                        }
                        if (isTargetViewhasFocused) {
                            activity.resetAndFadeOut();
                        } else {
                            // Focus elsewhere, or no focus at all, keeps polling.
                            activity.delayHandler3.postDelayed(this, 200);
                        }
                    }
                }
                break;
            default:
                UpdateViewModel updateViewModel = activity.updateViewModel;
                if (updateViewModel != null) {
                    sync.state.UpdateState state = (sync.state.UpdateState) updateViewModel.repositoryState.getValue();
                    // Only a non-running state at COMPLETED counts; a null state or a running
                    // update waits for a later poll.
                    if (state != null && !state.isRunning() && state.getCurrentStep() == com.albevo.wave_iptv.update.model.UpdateStep.COMPLETED) {
                        // Storing the update time makes each update trigger one reload. For
                        // example, with lastFocusTime 1000 and an update at 1500, items reload and
                        // 1500 is stored; on the next poll 1500 is not greater than 1500, so
                        // nothing happens.
                        if (state.getLastUpdateTime() > activity.lastFocusTime) {
                            activity.loadMediaItems();
                            activity.lastFocusTime = state.getLastUpdateTime();
                        }
                    }
                }

                // The task reposts itself only while this condition holds; otherwise no further
                // poll is queued.
                if (activity.mainHandler != null && activity.filmsAdapter == this) {
                    activity.mainHandler.postDelayed(this, 2000);
                }
                break;
        }
    }
}
