/*
 * Tells a RecyclerView list differ three things about two entries: whether they are the same item,
 * whether their shown content is unchanged, and what partial update to send when only progress
 * moved. One instance serves one item type, chosen by kind: 0 ValueSource entries (DefaultChoice
 * or ChannelKey), 1 ChaineTVEntity, 2 LocalDate, 3 ItemSizer entries (EmptyItem or ChannelItem), 4
 * GroupEntity, 5 EPGEntity, 6 PlaylistEntity, any other value EpgProgram. The differ calls
 * areItemsTheSame first and areContentsTheSame only for matched pairs. It calls getChangePayload
 * only for matched pairs whose content differs, so the payload code can rely on the identity
 * checks having passed.
 */
package app.epg;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.time.LocalDate;
import java.util.Objects;

public final class ItemDiffCallback extends androidx.recyclerview.widget.DiffUtil.ItemCallback {
    /**
     * Fixed at construction. Each adapter must pass the kind that matches its item class, because
     * every branch casts both items to that class without checking.
     */
    public final int kind;

    public ItemDiffCallback(final int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean areItemsTheSame(final Object oldItem, final Object newItem) {
        ItemDiffCallback callback = this;
        switch (callback.kind) {
            case 0:
                final ValueSource oldValueSource = (ValueSource) oldItem;
                final ValueSource newValueSource = (ValueSource) newItem;
                // Entries whose size() differs are never the same item, whatever their subtype.
                // This check runs before any subtype test.
                if (oldValueSource.size() != newValueSource.size()) {
                    return false;
                }
                // Two DefaultChoice entries of equal size count as the same item, so the differ
                // keeps a single row for them instead of removing one and inserting the other.
                if (oldValueSource instanceof DefaultChoice) return newValueSource instanceof DefaultChoice;
                // ChannelKey pairs match on the channelId of their referenced channel. If
                // channelRef or its channel is missing on either side the result is false, so such
                // an entry does not match even an unchanged copy of itself and is redrawn as a
                // removal plus an insertion.
                if (oldValueSource instanceof ChannelKey && newValueSource instanceof ChannelKey) {
                    final ChannelKey oldChannel = (ChannelKey) oldValueSource;
                    final ChannelKey newChannel = (ChannelKey) newValueSource;
                    final ChannelProgress oldChannelKey = oldChannel.channelRef;
                    if (oldChannelKey != null) {
                        final ChannelProgress newChannelKey = newChannel.channelRef;
                        if (newChannelKey != null) {
                            final ChaineTVEntity o = oldChannelKey.channel;
                            if (o != null) {
                                final ChaineTVEntity o2 = newChannelKey.channel;
                                if (o2 != null) {
                                    return o.channelId == o2.channelId;
                                }
                                return false;
                            }
                        }
                    }
                    return false;
                }
                // Any other pairing of subtypes is never the same item.
                return false;
            case 1:
                // Channels match on channelId alone. Changes to name or logo are judged in
                // areContentsTheSame.
                ChaineTVEntity chaineTVEntity = (ChaineTVEntity) oldItem;
                ChaineTVEntity chaineTVEntity2 = (ChaineTVEntity) newItem;
                return chaineTVEntity.channelId == chaineTVEntity2.channelId;
            case 2:
                // Dates have no separate identity, so identity and content are both plain value
                // equality.
                LocalDate localDate = (LocalDate) oldItem;
                LocalDate localDate2 = (LocalDate) newItem;
                return localDate.equals(localDate2);
            case 3:
                // Follows the same pattern as kind 0, but for ItemSizer: getSize() must agree,
                // EmptyItem pairs match, and ChannelItem pairs match on the channel id in their
                // holder.
                final ItemSizer oldItemSizer = (ItemSizer) oldItem;
                final ItemSizer newItemSizer = (ItemSizer) newItem;
                if (oldItemSizer.getSize() != newItemSizer.getSize()) {
                    return false;
                }
                if (oldItemSizer instanceof EmptyItem) {
                    return newItemSizer instanceof EmptyItem;
                }
                if (oldItemSizer instanceof ChannelItem && newItemSizer instanceof ChannelItem) {
                    final ChannelItem chItemOld = (ChannelItem) oldItemSizer;
                    final ChannelItem chItemNew = (ChannelItem) newItemSizer;
                    final EpgProgressState chItemHolderOld = chItemOld.holder;
                    final EpgProgressState chItemHolderNew = chItemNew.holder;
                    // holder is read without a null check, so every ChannelItem must carry one.
                    // Only its channel may be null, and in that case the pair is not the same
                    // item.
                    final ChaineTVEntity chOld = chItemHolderOld.channel;
                    if (chOld != null) {
                        final ChaineTVEntity chNew = chItemHolderNew.channel;
                        if (chNew != null) {
                            return chOld.channelId == chNew.channelId;
                        }
                        return false;
                    }
                    return false;
                }
                return false;
            case 4:
                // Groups, guide entries and playlists each match on their numeric id: getId, rowId
                // or getPlaylistId.
                GroupEntity groupEntity = (GroupEntity) oldItem;
                GroupEntity groupEntity2 = (GroupEntity) newItem;
                return groupEntity.getId() == groupEntity2.getId();
            case 5:
                EPGEntity ePGEntity = (EPGEntity) oldItem;
                EPGEntity ePGEntity2 = (EPGEntity) newItem;
                return ePGEntity.rowId == ePGEntity2.rowId;
            case 6:
                PlaylistEntity playlistEntity = (PlaylistEntity) oldItem;
                PlaylistEntity playlistEntity2 = (PlaylistEntity) newItem;
                return playlistEntity.getPlaylistId() == playlistEntity2.getPlaylistId();
            default:
                EpgProgram oldProgram = (EpgProgram) oldItem;
                EpgProgram newProgram = (EpgProgram) newItem;
                // Programs match on their id, so two programs with equal id are treated as the same
                // row.
                return oldProgram.id.equals(newProgram.id);
        }
    }
    /**
     * Called only for pairs that areItemsTheSame accepted. Returning true means the row would look
     * the same, so the differ skips rebinding it.
     */
    @Override
    public final boolean areContentsTheSame(final Object oldItem, final Object newItem) {
        ItemDiffCallback callback = this;
        switch (callback.kind) {
            case 0:
                final ValueSource oldValueSource = (ValueSource) oldItem;
                final ValueSource newValueSource = (ValueSource) newItem;
                // Progress is part of this comparison, so a progress-only change counts as changed
                // content. getChangePayload then reports it as a progress payload.
                if (oldValueSource instanceof DefaultChoice) return newValueSource instanceof DefaultChoice;
                if (oldValueSource instanceof ChannelKey && newValueSource instanceof ChannelKey) {
                    ChannelKey oldChannel = (ChannelKey) oldValueSource;
                    ChannelKey newChannel = (ChannelKey) newValueSource;
                    ChannelProgress oldChannelKey = oldChannel.channelRef;
                    if (oldChannelKey != null) {
                        ChannelProgress newChannelKey = newChannel.channelRef;
                        if (newChannelKey != null) {
                            return Objects.equals(oldChannelKey.programTitle, newChannelKey.programTitle) &&
                                    oldChannelKey.startTime == newChannelKey.startTime &&
                                    oldChannelKey.endTime == newChannelKey.endTime &&
                                    oldChannelKey.progress == newChannelKey.progress;
                        }
                    }
                }
                return false;
            case 1:
                // A channel's content is its display name plus its logo URL, each compared
                // null-safely: two nulls count as equal, one null as different.
                final ChaineTVEntity oldEntity = (ChaineTVEntity) oldItem;
                final ChaineTVEntity newEntity = (ChaineTVEntity) newItem;
                final String oldItemName = oldEntity.getDisplayName();
                final String newItemName = newEntity.getDisplayName();
                final boolean sameName;
                if (oldItemName != null) {
                    sameName = oldItemName.equals(newItemName);
                } else {
                    sameName = newItemName == null;
                }
                final String oldItemLogo = oldEntity.logoUrl;
                final boolean sameLogo;
                if (oldItemLogo == null) {
                    sameLogo = newEntity.logoUrl == null;
                } else {
                    sameLogo = oldItemLogo.equals(newEntity.logoUrl);
                }
                return sameName && sameLogo;
            case 2:
                LocalDate localDate = (LocalDate) oldItem;
                LocalDate localDate2 = (LocalDate) newItem;
                return localDate.equals(localDate2);
            case 3:
                // EmptyItem pairs are always equal in content. ChannelItem pairs defer to the
                // equals of their EpgProgressState holders, so that class decides which fields
                // count.
                boolean areEqual;
                final ItemSizer oldItem3 = (ItemSizer) oldItem;
                final ItemSizer newItem3 = (ItemSizer) newItem;
                if (oldItem3 instanceof EmptyItem) {
                    areEqual = newItem3 instanceof EmptyItem;
                } else
                if (oldItem3 instanceof ChannelItem && newItem3 instanceof ChannelItem) {
                    final ChannelItem chItemOld = (ChannelItem) oldItem3;
                    final ChannelItem chItemNew = (ChannelItem) newItem3;
                    final EpgProgressState chItemHolderOld = chItemOld.holder;
                    final EpgProgressState chItemHolderNew = chItemNew.holder;
                    areEqual = chItemHolderOld.equals(chItemHolderNew);
                } else areEqual = false;
                return areEqual;
            case 4:
                // The shown name is customName when it is set, otherwise originalName. For
                // example, a group whose original name is "News" and that gains the custom name
                // "Info" counts as changed even though its id is the same. Changes to order or
                // visibility also count.
                GroupEntity oldItem2 = (GroupEntity) oldItem;
                GroupEntity newItem4 = (GroupEntity) newItem;
                String oldName = oldItem2.getCustomName() != null ? oldItem2.getCustomName() : oldItem2.getOriginalName();
                String newName = newItem4.getCustomName() != null ? newItem4.getCustomName() : newItem4.getOriginalName();
                return oldName.equals(newName) &&
                        oldItem2.getOrder() == newItem4.getOrder() &&
                        oldItem2.isVisible() == newItem4.isVisible();
            case 5:
                // Guide entries compare title, startTime and stopTime as strings, each null-safe,
                // so an entry that is retimed but keeps its rowId gets rebound.
                EPGEntity oldEpg = (EPGEntity) oldItem;
                EPGEntity newEpg = (EPGEntity) newItem;
                final String oldEpgTitle = oldEpg.title;
                final String newEpgTitle = newEpg.title;
                final boolean sameTitle;
                if (oldEpgTitle != null) {
                    sameTitle = oldEpgTitle.equals(newEpgTitle);
                } else {
                    sameTitle = newEpgTitle == null;
                }
                final String oldEpgStart = oldEpg.startTime;
                final String newEpgStart = newEpg.startTime;
                final boolean sameStart;
                if (oldEpgStart != null) {
                    sameStart = oldEpgStart.equals(newEpgStart);
                } else {
                    sameStart = newEpgStart == null;
                }
                final String oldEpgStop = oldEpg.stopTime;
                final String newEpgStop = newEpg.stopTime;
                final boolean sameStop;
                if (oldEpgStop != null) {
                    sameStop = oldEpgStop.equals(newEpgStop);
                } else {
                    sameStop = newEpgStop == null;
                }
                return sameTitle && sameStart && sameStop;
            case 6:
                PlaylistEntity oldPlaylist = (PlaylistEntity) oldItem;
                PlaylistEntity newPlaylist = (PlaylistEntity) newItem;
                // Playlists compare only their name. Two null names are equal; one null name is
                // not.
                final String oldPlaylistName = oldPlaylist.getName();
                final String newPlaylistName = newPlaylist.getName();
                if (oldPlaylistName == null && newPlaylistName == null) return true;
                if (oldPlaylistName != null && newPlaylistName != null) {
                    return oldPlaylistName.equals(newPlaylistName);
                }
                return false;
            default:
                // Programs compare by EpgProgram.equals, so a program that keeps its id but
                // changes other fields is rebound rather than reinserted.
                EpgProgram oldProgram = (EpgProgram) oldItem;
                EpgProgram newProgram = (EpgProgram) newItem;
                return oldProgram.equals(newProgram);
        }
    }
    /**
     * Returns a marker string when only the progress changed, and ListAdapter passes that string
     * to the adapter as a bind payload. Returning null asks for a full rebind.
     */
    @Override
    public Object getChangePayload(Object oldItem, Object newItem) {
        ItemDiffCallback callback = this;
        switch (callback.kind) {
            case 0:
                ValueSource oldValueSource = (ValueSource) oldItem;
                ValueSource newValueSource = (ValueSource) newItem;
                
                // Only ChannelKey pairs can get a payload. DefaultChoice pairs or mixed pairs fall
                // through to null.
                if (oldValueSource instanceof ChannelKey && newValueSource instanceof ChannelKey) {
                    ChannelKey oldChannelItem = (ChannelKey) oldValueSource;
                    ChannelKey newChannelItem = (ChannelKey) newValueSource;
                    
                    ChannelProgress oldProgress = oldChannelItem.channelRef;
                    ChannelProgress newProgress = newChannelItem.channelRef;
                    
                    // A missing channelRef on either side gives a full rebind.
                    if (oldProgress == null || newProgress == null) {
                        return null;
                    }
                    
                    // The same event means equal title, start and end. If only the progress moved,
                    // for example from 40 to 41, the payload is returned. If the title or either
                    // time also changed, null forces a full rebind.
                    boolean sameEvent = java.util.Objects.equals(oldProgress.programTitle, newProgress.programTitle) &&
                                        oldProgress.startTime == newProgress.startTime &&
                                        oldProgress.endTime == newProgress.endTime;
                    
                    if (sameEvent && (oldProgress.progress != newProgress.progress)) {
                        return "PAYLOAD_PROGRESS_UPDATE";
                    }
                }
                return null;
            // Kinds 1, 2, 4, 5 and 6 break out to the base implementation, which returns null, so
            // any content change for them rebinds the whole row.
            case 1:
                break;
            case 2:
                break;
            case 3:
                ItemSizer oldHolder = (ItemSizer) oldItem;
                ItemSizer newHolder = (ItemSizer) newItem;
                
                if (oldHolder instanceof ChannelItem && newHolder instanceof ChannelItem) {
                    ChannelItem oldItem2 = (ChannelItem) oldHolder;
                    ChannelItem newItem2 = (ChannelItem) newHolder;
                    
                    EpgProgressState oldState = oldItem2.holder;
                    EpgProgressState newState = newItem2.holder;
                    
                    // channel is dereferenced without a null check. This holds because kind 3
                    // identity returns false when either channel is null, so such pairs never get
                    // here.
                    if (oldState.channel.channelId == newState.channel.channelId) {
                        // Uses the same rule as kind 0, but with title, startMillis and endMillis.
                        boolean sameEvent = java.util.Objects.equals(oldState.title, newState.title) &&
                                            oldState.startMillis == newState.startMillis &&
                                            oldState.endMillis == newState.endMillis;
                        
                        if (sameEvent && (oldState.progress != newState.progress)) {
                            return "PAYLOAD_PROGRESS_UPDATE";
                        }
                    }
                }
                return null;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            default:
                return super.getChangePayload(oldItem, newItem);
        }
        return super.getChangePayload(oldItem, newItem);
    }
}
