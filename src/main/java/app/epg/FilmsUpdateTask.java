/*
 * Applies a batch of loaded items to the films screen in one of several ways picked by the action
 * code. Code 0 switches the list to the history adapter or the main adapter, fills it, then puts
 * focus back where it was or on the first item. Code 2, which code 0 posts for a non-empty history
 * list, shows the first item's details and focuses its row. Code 1 hands the items to setItems,
 * code 3 selects the first item and decides whether focus may move into the list, and any other
 * code stores each group's index as its order.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Applies one of several list updates to a {@link FilmsActivity}, selected by {@code action}.
 */
public final class FilmsUpdateTask implements Runnable {

    public final int action;

    public final FilmsActivity activity;
    public final ArrayList items;

    public FilmsUpdateTask(FilmsActivity filmsActivity, ArrayList arrayList, int i) {
        this.action = i;
        this.activity = filmsActivity;
        this.items = arrayList;
    }

    @Override
    public final void run() {
        int adapterPosition;
        int i = this.action;
        FilmsActivity filmsActivity = this.activity;
        ArrayList arrayList = this.items;
        switch (i) {
            case 0:
                // Focus position and layout manager state are captured before the adapter is
                // swapped or refilled, because both change the laid-out children; -1 marks that
                // nothing in the list had focus.
                View findFocus = filmsActivity.recyclerView.findFocus();
                Parcelable savedState = filmsActivity.recyclerView.getLayoutManager() != null ? filmsActivity.recyclerView.getLayoutManager().onSaveInstanceState() : null;
                RecyclerView.ViewHolder holder = findFocus != null ? filmsActivity.recyclerView.findContainingViewHolder(findFocus) : null;
                adapterPosition = holder != null ? holder.getAdapterPosition() : -1;
                // The history path needs the history adapter to exist; without it the main adapter
                // path runs even when fromFavorites is set.
                if (filmsActivity.fromFavorites && filmsActivity.historyAdapter != null) {
                    if (filmsActivity.recyclerView.getAdapter() != filmsActivity.historyAdapter) {
                        filmsActivity.recyclerView.setAdapter(filmsActivity.historyAdapter);
                    }
                    filmsActivity.historyAdapter.setItems(new ArrayList<>(arrayList));
                    // An empty history hides the list and shows the empty message; a non-empty one
                    // defers first-row selection to action 2, posted so it runs after the list has
                    // laid out.
                    if (arrayList.isEmpty()) {
                        filmsActivity.showEmptyMessage("Historique de lecture");
                        filmsActivity.recyclerView.setVisibility(View.GONE);
                    } else {
                        filmsActivity.countView.setVisibility(View.GONE);
                        filmsActivity.recyclerView.setVisibility(View.VISIBLE);
                        filmsActivity.recyclerView.post(new FilmsUpdateTask(filmsActivity, arrayList, 2));
                    }
                } else {
                    filmsActivity.allEntities.clear();
                    filmsActivity.allEntities.addAll(arrayList);
                    // Listeners and handlers are wired only when the main adapter is attached
                    // here, so repeated loads into an already attached adapter leave them as they
                    // are.
                    if (filmsActivity.recyclerView.getAdapter() != filmsActivity.adapter) {
                        filmsActivity.recyclerView.setAdapter(filmsActivity.adapter);
                        filmsActivity.adapter.setOnFocusChangeListener(filmsActivity);
                        filmsActivity.adapter.extraListener = filmsActivity;
                        filmsActivity.adapter.clickHandler = filmsActivity;
                    }

                    filmsActivity.applyItems(new ArrayList<>(arrayList), true);

                    // The old focused position must still exist in the new data. For example, a
                    // focused row 12 with 10 new items posts the first-item action, while row 12
                    // with 40 items restores the scroll state and refocuses row 12 after 200 ms.
                    if (adapterPosition < 0 || filmsActivity.recyclerView.getAdapter() == null || adapterPosition >= filmsActivity.recyclerView.getAdapter().getItemCount()) {
                        if (!arrayList.isEmpty()) {
                            filmsActivity.recyclerView.post(new FilmsActionRunnable(filmsActivity, 28));
                        }
                    } else {
                        if (filmsActivity.recyclerView.getLayoutManager() != null && savedState != null) {
                            filmsActivity.recyclerView.getLayoutManager().onRestoreInstanceState(savedState);
                        }
                        filmsActivity.mainHandler3.postDelayed(new FilmsFocusTask(filmsActivity, adapterPosition, 5), 200L);
                    }
                }
                filmsActivity.updateClearButton();
                Log.d("FadeMove", "Groupe chargÃ© avec " + Integer.valueOf(arrayList.size()) + " Ã©lÃ©ments");
                break;
            case 1:
                // The items go to setItems with a new, empty map.
                filmsActivity.setItems(arrayList, new HashMap());
                break;
            case 2:
                filmsActivity.getClass();
                if (!arrayList.isEmpty()) {
                    Object firstItem = arrayList.get(0);
                    filmsActivity.showDetails(firstItem);
                    filmsActivity.handleItemSelected(0, firstItem);
                    filmsActivity.updateCountIndicator(0);
                    // This needs the row at position 0 to be laid out already; if it is not, focus
                    // stays where it was.
                    View firstView = filmsActivity.recyclerView.getLayoutManager().findViewByPosition(0);
                    if (firstView != null) {
                        firstView.requestFocus();
                    }
                } else {
                    filmsActivity.clearFilmDetails();
                }

                break;
            case 3:
                if (filmsActivity.recyclerView.getAdapter() == null || filmsActivity.recyclerView.getAdapter().getItemCount() <= 0) {
                    filmsActivity.clearFilmDetails();
                } else {
                    Object obj = arrayList.get(0);
                    filmsActivity.showDetails(obj);
                    filmsActivity.handleItemSelected(0, obj);
                    filmsActivity.updateCountIndicator(0);
                    // With focus locked, a focused menu just releases the lock and clears
                    // hasInitialContent, otherwise task 19 is posted. Without the lock, task 20
                    // runs after 300 ms only if the menu does not hold focus and no initial
                    // content was shown yet.
                    if (filmsActivity.focusLocked) {
                        if (filmsActivity.focusOnMenu) {
                            filmsActivity.focusLocked = false;
                            filmsActivity.hasInitialContent = false;
                        } else {
                            new Handler(Looper.getMainLooper()).post(new FilmsActivityTask(filmsActivity, 19));
                        }
                    } else if (!filmsActivity.focusOnMenu && !filmsActivity.hasInitialContent && !filmsActivity.isMenuFocused()) {
                        new Handler(Looper.getMainLooper()).postDelayed(new FilmsActivityTask(filmsActivity, 20), 300L);
                    }
                }

                break;
            default:
                filmsActivity.getClass();
                // Persist the new order of the groups
                for (int index = 0; index < arrayList.size(); index++) {
                    // Items here must be GroupEntity; the list index becomes both the stored order
                    // and the first value passed to the DAO, so the third item gets 2.
                    GroupEntity entity = (GroupEntity) arrayList.get(index);
                    entity.setOrder(index);
                    filmsActivity.groupDao.updateVisibility(index, entity.getId());
                }
                break;
        }
    }
}
