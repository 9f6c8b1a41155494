/*
 * Orders objects of many unrelated types with a single comparator class. The selector fixed at
 * construction picks one switch branch in compare, and that branch casts both arguments to the
 * type it expects. Selector 10 uses the arguments' natural ordering. Selectors 11 to 14 order
 * channel entries, with MAX_VALUE placed last, and 15 compares draft labels ignoring case.
 * Selectors 16 to 27 order groups, episodes, playlists, films, playback positions and programme
 * entries, and any other selector orders strings. Objects that do not match the selector's type
 * throw ClassCastException.
 */
package androidx.media3.datasource.cache;


import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.epg.ChannelGroup;
import app.epg.PlaybackPosition;
import app.epg.ChannelEntry;
import app.epg.ConfigDraft;

import java.util.Comparator;
import java.util.Locale;


// Comparator whose ordering is chosen by selector.
public final class a_2 implements Comparator {
    /**
     * Set once by the constructor, it picks the branch that compare runs, so each instance must
     * only be given objects of that branch's type.
     */
    public final int selector;

    public a_2(int selector) {
        this.selector = selector;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch(this.selector) {
            case 10: {
                // Both arguments must be comparable with each other, otherwise compareTo throws
                // ClassCastException.
                return ((Comparable)first).compareTo(((Comparable)second));
            }
            case 11: {
                // Entries without an order (MAX_VALUE) sort last; ties fall back to the index.
                int firstOrder = ((ChannelEntry)first).originalOrder;
                int secondOrder = ((ChannelEntry)second).originalOrder;
                // Equal orders, including two MAX_VALUE entries, are separated by channelId, so
                // only entries with the same channelId tie.
                if(firstOrder == secondOrder) {
                    return Integer.compare(((ChannelEntry)first).channelId, ((ChannelEntry)second).channelId);
                }
                // Example: first MAX_VALUE and second 5 returns 1, and first 5 and second
                // MAX_VALUE returns -1, so entries without an order end up after all others.
                if(firstOrder == 0x7FFFFFFF) {
                    return 1;
                }
                return secondOrder == 0x7FFFFFFF ? -1 : Integer.compare(firstOrder, secondOrder);
            }
            case 12: {
                // Same rule as selector 11 but keyed on sortOrder; selectors 13 and 14 are
                // identical. Ties fall back to the channel id.
                int firstOrder = ((ChannelEntry)first).position;
                int secondOrder = ((ChannelEntry)second).position;
                if(firstOrder == secondOrder) {
                    return Integer.compare(((ChannelEntry)first).channelId, ((ChannelEntry)second).channelId);
                }
                if(firstOrder == 0x7FFFFFFF) {
                    return 1;
                }
                return secondOrder == 0x7FFFFFFF ? -1 : Integer.compare(firstOrder, secondOrder);
            }
            case 13: {
                int firstOrder = ((ChannelEntry)first).position;
                int secondOrder = ((ChannelEntry)second).position;
                if(firstOrder == secondOrder) {
                    return Integer.compare(((ChannelEntry)first).channelId, ((ChannelEntry)second).channelId);
                }
                if(firstOrder == 0x7FFFFFFF) {
                    return 1;
                }
                return secondOrder == 0x7FFFFFFF ? -1 : Integer.compare(firstOrder, secondOrder);
            }
            case 14: {
                int firstOrder = ((ChannelEntry)first).position;
                int secondOrder = ((ChannelEntry)second).position;
                if(firstOrder == secondOrder) {
                    return Integer.compare(((ChannelEntry)first).channelId, ((ChannelEntry)second).channelId);
                }
                if(firstOrder == 0x7FFFFFFF) {
                    return 1;
                }
                return secondOrder == 0x7FFFFFFF ? -1 : Integer.compare(firstOrder, secondOrder);
            }
            case 15: {
                // Compare by title when present, otherwise by host, ignoring case.
                ConfigDraft firstDraft = (ConfigDraft)first;
                ConfigDraft secondDraft = (ConfigDraft)second;
                String firstLabel = EpgSourcesAdvancedActivity.isNotBlank(firstDraft.title) ? firstDraft.title : firstDraft.host;
                String secondLabel = EpgSourcesAdvancedActivity.isNotBlank(secondDraft.title) ? secondDraft.title : secondDraft.host;
                // Locale.ROOT keeps the lowercasing independent of the device language, and a
                // label that is null here throws NullPointerException.
                return firstLabel.toLowerCase(Locale.ROOT).compareTo(secondLabel.toLowerCase(Locale.ROOT));
            }
            case 16: {
                int firstOrder = ((ChannelGroup)first).order;
                int secondOrder = ((ChannelGroup)second).order;
                // Example: two groups with order 2 and ids 7 and 3 sort id 3 first, while groups
                // with different orders ignore id.
                return firstOrder == secondOrder ? Long.compare(((ChannelGroup)first).id, ((ChannelGroup)second).id) : Integer.compare(firstOrder, secondOrder);
            }
            case 17: {
                int firstPosition = ((ChannelGroup)first).position;
                int secondPosition = ((ChannelGroup)second).position;
                // Uses the same tie-break as selector 16, keyed on position instead of order.
                return firstPosition == secondPosition ? Long.compare(((ChannelGroup)first).id, ((ChannelGroup)second).id) : Integer.compare(firstPosition, secondPosition);
            }
            case 18: {
                // Sorts by ascending episodeNumber with no tie-break, and selectors 19, 23 and 25
                // are identical; equal numbers keep their input order under a stable sort such as
                // List.sort.
                return Integer.compare(((EpisodeEntity)first).episodeNumber, ((EpisodeEntity)second).episodeNumber);
            }
            case 19: {
                return Integer.compare(((EpisodeEntity)first).episodeNumber, ((EpisodeEntity)second).episodeNumber);
            }
            case 20: {
                // getOrder decides first, and getId only separates groups whose order is equal.
                int orderComparison = Integer.compare(((GroupEntity)first).getOrder(), ((GroupEntity)second).getOrder());
                return orderComparison == 0 ? Long.compare(((GroupEntity)first).getId(), ((GroupEntity)second).getId()) : orderComparison;
            }
            case 21: {
                return Long.compare(((PlaylistEntity)first).getPlaylistId(), ((PlaylistEntity)second).getPlaylistId());
            }
            case 22: {
                // The arguments are swapped, so episodes sort by descending episodeNumber; for
                // example, 3 and 8 put 8 first.
                return Integer.compare(((EpisodeEntity)second).episodeNumber, ((EpisodeEntity)first).episodeNumber);
            }
            case 23: {
                return Integer.compare(((EpisodeEntity)first).episodeNumber, ((EpisodeEntity)second).episodeNumber);
            }
            case 24: {
                // A null name counts as the empty string, so unnamed films sort before any film
                // with a non-empty name, and case is ignored.
                return (((FilmEntity)first).name == null ? "" : ((FilmEntity)first).name).compareToIgnoreCase((((FilmEntity)second).name == null ? "" : ((FilmEntity)second).name));
            }
            case 25: {
                return Integer.compare(((EpisodeEntity)first).episodeNumber, ((EpisodeEntity)second).episodeNumber);
            }
            case 26: {
                // The arguments are swapped, so the newest timestampMs comes first.
                return Long.compare(((PlaybackPosition)second).timestampMs, ((PlaybackPosition)first).timestampMs);
            }
            case 27: {
                return ((EPGEntity)first).startTime.compareTo(((EPGEntity)second).startTime);
            }
            default: {
                // Every selector not listed above lands here, including 0 to 9; the swapped
                // arguments put longer strings first, for example "abc" before "a", and strings of
                // equal length tie.
                return Integer.compare(((String)second).length(), ((String)first).length());
            }
        }
    }
}
