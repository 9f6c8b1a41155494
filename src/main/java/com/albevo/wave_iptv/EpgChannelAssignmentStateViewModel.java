/*
 * Holds the channel assignment screen's state for as long as the activity lives, plus copy helpers
 * that duplicate a snapshot together with its lists. Because of these copies, the stored state and
 * the screen share no list or record objects. EpgChannelAssignmentListFragment stores a
 * ChannelRecord in state while holding this object's lock, and reads back a copy under the same
 * lock when its view is recreated.
 */
package com.albevo.wave_iptv;

import androidx.lifecycle.ViewModel;

import com.albevo.wave_iptv.entity.GroupEntity;

import app.content.EpgEntry;
import app.content.UserPrefs;
import app.epg.ChannelRecord;
import app.epg.LoadState;
import app.epg.LoadState4;

import java.util.HashMap;

public class EpgChannelAssignmentStateViewModel extends ViewModel {

    /**
     * The last snapshot written by the fragment's saveState, or null before the first save. The
     * fragment synchronizes on this view model when reading or writing it.
     */
    public ChannelRecord state;
    public final HashMap cache = new HashMap<>();

    /**
     * Copies a LoadState4 and each of its non-null LoadState items, giving each item a new
     * EpgEntry payload. A null group or language in the payload is stored as an empty string, and
     * a null source items list leaves the copy's own list as constructed.
     */
    public static LoadState4 copySnapshot(LoadState4 source) {
        LoadState4 value = new LoadState4();
        value.startMs = source.startMs;
        value.endMs = source.endMs;
        value.positionMs = source.positionMs;
        value.selectedId = source.selectedId;
        value.selectedIndex = source.selectedIndex;
        if (source.items != null) {
            for (Object obj : source.items) {
                LoadState option = (LoadState) obj;
                if (option == null) {
                    continue;
                }
                LoadState copiedOption = new LoadState();
                EpgEntry epg = option.payload;
                EpgEntry copiedEpg = new EpgEntry();
                copiedEpg.id = epg.id;
                copiedEpg.group = epg.group == null ? "" : epg.group;
                copiedEpg.title = epg.title;
                copiedEpg.url = epg.url;
                copiedEpg.season = epg.season;
                copiedEpg.episode = epg.episode;
                copiedEpg.duration = epg.duration;
                copiedEpg.description = epg.description;
                copiedEpg.position = epg.position;
                copiedEpg.logo = epg.logo;
                copiedEpg.language = epg.language == null ? "" : epg.language;
                copiedOption.payload = copiedEpg;
                copiedOption.loaded = option.loaded;
                value.items.add(copiedOption);
            }
        }
        return value;
    }

    /**
     * Copies a ChannelRecord with new UserPrefs and GroupEntity lists, skipping null elements. A
     * null filter or channelName becomes an empty string, the same normalisation the fragment's
     * copyChannels applies.
     */
    public static ChannelRecord copyState(ChannelRecord source) {
        ChannelRecord value = new ChannelRecord();
        value.startMillis = source.startMillis;
        value.endMillis = source.endMillis;
        value.title = source.title;
        value.sortIndex = source.sortIndex;
        value.order = source.order;
        value.groupIndex = source.groupIndex;
        value.filter = source.filter == null ? "" : source.filter;
        value.selected = source.selected;
        if (source.entries != null) {
            for (Object obj : source.entries) {
                UserPrefs channel = (UserPrefs) obj;
                if (channel == null) {
                    continue;
                }
                UserPrefs copiedChannel = new UserPrefs();
                copiedChannel.channelId = channel.channelId;
                copiedChannel.groupId = channel.groupId;
                copiedChannel.channelName = channel.channelName == null ? "" : channel.channelName;
                copiedChannel.tvgId = channel.tvgId;
                copiedChannel.mappingCount = channel.mappingCount;
                copiedChannel.sourceId = channel.sourceId;
                copiedChannel.strict = channel.strict;
                copiedChannel.preferredSourceName = channel.preferredSourceName;
                value.entries.add(copiedChannel);
            }
        }
        if (source.items != null) {
            for (Object obj : source.items) {
                GroupEntity group = (GroupEntity) obj;
                if (group == null) {
                    continue;
                }
                GroupEntity copiedGroup = new GroupEntity();
                copiedGroup.id = group.id;
                copiedGroup.playlistId = group.playlistId;
                copiedGroup.categoryId = group.categoryId;
                copiedGroup.originalName = group.originalName;
                copiedGroup.customName = group.customName;
                copiedGroup.type = group.type;
                copiedGroup.order = group.order;
                copiedGroup.addedOn = group.addedOn;
                copiedGroup.isVisible = group.isVisible;
                copiedGroup.userId = group.userId;
                copiedGroup.isCustom = group.isCustom;
                copiedGroup.accentColor = group.accentColor;
                value.items.add(copiedGroup);
            }
        }
        return value;
    }
}
