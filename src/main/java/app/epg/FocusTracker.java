/*
 * Adapter for the TV player's playlist navigator, with an optional settings row at adapter
 * position 0 that shifts every playlist row down by one. Selection is stored as a playlist index,
 * not an adapter position. toAdapterPosition and toPlaylistIndex convert between the two, and both
 * return -1 for anything outside the current list. A row draws as selected only while the list
 * lacks focus and selection is not locked. Selection changes post a SelectionRefreshRunnable to
 * the main looper instead of notifying at once. Key handling lets D-pad up on the first row and
 * D-pad down on the last row hand focus out of the list.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.ui.FocusHelpers;
import app.util.AppUtils;

import java.util.List;

public final class FocusTracker extends androidx.recyclerview.widget.ListAdapter<Object, RecyclerView.ViewHolder> {

    /**
     * Payload for partial binds that only redraw the selection state.
     */
    private static final String PAYLOAD_SELECTION_CHANGED = "SELECTION_CHANGED";

    public final VideoPlayerActivity_TV playerActivity;

    /**
     * Playlist index of the selected row, or -1 when none is selected.
     */
    public int selectedPosition = -1;

    /**
     * Mirrors whether the recycler holds focus; while true, no row draws as selected.
     */
    public boolean recyclerHasFocus = false;

    /**
     * When true, getItemCount grows by one and every playlist row moves down one position.
     */
    public boolean showSettingsEntry = false;

    public final VideoPlayerActivity_TV fallbackActivity;

    /**
     * Set only while the adapter is attached, and null after detach; the key handler checks it
     * before moving focus.
     */
    public RecyclerView recyclerView;

    public FocusTracker(VideoPlayerActivity_TV activity, ItemDiffCallback diffCallback, VideoPlayerActivity_TV fragment) {
        super(diffCallback); playerActivity = activity; fallbackActivity = fragment;
    }

    /**
     * Main-thread handler whose callbacks are all dropped on detach.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending callback removed by cancelPendingScroll.
     */
    public androidx.activity.o_2 pendingRunnable;
    public TaskMarker settingsClickListener;
    /**
     * While true, the selection highlight is suppressed.
     */
    public boolean selectionLocked = false;

    @Override
    public final int getItemViewType(int position) {
        // View type 0 marks the settings row and 1 a playlist row, though both inflate the same
        // layout.
        return isSettingsRow(position) ? 0 : 1;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Seeds the focus flag from the recycler's state at attach time.
        recyclerHasFocus = recyclerView.hasFocus();
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
        recyclerHasFocus = false;
        // Drops queued work so nothing runs against a recycler that is no longer attached.
        cancelPendingScroll();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(playerActivity).inflate(R.layout.item_channel_group_navigator, parent, false);
        return new GroupViewHolder2(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPlaylistRow((GroupViewHolder2) holder, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        GroupViewHolder2 groupHolder = (GroupViewHolder2) holder;
        if (isSettingsRow(position)) {
            bindSettingsEntry(groupHolder);
            return;
        }
        int playlistPosition = toPlaylistIndex(position);
        if (playlistPosition == -1) {
            return;
        }

        // A selection payload redraws only the highlight, skipping the full rebind.
        if (!payloads.isEmpty() && payloads.contains(PAYLOAD_SELECTION_CHANGED)) {
            boolean isSelected = playlistPosition == selectedPosition && !recyclerHasFocus && !selectionLocked;
            groupHolder.updateSelection(isSelected);
            return;
        }

        bindPlaylistRow(groupHolder, position);
    }

    @Override
    public final int getItemCount() {
        // One extra row when the settings entry is shown: 5 playlists give 6 rows.
        return super.getItemCount() + (showSettingsEntry ? 1 : 0);
    }

    public final void bindPlaylistRow(GroupViewHolder2 groupHolder, int position) {
        if (isSettingsRow(position)) {
            bindSettingsEntry(groupHolder);
            return;
        }

        int playlistPosition = toPlaylistIndex(position);
        if (playlistPosition == -1) {
            return;
        }

        PlaylistEntity playlist = (PlaylistEntity) getItem(playlistPosition);
        String rawName = playlist != null ? playlist.getName() : null;
        // A null or blank name falls back to a numbered default label built from the playlist id,
        // using id 0 when the item is null.
        String label = rawName == null || rawName.trim().isEmpty()
                ? playerActivity.getString(R.string.text_playlist_default, playlist != null ? playlist.getPlaylistId() : 0L)
                : rawName;

        // Removes the settings icon and padding, and uses marquee scrolling instead of the
        // settings row's end ellipsis.
        groupHolder.groupName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        groupHolder.groupName.setCompoundDrawablePadding(0);
        groupHolder.groupName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        groupHolder.groupName.setHorizontallyScrolling(true);
        groupHolder.groupName.setSingleLine(true);
        groupHolder.groupName.setGravity(Gravity.CENTER_VERTICAL);
        groupHolder.itemView.setBackground(AppUtils.rowBackground(playerActivity));

        groupHolder.groupName.setText(label);
        AppUtils.applyTextStyle(groupHolder.groupName, AppUtils.rowTextStyle(playerActivity), 3);
        AppUtils.applyTypeface(groupHolder.groupName);

        // Example: selectedPosition 2 draws that row selected only while recyclerHasFocus and
        // selectionLocked are both false.
        boolean isSelected = playlistPosition == selectedPosition && !recyclerHasFocus && !selectionLocked;
        groupHolder.updateSelection(isSelected);

        groupHolder.itemView.setOnClickListener(new ClickDispatcher(this, groupHolder, 26));
        groupHolder.itemView.setOnFocusChangeListener(new FocusChangeHandler2(this, groupHolder, 1));
        groupHolder.itemView.setOnKeyListener(new KeyEventRouter(this, groupHolder, 1));
    }

    public final void bindSettingsEntry(GroupViewHolder2 holder) {
        VideoPlayerActivity_TV activity = this.playerActivity;
        String label = activity.getString(R.string.navigator_live_settings_entry_label);
        TextView groupName = holder.groupName;
        groupName.setText(label);
        groupName.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.drawable.ic_settings_outline_border),
                null, null, null);
        // Converts 10dp to pixels; at density 2.0 the padding is 20px.
        groupName.setCompoundDrawablePadding(Math.round(activity.getResources().getDisplayMetrics().density * 10.0F));
        groupName.setEllipsize(TextUtils.TruncateAt.END);
        groupName.setHorizontallyScrolling(false);
        groupName.setSingleLine(true);
        groupName.setGravity(Gravity.CENTER_VERTICAL);
        holder.itemView.setBackground(AppUtils.rowBackground(activity));
        AppUtils.applyTextStyle(groupName, AppUtils.rowTextStyle(activity), 3);
        AppUtils.applyTypeface(groupName);
        View itemView = holder.itemView;
        // The settings row's selected state follows focus at bind time rather than
        // selectedPosition.
        itemView.setSelected(itemView.hasFocus());
        groupName.setSelected(holder.itemView.hasFocus());
        holder.itemView.setOnClickListener(new com.google.android.material.datepicker.l_2(this, 16));
        holder.itemView.setOnFocusChangeListener(new FocusChangeHandler2(this, holder, 0));
        holder.itemView.setOnKeyListener(new KeyEventRouter(this, holder, 0));
    }

    /**
     * Does nothing when the state is unchanged; otherwise only the selected row is refreshed,
     * posted to the main looper.
     */
    public final void setRecyclerFocused(boolean hasFocus) {
        if (recyclerHasFocus == hasFocus) {
            return;
        }

        recyclerHasFocus = hasFocus;
        int selectedAdapterPosition = toAdapterPosition(selectedPosition);
        // Also checks against the live item count, so a refresh is never posted for a row that no
        // longer exists.
        if (selectedAdapterPosition != -1 && selectedAdapterPosition < getItemCount()) {
            new Handler(Looper.getMainLooper()).post(new SelectionRefreshRunnable(this, selectedAdapterPosition, 1));
        }
    }

    public final void cancelPendingScroll() {
        androidx.activity.o_2 pending = this.pendingRunnable;
        if (pending != null) {
            handler.removeCallbacks(pending);
            pendingRunnable = null;
        }
    }

    public final void selectPosition(int position) {
        int oldPosition = selectedPosition;
        if (position == oldPosition) {
            return;
        }

        // An index outside the list clears the selection instead; only the old row is refreshed.
        if (position != -1 && position >= 0 && position < getCurrentList().size()) {
            selectedPosition = position;

            int oldAdapterPosition = toAdapterPosition(oldPosition);
            int newAdapterPosition = toAdapterPosition(selectedPosition);

            // Refreshes both rows through posted runnables (modes 2 and 3), one for the old row
            // and one for the new.
            if (oldAdapterPosition != -1) {
                new Handler(Looper.getMainLooper()).post(new SelectionRefreshRunnable(this, oldAdapterPosition, 2));
            }
            if (newAdapterPosition != -1) {
                new Handler(Looper.getMainLooper()).post(new SelectionRefreshRunnable(this, newAdapterPosition, 3));
            }
            return;
        }

        // Example: selectPosition(10) with 4 playlists clears the selection and posts a refresh
        // only for the old row.
        selectedPosition = -1;
        int oldAdapterPosition = toAdapterPosition(oldPosition);
        if (oldAdapterPosition != -1) {
            new Handler(Looper.getMainLooper()).post(new SelectionRefreshRunnable(this, oldAdapterPosition, 0));
        }
    }

    /**
     * Selects the first playlist whose id matches; with no match, the selection is left unchanged.
     */
    public final void selectPlaylistById(long playlistId) {
        List playlists = getCurrentList();
        for (int i = 0; i < playlists.size(); i++) {
            PlaylistEntity playlist = (PlaylistEntity) playlists.get(i);
            if (playlist != null && playlist.getPlaylistId() == playlistId) {
                selectPosition(i);
                return;
            }
        }
    }

    /**
     * For example, with the settings row shown, playlist index 2 maps to adapter position 3. An
     * index outside the current list gives -1.
     */
    public final int toAdapterPosition(int playlistPosition) {
        if (playlistPosition == -1 || playlistPosition < 0 || playlistPosition >= getCurrentList().size()) {
            return -1;
        }
        return playlistPosition + (showSettingsEntry ? 1 : 0);
    }

    /**
     * Inverse of toAdapterPosition: with the settings row shown, adapter position 3 gives playlist
     * index 2, and the settings row gives -1.
     */
    public final int toPlaylistIndex(int adapterPosition) {
        if (adapterPosition == -1 || isSettingsRow(adapterPosition)) {
            return -1;
        }
        int playlistPosition = adapterPosition - (showSettingsEntry ? 1 : 0);
        return playlistPosition >= 0 && playlistPosition < getCurrentList().size() ? playlistPosition : -1;
    }

    public final boolean isSettingsRow(int position) {
        return showSettingsEntry && position == 0;
    }

    /**
     * Consumes only key-down events on the list's edges. Down on the last row and up on row 0 move
     * focus out and return true; every other key returns false for default handling.
     */
    public final boolean onNavigationKey(GroupViewHolder2 holder, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        int adapterPosition = holder.getBindingAdapterPosition();
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down on any row but the last is left to the recycler's own focus search.
            if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition != getItemCount() - 1) return false;
            if (recyclerView != null) {
                FocusHelpers.moveFocusDown(recyclerView);
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && adapterPosition == 0) {
            if (recyclerView != null) {
                FocusHelpers.moveFocusUp(recyclerView);
            }
            return true;
        }

        return false;
    }

    public void setOnNavigatorSettingsClickListener(TaskMarker listener) {
        settingsClickListener = listener;
    }
}
