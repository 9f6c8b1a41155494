/*
 * Shows a list of channels in a RecyclerView and keeps favoriteIds in step with that list.
 * onCreateView builds the view, tunes the item animator and starts a background task with the
 * active user and playlist ids and this fragment. channels holds the rows, and refreshFavoriteIds
 * rebuilds the id list from it.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.media3.exoplayer.source.preload.i_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.epg.ItemListAdapter;

import app.session.SessionManager;

import app.util.AppPreferences;
import app.util.BackgroundExecutor;

import java.util.ArrayList;

public class FavoriteChannelsFragment extends Fragment {

    public RecyclerView recyclerView;
    public ItemListAdapter channelAdapter;
    public final ArrayList<ChaineTVEntity> channels = new ArrayList<>();
    public boolean favoritesOnly = false;
    public final ArrayList<Integer> favoriteIds = new ArrayList<>();

    public GroupManagementFragment groupFragment;
    public AppPreferences channelPreloader;
    public int selectedIndex = -1;

    /**
     * Clears and refills favoriteIds with each channel's channelId in list order, keeping
     * duplicates, so it must be called again after channels changes.
     */
    public final void refreshFavoriteIds() {
        favoriteIds.clear();
        for (ChaineTVEntity entity : channels) {
            favoriteIds.add(entity.channelId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Throws IllegalStateException when the fragment is not attached, before any view is
        // configured.
        requireContext();
        StickyFocusLinearLayoutManager lm = new StickyFocusLinearLayoutManager();
        lm.setEdgeCount(4);
        lm.setAnchorFraction(0.5f);
        recyclerView.setLayoutManager(lm);
        // Tells RecyclerView that adapter changes don't change the list's own size, so it can skip
        // a full relayout on updates.
        recyclerView.setHasFixedSize(true);
        channelAdapter = new ItemListAdapter(this);
        recyclerView.setAdapter(channelAdapter);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator != null) {
            // No change animation and quick moves, so rows keep up with repeated key presses.
            animator.setChangeDuration(0L);
            animator.setMoveDuration(150L);
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
        }
        channelPreloader = new AppPreferences(requireContext(), 17);
        // Null when the fragment is hosted outside a GroupManagementFragment, so any use of
        // groupFragment must check for null.
        groupFragment = getParentFragment() instanceof GroupManagementFragment
                ? (GroupManagementFragment) getParentFragment()
                : null;

        // The task runs off the UI thread and gets the user and playlist ids as they are when the
        // view is created.
        BackgroundExecutor.execute(new i_2(1,
                SessionManager.getInstance(requireContext()).getActiveUserId(),
                SessionManager.getInstance(requireContext()).getActivePlaylistId(),
                this));
        return view;
    }

    /**
     * Set when the row selected for moving has been moved; the order is saved when that row is
     * deselected (ItemListAdapter.toggleSelection).
     */
    public boolean orderChanged;
}
