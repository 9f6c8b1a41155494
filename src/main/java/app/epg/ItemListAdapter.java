/*
 * Binds rows for several screens from one adapter class, with an integer viewType fixed at
 * construction choosing the owner of the data and the row layout. Each of getItemCount,
 * onCreateViewHolder and onBindViewHolder switches on viewType and casts source to that owner,
 * then reads its list and its flags such as loading, saving and selectedIndex. Viewtype 5, or any
 * unlisted value, uses a plain list of strings held in source. That list is cleared and refilled
 * by the viewType 4 binding of a parent row. For the reorderable favorites list, the static
 * moveItem and toggleSelection methods change the fragment's channels, selectedIndex and
 * orderChanged. They then call saveOrder, which sends the new order to a task on
 * BackgroundExecutor.
 */
package app.epg;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.content.EpgEntry;
import app.content.FilterOptions;
import app.content.UserPrefs;
import app.dialogs.DialogClickListener;
import app.helpers.LayoutInflaterHelper;
import app.session.SessionManager;
import app.theme.ThemeColors;
import app.util.BackgroundExecutor;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.FavoriteChannelsFragment;
import com.albevo.wave_iptv.GroupManagementFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

import obrafen.ui.ExistingPlaylistChipViewHolder;
import obrafen.ui.PlaylistSyncRecord;
import obrafen.ui.ExistingSourceOptionViewHolder;

import java.util.ArrayList;

/* Adapter shared by several screens; viewType selects which list is bound. */
public final class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set once in a constructor and never changed. Every switch below depends on it, and source
     * must have the matching type or the casts throw ClassCastException.
     */
    public final int viewType;

    /**
     * Holds the screen whose list is shown, or the row list itself for chip mode. The adapter
     * keeps no copy, so changes to that list must be followed by notify calls.
     */
    public final Object source;

    /**
     * The caller must pair viewType with a source of the matching class: 0, 1, 2 and 4 take the
     * owning fragment or activity, and 5 or above takes an ArrayList.
     */
    public ItemListAdapter(Object source, int viewType) {
        this.viewType = viewType;
        this.source = source;
    }

    /**
     * Favorites mode turns on stable ids, so getItemId returns each channel's channelId and
     * RecyclerView can keep track of rows as they move.
     */
    public ItemListAdapter(FavoriteChannelsFragment fragment) {
        this.viewType = 3;
        this.source = fragment;
        setHasStableIds(true);
    }

    /**
     * Chip mode starts with its own empty list, which the parent row's binding refills before each
     * notifyDataSetChanged.
     */
    public ItemListAdapter() {
        this.viewType = 5;
        this.source = new ArrayList<>();
    }

    /**
     * A negative index, an index at or past the list size, or from equal to to leaves the list and
     * the fragment untouched.
     */
    public static void moveItem(ItemListAdapter adapter, int from, int to) {
        if (from >= 0 && to >= 0) {
            FavoriteChannelsFragment fragment = (FavoriteChannelsFragment) adapter.source;
            ArrayList channels = fragment.channels;
            if (from < channels.size() && to < channels.size() && from != to) {
                // The item is removed first and then inserted at to in the shorter list, so it
                // ends exactly at index to. For example, moving from 2 to 5 in a list of 8 removes
                // index 2 from 8 items, then inserts at index 5 of the remaining 7.
                channels.add(to, (ChaineTVEntity) channels.remove(from));
                adapter.notifyItemMoved(from, to);
                // The selection follows the moved row, and the flag marks the order as unsaved so
                // the next toggleSelection calls saveOrder.
                fragment.selectedIndex = to;
                fragment.orderChanged = true;
                // Every row between the two ends shows its position + 1, so all of them must
                // rebind. For example, from 2 and to 5 rebinds 4 rows starting at index 2.
                adapter.notifyItemRangeChanged(Math.min(from, to), Math.abs(from - to) + 1);
                adapter.notifyItemChanged(to);
                // Posted to the RecyclerView, so it runs after the notifications above have been
                // queued, with this adapter and the new index.
                fragment.recyclerView.post(new androidx.media3.exoplayer.audio.b_2(adapter, to, 8));
            }
        }
    }

    /**
     * A position of -1 means the row has no adapter position, and the call does nothing. Tapping
     * the selected row clears the selection; tapping any other row moves the selection there.
     */
    public static void toggleSelection(ItemListAdapter adapter, int position) {
        if (position != -1) {
            FavoriteChannelsFragment fragment = (FavoriteChannelsFragment) adapter.source;
            int previous = fragment.selectedIndex;
            if (previous == position) {
                // Deselecting persists the order if it was changed while selected
                if (fragment.orderChanged) {
                    adapter.saveOrder();
                }
                fragment.selectedIndex = -1;
                fragment.orderChanged = false;
                adapter.notifyItemChanged(position);
                GroupManagementFragment groupManagement = fragment.groupFragment;
                if (groupManagement != null) {
                    // Passes false here and true in the other branch, which tells the group screen
                    // whether a row is now selected.
                    groupManagement.updateHelpText(false);
                }
            } else {
                // A move done under the previous selection is saved first, then the fresh
                // selection starts with a clean order flag.
                if (fragment.orderChanged) {
                    adapter.saveOrder();
                }
                fragment.selectedIndex = position;
                fragment.orderChanged = false;
                if (previous != -1) {
                    // The old row is rebound only if one existed, so its selected mark is cleared.
                    adapter.notifyItemChanged(previous);
                }
                adapter.notifyItemChanged(position);
                GroupManagementFragment groupManagement = fragment.groupFragment;
                if (groupManagement != null) {
                    groupManagement.updateHelpText(true);
                }
            }
        }
    }

    /**
     * Reads the active user and playlist ids on the calling thread. requireContext throws
     * IllegalStateException if the fragment is not attached. The ids and this adapter are then
     * passed to the task given to BackgroundExecutor.execute.
     */
    public void saveOrder() {
        Fragment fragment = (FavoriteChannelsFragment) this.source;
        long profileId = SessionManager.getInstance(fragment.requireContext()).getActiveUserId();
        long playlistId = SessionManager.getInstance(fragment.requireContext()).getActivePlaylistId();
        BackgroundExecutor.execute(new androidx.media3.exoplayer.source.preload.i_2(2, profileId, playlistId, this));
    }

    @Override
    public final int getItemCount() {
        // Each size comes from the same list that onBindViewHolder indexes for that viewType. The
        // default case expects source to be an ArrayList.
        switch (viewType) {
            case 0:
                return ((EpgChannelAssignmentGroupAutoFragment) source).proposals.size();
            case 1:
                return ((EpgChannelAssignmentListFragment) source).filteredChannels.size();
            case 2:
                return ((EpgSourcesAdvancedActivity) source).sources.size();
            case 3:
                return ((FavoriteChannelsFragment) source).channels.size();
            case 4:
                return ((EditEpgSourceDialogFragment) source).existingSources.size();
            default:
                return ((ArrayList) source).size();
        }
    }

    @Override
    public long getItemId(int position) {
        // Only favorites mode gives ids, using channelId or -1 for an index out of range. The
        // other modes return RecyclerView.NO_ID from the superclass.
        switch (viewType) {
            case 3:
                if (position >= 0) {
                    ArrayList channels = ((FavoriteChannelsFragment) source).channels;
                    if (position < channels.size()) {
                        return ((ChaineTVEntity) channels.get(position)).channelId;
                    }
                }
                return -1L;
            default:
                return super.getItemId(position);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (this.viewType) {
            case 0: {
                ProposalViewHolder holder = (ProposalViewHolder) viewHolder;
                Object[] formatArgs = new Object[1];
                EpgChannelAssignmentGroupAutoFragment fragment = (EpgChannelAssignmentGroupAutoFragment) this.source;
                ItemSelection selection = (ItemSelection) fragment.proposals.get(position);
                EpgEntry entry = selection.item;
                holder.channelNameView.setText(entry.title);
                // A negative episode value is shown as 0.
                formatArgs[0] = Math.max(0, entry.episode);
                String confidenceText = fragment.getString(R.string.epg_channel_assignment_group_auto_confidence_format, formatArgs);
                holder.confidenceView.setText(confidenceText);
                String currentText = fragment.getString(R.string.epg_channel_assignment_group_auto_current_format,
                        TextUtils.isEmpty(entry.currentId) ? "-" : entry.currentId);
                TextView currentView = holder.currentView;
                currentView.setText(currentText);
                TextView suggestedView = holder.suggestedView;
                if (!TextUtils.isEmpty(entry.url)) {
                    suggestedView.setText(fragment.getString(R.string.epg_channel_assignment_group_auto_suggested_format, entry.url));
                    // A row with a suggestion takes the text color of the name view. A row without
                    // one takes the color of the current-id view instead.
                    suggestedView.setTextColor(holder.channelNameView.getCurrentTextColor());
                } else {
                    suggestedView.setText(R.string.epg_channel_assignment_group_auto_suggested_none);
                    suggestedView.setTextColor(currentView.getCurrentTextColor());
                }
                // A null source name becomes an empty string before it is tested.
                String sourceName = entry.sourceName != null ? entry.sourceName.trim() : "";
                // URLs are replaced by a short "EPG <id>" label
                if (!TextUtils.isEmpty(sourceName) && entry.epgSourceId > 0L && sourceName.contains("://")) {
                    sourceName = "EPG " + entry.epgSourceId;
                }
                // A blank name with a positive source id gets the same short label. A row with
                // neither gets no badge at all.
                if (TextUtils.isEmpty(sourceName) && entry.epgSourceId > 0L) {
                    sourceName = "EPG " + entry.epgSourceId;
                }
                String badge;
                if (TextUtils.isEmpty(sourceName)) {
                    badge = null;
                } else if (entry.sourceCount > 1) {
                    String suffix = " +" + (entry.sourceCount - 1);
                    if (suffix.length() >= 15) {
                        badge = EpgChannelAssignmentGroupAutoFragment.ellipsize(16, sourceName + suffix);
                    } else {
                        int room = 16 - suffix.length();
                        if (room <= 3) {
                            badge = EpgChannelAssignmentGroupAutoFragment.ellipsize(16, sourceName + suffix);
                        } else {
                            badge = LayoutInflaterHelper.concat(EpgChannelAssignmentGroupAutoFragment.ellipsize(room, sourceName), suffix);
                        }
                    }
                } else {
                    badge = EpgChannelAssignmentGroupAutoFragment.ellipsize(16, sourceName);
                }
                TextView sourceBadgeView = holder.sourceChipView;
                if (TextUtils.isEmpty(badge)) {
                    sourceBadgeView.setVisibility(View.GONE);
                } else {
                    sourceBadgeView.setText(badge);
                    sourceBadgeView.setVisibility(View.VISIBLE);
                }
                String playlistChannels = entry.playlistChannels != null ? entry.playlistChannels.trim() : "";
                String playlistText;
                // The channel list is shown only for a row that can be auto-accepted. A row with
                // no primary match shows the "no reliable match" message. Every other row hides
                // the line.
                if (!TextUtils.isEmpty(playlistChannels) && EpgChannelAssignmentGroupAutoFragment.isAutoAcceptable(entry)) {
                    playlistText = fragment.getString(R.string.epg_channel_assignment_group_auto_playlist_channels_format, playlistChannels);
                } else if (!EpgChannelAssignmentGroupAutoFragment.hasPrimaryMatch(entry)) {
                    playlistText = fragment.getString(R.string.epg_channel_assignment_group_auto_no_reliable);
                } else {
                    playlistText = "";
                }
                TextView playlistChannelsView = holder.reasonView;
                if (TextUtils.isEmpty(playlistText)) {
                    playlistChannelsView.setVisibility(View.GONE);
                    // The text is cleared as well as hidden, so a recycled view keeps no text from
                    // an earlier row.
                    playlistChannelsView.setText("");
                } else {
                    playlistChannelsView.setVisibility(View.VISIBLE);
                    playlistChannelsView.setText(playlistText);
                }
                boolean canAccept = EpgChannelAssignmentGroupAutoFragment.isAutoAcceptable(entry);
                Button acceptButton = holder.acceptButton;
                // The button is disabled while the fragment loads or when the proposal cannot be
                // accepted. Only the second case dims it to 0.6.
                acceptButton.setEnabled(canAccept && !fragment.loading);
                acceptButton.setAlpha(canAccept ? 1.0F : 0.6F);
                acceptButton.setText(selection.selected ? R.string.epg_channel_assignment_group_auto_selected
                        : R.string.epg_channel_assignment_group_auto_accept);
                // The listener gets canAccept, the selection and the holder, so clicks act on the
                // row state as it was at bind time.
                acceptButton.setOnClickListener(new ToggleClickListener2(this, canAccept, selection, holder));
                View actionView = holder.manualButton;
                actionView.setEnabled(!fragment.loading);
                // The manual button works even for rows that cannot be auto-accepted and is
                // blocked only while loading.
                actionView.setOnClickListener(new ClickDispatcher(this, entry, 10));
                return;
            }
            case 1: {
                ChannelAssignmentViewHolder holder = (ChannelAssignmentViewHolder) viewHolder;
                EpgChannelAssignmentListFragment fragment = (EpgChannelAssignmentListFragment) this.source;
                UserPrefs row = (UserPrefs) fragment.filteredChannels.get(position);
                holder.nameView.setText(row.channelName);
                String tvgIdText = fragment.getString(R.string.epg_channel_assignment_row_tvgid_format,
                        TextUtils.isEmpty(row.tvgId) ? "-" : row.tvgId);
                holder.tvgIdView.setText(tvgIdText);
                String preferredText = fragment.getString(R.string.epg_channel_assignment_row_preferred_source,
                        !TextUtils.isEmpty(row.preferredSourceName) ? row.preferredSourceName
                        : fragment.getString(R.string.epg_channel_assignment_dialog_preferred_none));
                holder.preferredSourceView.setText(preferredText);
                String mappingText = fragment.getString(R.string.epg_channel_assignment_row_mapping_count,
                        Integer.valueOf(row.mappingCount));
                holder.mappingCountView.setText(mappingText);
                Long sourceId = row.sourceId;
                TextView modeChip = holder.modeChip;
                // The mode chip appears only for a positive sourceId. The strict flag then picks
                // both its label and its background.
                if (sourceId != null && sourceId > 0L) {
                    modeChip.setVisibility(View.VISIBLE);
                    if (row.strict) {
                        modeChip.setText(R.string.epg_channel_assignment_row_mode_strict);
                        modeChip.setBackgroundResource(R.drawable.epg_assignment_chip_strict);
                    } else {
                        modeChip.setText(R.string.epg_channel_assignment_row_mode_fallback);
                        modeChip.setBackgroundResource(R.drawable.epg_assignment_chip_fallback);
                    }
                } else {
                    modeChip.setVisibility(View.GONE);
                }
                // While the fragment loads, the row is disabled and its content is dimmed to 0.45.
                // Focusability is set again on each bind so the row stays reachable with the
                // D-pad.
                holder.itemView.setEnabled(!fragment.loading);
                holder.itemView.setFocusable(true);
                holder.itemView.setFocusableInTouchMode(true);
                holder.contentView.setAlpha(fragment.loading ? 0.45F : 1.0F);
                holder.itemView.setOnClickListener(new ClickDispatcher(this, row, 11));
                return;
            }
            case 2: {
                EpgSourceViewHolder holder = (EpgSourceViewHolder) viewHolder;
                EpgSourcesAdvancedActivity activity = (EpgSourcesAdvancedActivity) this.source;
                ArrayList sources = activity.sources;
                FilterOptions epgSource = (FilterOptions) sources.get(position);
                // The priority label is position + 1, so it is tied to list order. Any move of a
                // source needs its rows rebound.
                holder.priorityView.setText(activity.getString(R.string.epg_sources_advanced_priority_format, Integer.valueOf(position + 1)));
                TextView statusView = holder.statusView;
                if (epgSource.enabled) {
                    statusView.setText(R.string.epg_sources_advanced_status_active);
                    statusView.setTextColor(ThemeColors.resolveColor(R.color.custom_group_success_green, activity));
                    statusView.setBackgroundResource(R.drawable.epg_enabled_badge_bg);
                } else {
                    statusView.setText(R.string.epg_sources_advanced_status_disabled);
                    statusView.setTextColor(ThemeColors.resolveColor(R.color.colorError, activity));
                    statusView.setBackgroundResource(R.drawable.epg_disabled_badge_bg);
                }
                TextView urlView = holder.urlView;
                urlView.setText(epgSource.filter);
                // A disabled source dims its name, URL, count and progress views to 0.55. The
                // status badge keeps full opacity.
                float rowAlpha = epgSource.enabled ? 1.0F : 0.55F;
                TextView nameView = holder.nameView;
                if (EpgSourcesAdvancedActivity.hasText(epgSource.query)) {
                    nameView.setText(epgSource.query);
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setAlpha(rowAlpha);
                } else {
                    nameView.setVisibility(View.GONE);
                }
                urlView.setAlpha(rowAlpha);
                TextView programCountView = holder.programCountView;
                programCountView.setAlpha(rowAlpha);
                View progressView = holder.progressView;
                progressView.setAlpha(rowAlpha);
                Long id = epgSource.profileId;
                if (id != null && id > 0L) {
                    // A spinner shows only when no count is cached for this id and the activity is
                    // still loading from the database. Otherwise the cached count appears, or 0 if
                    // none is cached, and it never goes below 0.
                    Integer count = (Integer) activity.sourceCache.get(id);
                    if (count == null && activity.loadingFromDatabase) {
                        progressView.setVisibility(View.VISIBLE);
                        programCountView.setText(R.string.ui_chargement_calcul);
                    } else {
                        progressView.setVisibility(View.GONE);
                        programCountView.setText(activity.getString(R.string.epg_channel_assignment_row_epg_program_count,
                                Integer.valueOf(Math.max(0, count != null ? count.intValue() : 0))));
                    }
                } else {
                    progressView.setVisibility(View.GONE);
                    programCountView.setText(activity.getString(R.string.epg_channel_assignment_row_epg_program_count, Integer.valueOf(0)));
                }
                SwitchCompat enabledSwitch = holder.enabledSwitch;
                // The old listener is removed before setChecked. Without this, a recycled switch
                // would report the new row's state to the previous row's listener.
                enabledSwitch.setOnCheckedChangeListener(null);
                enabledSwitch.setChecked(epgSource.enabled);
                enabledSwitch.setEnabled(!activity.saving);
                enabledSwitch.setOnCheckedChangeListener(new SwitchListener(this, epgSource, holder, 4));
                boolean busy = activity.saving;
                // While saving, all buttons are disabled. For example, with 3 sources and no save
                // running, row 0 cannot move up and row 2 cannot move down.
                boolean canMoveUp = !busy && position > 0;
                boolean canMoveDown = !busy && position < sources.size() - 1;
                View moveUpButton = holder.moveUpButton;
                moveUpButton.setEnabled(canMoveUp);
                View moveDownButton = holder.moveDownButton;
                moveDownButton.setEnabled(canMoveDown);
                View editButton = holder.editButton;
                editButton.setEnabled(!activity.saving);
                View deleteButton = holder.deleteButton;
                deleteButton.setEnabled(!activity.saving);
                moveUpButton.setAlpha(canMoveUp ? 1.0F : 0.3F);
                moveDownButton.setAlpha(!canMoveDown ? 0.3F : 1.0F);
                // The move and delete listeners capture the position at bind time, so the list
                // must be rebound after it changes.
                moveUpButton.setOnClickListener(new SourceRowClickListener(this, position, 0));
                moveDownButton.setOnClickListener(new SourceRowClickListener(this, position, 1));
                editButton.setOnClickListener(new PositionedClickListener(this, epgSource, position, 3));
                deleteButton.setOnClickListener(new SourceRowClickListener(this, position, 2));
                return;
            }
            case 3: {
                GroupViewHolder holder = (GroupViewHolder) viewHolder;
                ChaineTVEntity entity = (ChaineTVEntity) ((FavoriteChannelsFragment) this.source).channels.get(position);
                String name = entity.name;
                // A channel without a name shows its channelId.
                String label = name == null ? String.valueOf(entity.channelId) : name;
                holder.groupNameView.setText(label);
                TextView positionView = holder.itemCountView;
                positionView.setVisibility(View.VISIBLE);
                positionView.setText(String.valueOf(position + 1));
                // Reads the selection through the holder's own adapter, which onCreateViewHolder
                // sets to this adapter. The values 0 and 8 are View.VISIBLE and View.GONE.
                boolean selected = position == ((FavoriteChannelsFragment) holder.adapter.source).selectedIndex;
                holder.selectedView.setVisibility(selected ? 0 : 8);
                holder.itemView.setSelected(selected);
                holder.itemView.setOnFocusChangeListener(new FocusChangeDispatcher(holder, 8));
                holder.itemView.setOnClickListener(new com.google.android.material.datepicker.l_2(holder, 6));
                holder.itemView.setOnKeyListener(new KeyDispatcher(holder, 8));
                return;
            }
            case 4: {
                ExistingSourceOptionViewHolder holder = (ExistingSourceOptionViewHolder) viewHolder;
                EditEpgSourceDialogFragment fragment = (EditEpgSourceDialogFragment) this.source;
                PlaylistSyncRecord item = (PlaylistSyncRecord) fragment.existingSources.get(position);
                // When the label is blank, the URL serves as the title.
                String title = EditEpgSourceDialogFragment.isNotBlank(item.label) ? item.label : item.url;
                holder.titleView.setText(title);
                holder.nameView.setText(item.url);
                String sourcesText = fragment.getString(R.string.epg_sources_advanced_existing_sources_format, item.sourceSummary);
                holder.sourcesCountView.setText(sourcesText);
                String playlistsText = fragment.getString(R.string.epg_sources_advanced_existing_playlists_format, item.playlistSummary);
                holder.playlistsView.setText(playlistsText);
                ArrayList playlistNames = item.playlistNames;
                ItemListAdapter chipAdapter = holder.chipAdapter;
                // The nested chip adapter belongs to the holder and is reused across rows, so its
                // list is cleared and rebuilt on each bind.
                ArrayList chips = (ArrayList) chipAdapter.source;
                chips.clear();
                if (playlistNames != null) {
                    for (String rawName : (ArrayList<String>) playlistNames) {
                        // Each name is trimmed, and null or blank results are dropped from the
                        // chips.
                        String chipLabel = EditEpgSourceDialogFragment.trimToNull(rawName);
                        if (EditEpgSourceDialogFragment.isNotBlank(chipLabel)) {
                            chips.add(chipLabel);
                        }
                    }
                }
                chipAdapter.notifyDataSetChanged();
                // Visibility depends on whether the raw playlist list is non-empty, not on how
                // many chips were added.
                boolean hasPlaylists = playlistNames != null && !playlistNames.isEmpty();
                RecyclerView chipList = holder.chipList;
                chipList.setVisibility(hasPlaylists ? 0 : 8);
                if (hasPlaylists) {
                    // Resets the scroll so a recycled chip list does not keep the offset of an
                    // earlier row.
                    chipList.scrollToPosition(0);
                }
                boolean selected = position == fragment.selectedIndex;
                holder.itemView.setActivated(selected);
                holder.itemView.setSelected(selected);
                // The value 4 is View.INVISIBLE, so the mark keeps its space and the row does not
                // shift when the selection changes.
                holder.selectedMark.setVisibility(selected ? 0 : 4);
                holder.itemView.setOnClickListener(new DialogClickListener(this, holder, 4));
                // Removes any focus listener left on the recycled view.
                holder.itemView.setOnFocusChangeListener(null);
                return;
            }
            default:
                ((ExistingPlaylistChipViewHolder) viewHolder).textView.setText((CharSequence) ((ArrayList) this.source).get(position));
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int type) {
        switch (viewType) {
            case 0: {
                View view = LayoutInflaterHelper.inflate(group, R.layout.item_epg_group_assignment_proposal, group, false);
                return new ProposalViewHolder(view);
            }
            case 1: {
                View view = LayoutInflaterHelper.inflate(group, R.layout.item_epg_channel_assignment, group, false);
                return new ChannelAssignmentViewHolder(view);
            }
            case 2: {
                View view = LayoutInflaterHelper.inflate(group, R.layout.item_epg_source_advanced, group, false);
                return new EpgSourceViewHolder(view);
            }
            case 3: {
                View view = LayoutInflaterHelper.inflate(group, R.layout.item_group, group, false);
                // The holder gets this adapter, which favorites binding later reads to find
                // selectedIndex.
                return new GroupViewHolder(this, view);
            }
            case 4: {
                View view = LayoutInflaterHelper.inflate(group, R.layout.item_existing_epg_source_option, group, false);
                return new ExistingSourceOptionViewHolder(view);
            }
            default: {
                View view = LayoutInflaterHelper.inflate(group, R.layout.item_existing_epg_source_playlist_chip, group, false);
                return new ExistingPlaylistChipViewHolder(view);
            }
        }
    }
}
