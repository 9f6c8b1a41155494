package app.content;

import android.text.TextUtils;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The automatic EPG mapping of EpgChannelMatcher.autoMapChannelToEpg, run in one transaction: each
 * selected channel is matched against the index, and a suggested XMLTV id (from the given source
 * when one is given) that differs from the channel's tvg id becomes its tvg id. The number of
 * channels changed goes to mappedCount[0].
 */
public final class ChannelAutoMapTask implements Runnable {
    public final EpgChannelMatcher owner;
    public final List channels;
    public final long userId;
    public final long playlistId;
    public final Long sourceId;
    public final int[] mappedCount;
    public final long now;

    public ChannelAutoMapTask(EpgChannelMatcher owner, List channels, long userId, long playlistId, Long sourceId,
            int[] mappedCount, long now) {
        this.owner = owner;
        this.channels = channels;
        this.userId = userId;
        this.playlistId = playlistId;
        this.sourceId = sourceId;
        this.mappedCount = mappedCount;
        this.now = now;
    }

    @Override
    public void run() {
        IndexCache cache = owner.getOrBuildIndex(userId, playlistId);
        HashSet enabledIds = owner.getEnabledSourceIds(userId, playlistId);
        HashMap manualByChannel = new HashMap<>();
        for (EpgManualChannelMapEntity map : owner.manualChannelMapDao.listForPlaylist(playlistId, userId)) {
            if (map == null || map.localChannelId <= 0 || !enabledIds.contains(map.sourceId)) {
                continue;
            }
            List channelMaps = (List) manualByChannel.get(map.localChannelId);
            if (channelMaps == null) {
                channelMaps = new ArrayList<>();
                manualByChannel.put(map.localChannelId, channelMaps);
            }
            channelMaps.add(map);
        }
        for (ChaineTVEntity channel : (List<ChaineTVEntity>) channels) {
            EpgEntry match = EpgChannelMatcher.buildChannelMatch(channel, manualByChannel, cache.hintScores,
                    cache.index, 3);
            if (match == null || TextUtils.isEmpty(match.url)) {
                continue;
            }
            if (sourceId != null && match.epgSourceId != sourceId) {
                continue;
            }
            if (TextUtils.equals(match.url, match.currentId)) {
                continue;
            }
            owner.database.chaineTVDao().countByKeyAndValue(match.url, userId, channel.channelId, playlistId);
            mappedCount[0]++;
        }
    }
}
