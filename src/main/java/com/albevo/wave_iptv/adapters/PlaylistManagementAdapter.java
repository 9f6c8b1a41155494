/*
 * Shows a list of saved playlists as management cards, followed by one trailing "add playlist"
 * button row, and forwards card and button taps to an OnPlaylistActionListener. The caller pushes
 * each new list through updatePlaylists, which diffs it against the current rows with
 * PlaylistDiffCallback and then swaps the backing list in place. At bind time each card reads the
 * active playlist id from SessionManager to choose its highlighted state, and the public
 * interactive flag enables or disables the card and its buttons. findPositionById maps a playlist
 * id back to its adapter position.
 */
package com.albevo.wave_iptv.adapters;

import android.content.Context;
import app.async.callbacks.PlaylistCacheEntry;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.managers.SessionManager;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Two view types share one adapter, so positions 0 to size-1 are playlist cards and position size
 * is always the footer.
 */
public class PlaylistManagementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "PlaylistMgmtAdapter";
    /**
     * This list object is created once in the constructor and is only cleared and refilled
     * afterwards, so the diff callback can hold it as the old list.
     */
    private List<PlaylistCacheEntry> playlists;
    private final OnPlaylistActionListener listener;
    private final Context context; // For resource access
    /**
     * Source of the active playlist id that each card is compared against during binding.
     */
    private final SessionManager sessionManager;

    private static final int VIEW_TYPE_PLAYLIST = 0;
    private static final int VIEW_TYPE_FOOTER_ADD = 1;

    /**
     * All four callbacks fire on the main thread from click listeners set up during binding.
     */
    public interface OnPlaylistActionListener {
        void onEditPlaylist(PlaylistCacheEntry playlistDetails);
        void onDeletePlaylist(PlaylistCacheEntry playlistDetails);
        void onSetPlaylistActive(PlaylistCacheEntry playlistDetails);
        void onAddPlaylist(); // Callback for adding a playlist
    }

    /**
     * Starts with an empty list, so the adapter shows only the footer until updatePlaylists is
     * first called.
     */
    public PlaylistManagementAdapter(Context context, OnPlaylistActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.playlists = new ArrayList<>();
        this.sessionManager = SessionManager.getInstance(context);
    }

    /**
     * An empty list still yields a count of 1, the footer alone.
     */
    @Override
    public int getItemCount() {
        // Return the size of the list + 1 for the "Add Playlist" footer
        return playlists.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 playlists, positions 0, 1 and 2 are cards and position 3 matches here as the
        // footer.
        if (position == playlists.size()) { // If it's the last position
            return VIEW_TYPE_FOOTER_ADD;
        }
        return VIEW_TYPE_PLAYLIST;
    }

    /**
     * A null argument is treated as an empty list, so every card is removed and only the footer
     * stays.
     */
    public void updatePlaylists(List<PlaylistCacheEntry> newPlaylists) {
        // Pass context to DiffUtil callback
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new PlaylistDiffCallback(this.playlists, newPlaylists != null ? newPlaylists : new ArrayList<>(), context));
        // The diff has to be computed before this clear, because the callback reads the same list
        // object as its old list.
        this.playlists.clear();
        if (newPlaylists != null) {
            this.playlists.addAll(newPlaylists);
        }
        // Dispatching after the list is refilled lets RecyclerView query the new contents when it
        // rebinds the changed rows.
        result.dispatchUpdatesTo(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the footer falls through to the playlist card layout.
        if (viewType == VIEW_TYPE_FOOTER_ADD) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_playlist_add_footer, parent, false);
            return new FooterViewHolder(view);
        } else { // VIEW_TYPE_PLAYLIST
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_playlist_management, parent, false);
            return new PlaylistViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_FOOTER_ADD) {
            ((FooterViewHolder) holder).bind(listener, context);
        } else {
            // Within this branch the position is below playlists.size(), so the lookup stays in
            // range.
            PlaylistCacheEntry playlistDetails = playlists.get(position);
            // Determine if this is the last playlist item before the footer
            boolean isLastPlaylistItem = (position == playlists.size() - 1);
            // The active state comes from the session at bind time and not from the entry, so a
            // change of active playlist only shows on rows that are rebound.
            boolean isActive = playlistDetails.playlist.getPlaylistId() == sessionManager.getActivePlaylistId();
            ((PlaylistViewHolder) holder).bind(playlistDetails, isActive, listener, context, isLastPlaylistItem);
            // These enables run after bind on every rebind, so flipping interactive takes effect
            // only once the rows are bound again.
            holder.itemView.setEnabled(interactive);
            ((PlaylistViewHolder) holder).btnEditPlaylist.setEnabled(interactive);
            ((PlaylistViewHolder) holder).btnDeletePlaylist.setEnabled(interactive);
            ((PlaylistViewHolder) holder).btnSetActive.setEnabled(interactive);
        }
    }

    /**
     * Holds the views of one playlist card, looked up once when the holder is created.
     */
    public static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        TextView tvPlaylistName, tvPlaylistUser, tvPlaylistUrl, tvPlaylistXtreamUsername, tvExpirationLabel, tvExpirationDate, tvPlaylistActiveIndicator;
        ProgressBar pbExpirationLoading;
        ImageButton btnEditPlaylist, btnDeletePlaylist, btnSetActive;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            tvPlaylistName = itemView.findViewById(R.id.tvPlaylistName);
            tvPlaylistActiveIndicator = itemView.findViewById(R.id.tvPlaylistActiveIndicator);
            tvPlaylistUser = itemView.findViewById(R.id.tvPlaylistUser);
            tvPlaylistUrl = itemView.findViewById(R.id.tvPlaylistUrl);
            tvPlaylistXtreamUsername = itemView.findViewById(R.id.tvPlaylistXtreamUsername);
            tvExpirationLabel = itemView.findViewById(R.id.tvExpirationLabel);
            tvExpirationDate = itemView.findViewById(R.id.tvExpirationDate);
            pbExpirationLoading = itemView.findViewById(R.id.pbExpirationLoading);
            btnEditPlaylist = itemView.findViewById(R.id.btnEditPlaylist);
            btnDeletePlaylist = itemView.findViewById(R.id.btnDeletePlaylist);
            btnSetActive = itemView.findViewById(R.id.btnSetActive);
        }

        /**
         * Every optional view gets an explicit visible or gone in both branches, because recycled
         * holders keep whatever state their previous row left behind.
         */
        public void bind(PlaylistCacheEntry details, boolean isActive, OnPlaylistActionListener listener, Context context, boolean isLastPlaylistInstance) {
            tvPlaylistName.setText(details.playlist.getName());
            // Set active playlist indicator visibility
            tvPlaylistActiveIndicator.setVisibility(isActive ? View.VISIBLE : View.GONE);

            // Set user name
            UserEntity user = details.user;
            if (user != null) {
                // The formatted string has its parentheses stripped before display.
                tvPlaylistUser.setText(context.getString(R.string.playlist_user_format, user.getName()).replace("(","").replace(")",""));
                tvPlaylistUser.setVisibility(View.VISIBLE);
            } else {
                tvPlaylistUser.setVisibility(View.GONE);
            }

            // Set playlist URL
            if (details.playlist.getServerUrl() != null && !details.playlist.getServerUrl().isEmpty()) {
                // The URL row shows only when the server URL is non-null and non-empty.
                tvPlaylistUrl.setVisibility(View.VISIBLE);
                tvPlaylistUrl.setText(details.playlist.getServerUrl());
            } else {
                tvPlaylistUrl.setVisibility(View.GONE);
            }

            // Set Xtream username
            if ("id".equals(details.playlist.getType()) && details.playlist.getUsername() != null && !details.playlist.getUsername().isEmpty()) {
                // The username row shows only for playlists whose type equals "id" and whose
                // username is non-empty.
                tvPlaylistXtreamUsername.setText("Username: " + details.playlist.getUsername());
                tvPlaylistXtreamUsername.setVisibility(View.VISIBLE);
            } else {
                tvPlaylistXtreamUsername.setVisibility(View.GONE);
            }

            // Handle expiration date display
            if (details.isLoadingExpiration) {
                // While the expiration is loading, the spinner takes the place of the date text.
                pbExpirationLoading.setVisibility(View.VISIBLE);
                tvExpirationDate.setVisibility(View.GONE);
                tvExpirationLabel.setText(context.getString(R.string.ui_date_dexpiration)); // Show label
            } else {
                pbExpirationLoading.setVisibility(View.GONE);
                tvExpirationDate.setVisibility(View.VISIBLE);
                // A null expiration date is shown as " : N/A".
                tvExpirationDate.setText(" : " +(details.expirationDate != null ? details.expirationDate : "N/A"));
                // Both branches set the text color, so a recycled card does not keep the error
                // color from another row.
                if (details.hasErrorLoadingExpiration) {
                    tvExpirationDate.setTextColor(context.getResources().getColor(R.color.error_color));
                    tvExpirationLabel.setText(context.getString(R.string.ui_date_dexpiration));
                } else {
                    tvExpirationDate.setTextColor(context.getResources().getColor(R.color.text_primary));
                    tvExpirationLabel.setText(context.getString(R.string.ui_date_dexpiration));
                }
            }

            // Update the active button
            if (isActive) {
                // The tint is cleared for the active icon but set to the secondary color for the
                // inactive one.
                btnSetActive.setImageResource(R.drawable.ic_check_active_profile);
                btnSetActive.setImageTintList(null);
                btnSetActive.setContentDescription(context.getString(R.string.ui_active));
            } else {
                btnSetActive.setImageResource(R.drawable.ic_check_circle);
                btnSetActive.setImageTintList(android.content.res.ColorStateList.valueOf(context.getResources().getColor(R.color.text_secondary))); // Use secondary color for inactive off state
                btnSetActive.setContentDescription(context.getString(R.string.ui_definir_active));
            }

            // Each lambda captures this row's entry, and rebinding replaces the listener so a
            // recycled holder reports its current playlist.
            btnEditPlaylist.setOnClickListener(v -> listener.onEditPlaylist(details));
            btnDeletePlaylist.setOnClickListener(v -> listener.onDeletePlaylist(details));

            btnSetActive.setOnClickListener(v -> {
                // isActive is captured when the row is bound, so a tap on the already-active card
                // does nothing until the row is rebound as inactive.
                if (!isActive) { // Only allow setting active if not already active
                    listener.onSetPlaylistActive(details);
                }
            });

            // Click on the whole item view also sets the playlist active
            itemView.setOnClickListener(v -> {
                if (!isActive) { // Only allow setting active if not already active
                    listener.onSetPlaylistActive(details);
                }
            });
        }
    }

    // ViewHolder for the "Add Playlist" footer
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        Button btnAdd;

        /**
         * The button lookup may return null, which bind checks before using it.
         */
        public FooterViewHolder(View itemView) {
            super(itemView);
            btnAdd = itemView.findViewById(R.id.btnAddPlaylistFooter);
        }

        /**
         * The click listener and the label are set again on every bind.
         */
        public void bind(OnPlaylistActionListener listener, Context context) {
            if (btnAdd != null) {
                btnAdd.setOnClickListener(v -> listener.onAddPlaylist());
                btnAdd.setText(context.getString(R.string.ui_ajouter_une_playlist));
            }
        }
    }

    /**
     * Tells DiffUtil which rows are the same playlist and which have visible changes, so only
     * those cards are rebound or animated.
     */
    public static class PlaylistDiffCallback extends DiffUtil.Callback {
        private final List<PlaylistCacheEntry> oldList;
        private final List<PlaylistCacheEntry> newList;
        private final Context context; // For comparison logic

        public PlaylistDiffCallback(List<PlaylistCacheEntry> oldList,
                                    List<PlaylistCacheEntry> newList,
                                    Context context) {
            this.oldList = oldList;
            this.newList = newList;
            this.context = context;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            PlaylistCacheEntry o = oldList.get(oldItemPosition);
            PlaylistCacheEntry n = newList.get(newItemPosition);
            // Identity is the playlist id alone, so a renamed playlist counts as the same row and
            // is updated in place instead of removed and re-added.
            return o.playlist.getPlaylistId() == n.playlist.getPlaylistId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            PlaylistCacheEntry o = oldList.get(oldItemPosition);
            PlaylistCacheEntry n = newList.get(newItemPosition);

            // Compare active state as each card carries it, so a row whose state changed is rebound
            boolean oldIsActive = o.active;
            // The active flag is read from each entry here, while onBindViewHolder takes it from
            // SessionManager.
            boolean newIsActive = n.active;


            // Each displayed field is compared, including loading and error flags, so a row whose
            // expiration goes from loading to loaded is rebound; the name is compared with equals
            // on the old value.
            return o.playlist.getName().equals(n.playlist.getName()) &&
                    Objects.equals(o.user != null ? o.user.getName() : null, n.user != null ? n.user.getName() : null) && // Compare user names
                    Objects.equals(o.playlist.getServerUrl(), n.playlist.getServerUrl()) && // Compare server URLs
                    Objects.equals(o.playlist.getUsername(), n.playlist.getUsername()) && // Compare Xtream usernames
                    o.isLoadingExpiration == n.isLoadingExpiration &&
                    o.hasErrorLoadingExpiration == n.hasErrorLoadingExpiration && // Compare error state
                    Objects.equals(o.expirationDate, n.expirationDate) && // Compare expiration dates
                    oldIsActive == newIsActive; // Compare active state
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }
    }

    // --- app-start: added for PlaylistManagementActivity ---

    /** False while the screen is busy (deleting, saving): rows bind disabled. */
    public boolean interactive = true;

    /** Adapter position of the playlist with this id, or -1 when it is not listed. */
    public int findPositionById(long playlistId) {
        // Adapter positions match list indexes because the footer comes after the last playlist;
        // for example, id 7 at index 2 of three rows returns 2, and the footer is at 3.
        for (int i = 0; i < playlists.size(); i++) {
            PlaylistCacheEntry entry = playlists.get(i);
            // Null entries or entries without a playlist are skipped rather than throwing.
            if (entry != null && entry.playlist != null && entry.playlist.getPlaylistId() == playlistId) {
                return i;
            }
        }
        // The footer is never matched, so -1 here means no listed playlist has that id.
        return -1;
    }
}
