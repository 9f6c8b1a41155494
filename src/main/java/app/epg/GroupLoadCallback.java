/*
 * Rx consumer for the outcome of a grouped film load in FilmsActivity. Kind 0 receives the list of
 * groups; any other kind receives the error. Both paths clear groupedLoading first. A result is
 * then dropped unless the activity is still in grouped mode and isCurrentRequest still matches the
 * start id, end id and query; kind 0 also needs the current group to be the all-groups id. On
 * success the groupedItems list is refilled in place. The adapter is then created or notified, and
 * the empty label, category position, details pane and view-mode button are updated.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;


import java.util.Collections;
import java.util.List;

public final class GroupLoadCallback implements io.reactivex.rxjava3.functions.Consumer<Object> {
    public final int kind;
    public final FilmsActivity activity;
    /**
     * With startId and query, identifies the request this callback answers; isCurrentRequest
     * compares them to discard results of superseded loads.
     */
    public final long endId;
    public final long startId;
    public final String query;

    public GroupLoadCallback(FilmsActivity filmsActivity, long startId, long endId, String query, int kind) {
        this.kind = kind;
        this.activity = filmsActivity;
        this.startId = startId;
        this.endId = endId;
        this.query = query;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                FilmsActivity filmsActivity = this.activity;
                // The loading flag is cleared before the staleness checks, so even a discarded
                // result ends the load.
                filmsActivity.groupedLoading = false;
                if (!filmsActivity.groupedMode || !FilmsActivity.isAllGroupsId(filmsActivity.currentGroupId) || !filmsActivity.isCurrentRequest(this.startId, this.endId, this.query)) {
                    return;
                }
                // Refilled in place because the adapter is built over this same list object, so
                // clear, addAll and notifyDataSetChanged keep the two in step.
                filmsActivity.groupedItems.clear();
                filmsActivity.groupedItems.addAll((List) obj);
                RecyclerView.Adapter filmsListAdapter = filmsActivity.filmsListAdapter;
                if (filmsListAdapter == null) {
                    // The first successful load creates the adapter over groupedItems, applies the
                    // header setting and attaches it; later loads only notify it.
                    FilmsListAdapter adapter = new FilmsListAdapter(filmsActivity, filmsActivity.groupedItems, filmsActivity.itemFactory);
                    filmsActivity.filmsListAdapter = adapter;
                    adapter.setHeadersEnabled(filmsActivity.groupHeadersEnabled);
                    filmsActivity.recyclerView.setAdapter(filmsActivity.filmsListAdapter);
                } else {
                    filmsListAdapter.notifyDataSetChanged();
                }
                // Empty result: show the empty message, blank and hide the category position if
                // present, and clear the details pane.
                if (((List) obj).isEmpty()) {
                    filmsActivity.countView.setVisibility(View.VISIBLE);
                    filmsActivity.countView.setText(filmsActivity.getString(R.string.grouped_view_empty));
                    TextView textView = filmsActivity.categoryPosition;
                    if (textView != null) {
                        textView.setText("");
                        filmsActivity.categoryPosition.setVisibility(View.GONE);
                    }
                    filmsActivity.clearFilmDetails();
                } else {
                    filmsActivity.countView.setVisibility(View.GONE);
                    // The first element is cast to GroupScrollState. The first item of its list is
                    // shown in details and reported as selected with position -1; an empty group
                    // clears details instead.
                    GroupScrollState groupScrollState = (GroupScrollState) ((List) obj).get(0);
                    filmsActivity.clearStickyHeader();
                    if (!Collections.unmodifiableList(groupScrollState.items).isEmpty()) {
                        Object firstItem = Collections.unmodifiableList(groupScrollState.items).get(0);
                        filmsActivity.showDetails(firstItem);
                        filmsActivity.handleItemSelected(-1, firstItem);
                    } else {
                        filmsActivity.clearFilmDetails();
                    }
                }
                filmsActivity.updateViewModeButton();
                return;
            default:
                // The error path shows the error text but leaves groupedItems and the adapter as
                // they were, and it does not check the current group id.
                Throwable error = (Throwable) obj;
                FilmsActivity filmsActivity2 = this.activity;
                filmsActivity2.groupedLoading = false;
                if (!filmsActivity2.groupedMode || !filmsActivity2.isCurrentRequest(this.startId, this.endId, this.query)) {
                    return;
                }
                filmsActivity2.countView.setVisibility(View.VISIBLE);
                filmsActivity2.countView.setText(filmsActivity2.getString(R.string.grouped_view_error));
                filmsActivity2.updateViewModeButton();
                return;
        }
    }
}
