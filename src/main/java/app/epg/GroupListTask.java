/*
 * Runs one of several group-list actions, chosen by mode, for a fragment that lists content
 * groups. Mode 1 does the database work. It reads the active user and playlist from the session
 * and builds ChannelGroup rows from the playlist's groups of the fragment's type. It drops hidden
 * groups, then names, counts and orders the rest, and hands the list to GroupListUpdater through
 * runOnUiThread. Mode 1 reports its failures back through modes 4 and 5 on the UI thread. Modes 0,
 * 6 and the default branch move focus, mode 2 broadcasts an order change, and mode 3 reports a
 * failed order save.
 */
package app.epg;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.session.SessionManager;
import app.util.AppUtils;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class GroupListTask implements Runnable {
    /**
     * Picks the branch in run. Mode 1 queries DAOs and reaches views only through runOnUiThread.
     * Every other mode touches views directly, so it must run on the UI thread.
     */
    public final int mode;
    public final GroupListFragment fragment;

    public GroupListTask(GroupListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // The holder is null when position 0 is not laid out yet, and in that case nothing
                // receives focus.
                RecyclerView.ViewHolder holder = this.fragment.recyclerView.findViewHolderForAdapterPosition(0);
                View view;
                if (holder != null && (view = holder.itemView) != null) {
                    view.requestFocus();
                }
                return;
            }
            case 1: {
                GroupListFragment fragment = this.fragment;
                try {
                    long activeUserId = SessionManager.getInstance(fragment.requireContext()).getActiveUserId();
                    long activePlaylistId = SessionManager.getInstance(fragment.requireContext()).getActivePlaylistId();

                    // The session reports -1 for a missing user or playlist. Either one being -1
                    // stops the load, and the fragment is sent to the session-error branch (mode
                    // 4).
                    if (activeUserId == -1 || activePlaylistId == -1) {
                        Log.e("GroupListFragment", "loadGroups: User/Playlist ID invalide.");
                        if (fragment.isAdded() && fragment.getActivity() != null) {
                            fragment.requireActivity().runOnUiThread(new GroupListTask(fragment, 4));
                        }
                        return;
                    }

                    // Values in this map, keyed by group id, become the sort order of non-custom
                    // groups in the order computation below.
                    HashMap<Long, Integer> countMap = fragment.loadCounts(activeUserId, activePlaylistId);

                    List<GroupEntity> originalEntities = fragment.groupDao.listByType(activePlaylistId, fragment.typeKey);


                    ArrayList<ChannelGroup> tempGroups = new ArrayList<>(originalEntities.size());
                    for (int i = 0; i < originalEntities.size(); i++) {
                        GroupEntity entity = originalEntities.get(i);
                        if (entity == null) continue;
                        try {
                            // A group is skipped only when the DAO returns an explicit false. A
                            // null result (nothing stored) or a thrown exception keeps the group
                            // listed.
                            Boolean isVisible = fragment.groupVisibilityDao.getVisibilityForGroup(activeUserId, entity.getId());
                            if (isVisible != null && !isVisible) continue;
                        } catch (Exception e) { /* Ignorer */ }
                        String originalName = entity.getOriginalName();
                        String customName = entity.customName;
                        // Label fallback chain: the trimmed custom name, then the trimmed original
                        // name, then the localized no-name placeholder when trimOrNull gives null
                        // for both.
                        String str = GroupListFragment.trimOrNull(customName);
                        if (str == null) {
                            str = GroupListFragment.trimOrNull(originalName);
                            if (str == null) {
                                str = fragment.getString(R.string.text_groupe_sans_nom);
                            }
                        }
                        long id = entity.getId();
                        // The count stays -1 when the DAO throws or when a custom group has no
                        // customGroupEntryDao. It becomes 0 for a contentType other than 0, 1 or
                        // 2.
                        int count = -1;
                        try {
                            if (entity.isCustom()) {
                                if (fragment.customGroupEntryDao != null) {
                                    count = fragment.customGroupEntryDao.countForGroup(id);
                                }
                            } else if (fragment.contentType == 0) {
                                count = fragment.db.filmDao().countByGroup(activeUserId, activePlaylistId, id);
                            } else if (fragment.contentType == 1) {
                                count = fragment.db.serieDao().countSeriesByCategory(activeUserId, activePlaylistId, id);
                            } else if (fragment.contentType == 2) {
                                count = fragment.db.chaineTVDao().countByIds(activeUserId, activePlaylistId, id);
                            } else {
                                count = 0;
                            }
                        } catch (Exception e) { /* Ignorer */ }
                        // Non-custom groups take their countMap value first, then their own order
                        // when it is 0 or more, then the loop index. Custom groups skip countMap.
                        // For example, a non-custom group at i = 3 that is absent from the map and
                        // has order -1 gets order 3.
                        int order = (!entity.isCustom()) ?
                                (countMap.get(entity.getId()) != null ? countMap.get(entity.getId()) :
                                        (entity.getOrder() >= 0 ? entity.getOrder() : i)) :
                                (entity.getOrder() >= 0 ? entity.getOrder() : i);
                        // The stored order (entity.getOrder()) and the computed order are both
                        // passed, so the row keeps the raw value alongside the one used for
                        // sorting.
                        tempGroups.add(new ChannelGroup(str, originalName, customName, id, entity.getOrder(), order, count));
                    }
                    // tempGroups keeps its SECONDARY_ORDER sequence for display. The copy is
                    // sorted by PRIMARY_ORDER only to number positions. Both lists hold the same
                    // ChannelGroup objects, so each sortIndex written through the copy is visible
                    // in tempGroups.
                    Collections.sort(tempGroups, GroupListFragment.SECONDARY_ORDER);
                    List<ChannelGroup> orderedList = new ArrayList<>(tempGroups);
                    Collections.sort(orderedList, GroupListFragment.PRIMARY_ORDER);
                    for (int position = 0; position < orderedList.size(); position++) {
                        ChannelGroup item = orderedList.get(position);
                        item.sortIndex = position;
                    }
                    GroupListFragment.reindexGroups(tempGroups);
                    // requireActivity throws when the fragment is detached. The load can outlive
                    // the fragment, so the result is dropped instead.
                    if (fragment.isAdded() && fragment.getActivity() != null) {
                        fragment.requireActivity().runOnUiThread(new GroupListUpdater(fragment, tempGroups, 1));
                    }
                } catch (Exception e) {
                    // Any exception in the load, including one from requireContext, falls through
                    // to the load-error branch (mode 5) when an activity is still attached.
                    if (fragment.isAdded() && fragment.getActivity() != null) {
                        fragment.requireActivity().runOnUiThread(new GroupListTask(fragment, 5)); // mode 5 = erreur chargement
                    }
                }
                return;
            }
            case 2: {
                Fragment fragment = this.fragment;
                Intent intent = new Intent("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED");
                // The broadcast is local, so only receivers registered in this process learn that
                // the order changed.
                LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
                Log.d("GroupListFragment", "Broadcast ACTION_GROUP_ORDER_CHANGED envoy\u00e9 (depuis BG Save)");
                return;
            }
            case 3: {
                Fragment fragment = this.fragment;
                AppUtils.makeCustomToast(fragment.getContext(), fragment.getString(R.string.toast_erreur_sauvegarde_ordre), 0).show();
                return;
            }
            case 4: {
                GroupListFragment fragment = this.fragment;
                // The list is cleared only when an adapter exists, so the adapter is notified of
                // exactly the data it shows.
                if (fragment.adapter != null) {
                    fragment.groups.clear();
                    fragment.adapter.notifyDataSetChanged();
                }
                // Both error branches set sortMode to 1 before refreshing the sort button and the
                // other buttons, so the buttons reflect the reset mode.
                fragment.sortMode = 1;
                fragment.updateSortButton();
                fragment.refreshButtons();
                AppUtils.makeCustomToast(fragment.getContext(), fragment.getString(R.string.toast_erreur_session), 0).show();
                return;
            }
            case 5: {
                GroupListFragment fragment = this.fragment;
                fragment.sortMode = 1;
                fragment.updateSortButton();
                fragment.refreshButtons();
                AppUtils.makeCustomToast(fragment.getContext(), fragment.getString(R.string.toast_erreur_chargement_des_groupes), Toast.LENGTH_SHORT).show();
                return;
            }


            case 6: {
                GroupListFragment fragment = this.fragment;
                RecyclerView.ViewHolder h = fragment.recyclerView.findViewHolderForAdapterPosition(fragment.selectedPosition);
                View v;
                if (h != null && (v = h.itemView) != null) {
                    v.requestFocus(); // Demande directe si la vue apparait comme directement accessible
                } else { // Si la vue n'est pas accessible directement
                    fragment.recyclerView.scrollToPosition(fragment.selectedPosition); // On la rend accessible en premier
                    // Mode 7 lands in the default branch. That branch tries the focus once and
                    // never reschedules, so if the item is still absent no retry loop starts.
                    fragment.recyclerView.post(new GroupListTask(fragment, 7)); // et seulement ensuite on demande le focus, au prochain passage.
                }
                return;
            }

            // Reached by mode 7 and any other unlisted mode. It requests focus on selectedPosition
            // when that row is laid out and does nothing otherwise.
            default: {
                GroupListFragment fragment = this.fragment;
                RecyclerView.ViewHolder h = fragment.recyclerView.findViewHolderForAdapterPosition(fragment.selectedPosition);
                View v;
                if (h != null && (v = h.itemView) != null) {
                    v.requestFocus();
                }
                return;
            }
        }
    }

}
