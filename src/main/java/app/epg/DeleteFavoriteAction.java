/*
 * Handles clicks for several unrelated screens, picking the behaviour from the mode fixed at
 * construction and casting target and extra to the types that mode expects. Mode 0 removes a
 * channel from the favorites panel in place and then queues persistence. Mode 1 switches a content
 * tab, modes 2 and 5 forward the click to a ListView, and mode 3 opens the EPG source edit dialog.
 * Mode 4 changes the global search scope, and any other mode sets the player's resize mode from a
 * track row. A cast mismatch between mode and arguments fails with ClassCastException at click
 * time.
 */
package app.epg;

import android.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;

import app.content.FilterOptions;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class DeleteFavoriteAction implements View.OnClickListener {
    /**
     * Owner object for the mode: favorites manager, activity, or one of several adapters.
     */
    public final Object target;

    /**
     * Second object for the mode: channel entity, tab button, ListView, FilterOptions, AlertDialog
     * or RecyclerView.
     */
    public final Object extra;

    /**
     * Row or option index; in mode 4 it indexes the scope array, and in the default mode it
     * indexes the resize modes.
     */
    public final int position;

    public final int mode;

    public DeleteFavoriteAction(Object adapter, Object thisActivity, int button, int mode) {
        this.mode = mode; this.target = adapter; this.extra = thisActivity; this.position = button;
    }

    /**
     * Same fields as the other constructor, but position comes second and the view third.
     */
    public DeleteFavoriteAction(androidx.recyclerview.widget.RecyclerView.Adapter adapter, int position, KeyEvent.Callback targetView, int mode) {
        this.mode = mode; this.target = adapter; this.position = position; this.extra = targetView;
    }

    @Override public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                FavoritesPanelManager manager = (FavoritesPanelManager) this.target;
                // The popup is closed before the list changes, so it never shows for a row that is
                // about to vanish.
                manager.dismissPopup();

                ArrayList currentItems =
                    FavoritesPanelManager.extractChannels(manager.adapter.getCurrentList());
                ArrayList updatedItems = new ArrayList<>();
                boolean found = false;
                // Keeps every entry whose channel id differs from the clicked one; every match is
                // dropped, so duplicate entries of one channel all go at once.
                for (Object item : currentItems) {
                    EpgProgressState epg = (EpgProgressState) item;
                    if (epg.channel.channelId != ((ChaineTVEntity) this.extra).channelId) {
                        updatedItems.add(epg);
                    } else {
                        found = true;
                    }
                }

                final boolean itemFound = found;
                Executor executor = manager.scheduler;
                // When a match was found, the list updates immediately and task mode 0 persists
                // the removal; otherwise task mode 1 runs, which the log describes as a full
                // reload.
                if (itemFound) {
                    manager.adapter.setItems(updatedItems);
                    String msg = "'" + ((ChaineTVEntity) this.extra).getDisplayName() + "' supprimé des favoris";
                    AppUtils.makeToast(manager.activity, msg, 0).show();
                    executor.execute(new FavoriteRemovalTask(manager, (ChaineTVEntity) this.extra, this.position, 0));
                } else {
                    Log.w("ChannelFavManager", "Item non trouvé pour suppression in-place, fallback sur reload complet");
                    executor.execute(new FavoriteRemovalTask(manager, (ChaineTVEntity) this.extra, this.position, 1));
                }
                break;
            case 1:
                ContentMoreInfoActivity activity = (ContentMoreInfoActivity) this.target;
                Button button = (Button) this.extra;
                activity.updateTabSelection(button);
                activity.selectTab(this.position, button);
                // The scroll container may be absent, so centering the button is skipped rather
                // than posted.
                if (activity.tabScroll != null) {
                    activity.tabScroll.post(new ActionRunnable(activity, button, 9));
                }
                break;
            case 2:
                if (this.extra instanceof ListView) {
                    ListView listView = (ListView) this.extra;
                    // The row position doubles as the item id.
                    listView.performItemClick(view, this.position, this.position);
                }
                break;
            case 3:
                ItemListAdapter activityAdapter = (ItemListAdapter) this.target;
                ((EpgSourcesAdvancedActivity) activityAdapter.source).showEditSourceDialog((FilterOptions) this.extra, this.position, null, false);
                break;
            case 4:
                MultiTypeAdapter adapter = (MultiTypeAdapter) this.target;
                String[] options = new String[]{"title", "description", "all"};
                // Maps the chosen dialog row to a scope: 0 gives "title", 2 gives "all"; a
                // position outside 0..2 throws ArrayIndexOutOfBoundsException.
                String selectedScope = options[this.position];
                GlobalSearchActivity activity3 = (GlobalSearchActivity) adapter.owner;
                activity3.sortMode = selectedScope;
                activity3.updateSearchModeLabel();
                ((AlertDialog) this.extra).dismiss();
                if (activity3.searchView != null) {
                    activity3.searchView.requestFocus();
                }
                // Re-run the current query with the new scope
                String currentQuery = activity3.getQueryText();
                // Only queries of at least 3 characters are re-run. lastQuery and searchInProgress
                // are reset first because the text is unchanged and only the scope differs.
                if (!currentQuery.isEmpty() && currentQuery.length() >= 3) {
                    activity3.lastQuery = "";
                    activity3.searchInProgress = false;
                    activity3.startSearch(currentQuery);
                }
                break;
            case 5:
                if (this.extra instanceof ListView) {
                    ListView listView = (ListView) this.extra;
                    listView.performItemClick(view, this.position, this.position);
                }
                break;
            default:
                TrackAdapter adapter3 = (TrackAdapter) this.target;
                // Kept so the previously selected row can be redrawn unselected.
                int previousSelection = adapter3.selectedIndex;
                adapter3.selectedIndex = this.position;
                PlayerView playerView = adapter3.activity.playerView;
                if (playerView != null) {
                    // An index beyond 3 still moves the selection, as the note below says.
                    int i = this.position;
                    // Positions: 0 fit, 1 fill, 2 fixed height, 3 fixed width. Other positions change
                    // the selection but not the mode.
                    if (i == 0) {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    } else if (i == 1) {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    } else if (i == 2) {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                    } else if (i == 3) {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                    }
                }
                // The old row is redrawn only when the selection actually moved; the new row is
                // always redrawn.
                if (previousSelection != this.position) {
                    adapter3.notifyItemChanged(previousSelection);
                }
                adapter3.notifyItemChanged(this.position);
                View recyclerView = (RecyclerView) this.extra;
                // Posted after the change notifications, so TaskRunnable mode 5 runs once the
                // current layout pass is queued.
                recyclerView.post(new TaskRunnable(adapter3, recyclerView, 5));
                break;
        }
    }
}
