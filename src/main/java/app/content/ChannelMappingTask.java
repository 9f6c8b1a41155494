/*
 * Saves one local channel's EPG mapping edits for a user and playlist. Every input is captured at
 * construction, and run reads the owner's database and DAOs. When the channel exists, each listed
 * source's manual mapping is replaced by the cleaned token from its AccessRecord. The channel's
 * preferred-source override is then either rewritten or removed. Only sources whose ids are keys
 * of sourceKeys are touched, both for manual mappings and for the preferred source.
 */
package app.content;

import android.text.TextUtils;

import app.util.AppUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChannelMappingTask implements Runnable {

    public final EpgChannelMatcher owner;
    public final long userId;
    public final long playlistId;
    public final int localChannelId;
    public final String sourceChannelId;
    /**
     * Raw list of AccessRecord items, read with expiry as the source id, token as the source
     * channel id and valid as the locked flag; null items are skipped.
     */
    public final ArrayList mappings;
    /**
     * Keys are source ids, compared as boxed Long values; the map's values are never read here.
     */
    public final HashMap sourceKeys;
    public final long updatedAt;
    /**
     * Nullable; null, zero, negative or an id missing from sourceKeys removes the override instead
     * of setting it.
     */
    public final Long preferredSourceId;
    public final boolean strictMode;

    public ChannelMappingTask(EpgChannelMatcher owner, long userId, long playlistId, int localChannelId, String sourceChannelId, ArrayList mappings, HashMap sourceKeys, long updatedAt, Long preferredSourceId, boolean strictMode) {
        this.owner = owner;
        this.userId = userId;
        this.playlistId = playlistId;
        this.localChannelId = localChannelId;
        this.sourceChannelId = sourceChannelId;
        this.mappings = mappings;
        this.sourceKeys = sourceKeys;
        this.updatedAt = updatedAt;
        this.preferredSourceId = preferredSourceId;
        this.strictMode = strictMode;
    }

    @Override
    public final void run() {
        EpgChannelMatcher matcher = this.owner;
        AppDatabase database = matcher.database;
        ChaineTVDao chaineTVDao = database.chaineTVDao();
        long userId = this.userId;
        long playlistId = this.playlistId;
        int localChannelId = this.localChannelId;
        // Nothing is written when no channel with this number exists for the user and playlist.
        if (chaineTVDao.findByNumberAndIds(localChannelId, userId, playlistId) != null) {
            String sourceChannelId = this.sourceChannelId;
            if (sourceChannelId != null) {
                database.chaineTVDao().countByKeyAndValue(sourceChannelId, userId, localChannelId, playlistId);
            }
            ArrayList mappings = this.mappings;
            HashMap sourceKeys = this.sourceKeys;
            long updatedAt = this.updatedAt;
            if (mappings != null) {
                // Only sources present in sourceKeys get their manual mapping replaced.
                for (AccessRecord accessRecord : (ArrayList<AccessRecord>) mappings) {
                    if (accessRecord != null) {
                        // A source id of zero or less, or one not among the sourceKeys keys,
                        // leaves that source's existing mapping untouched.
                        long sourceId = accessRecord.expiry;
                        if (sourceId > 0 && sourceKeys.containsKey(sourceId)) {
                            // The old mapping is deleted before the insert, so a token that cleans
                            // to empty leaves the source with no manual mapping at all.
                            matcher.manualChannelMapDao.deleteByChannel(userId, playlistId, localChannelId, accessRecord.expiry);
                            String cleanValue = AppUtils.cleanValue(accessRecord.token);
                            if (!TextUtils.isEmpty(cleanValue)) {
                                EpgManualChannelMapEntity epgManualChannelMapEntity = new EpgManualChannelMapEntity();
                                epgManualChannelMapEntity.userId = userId;
                                epgManualChannelMapEntity.playlistId = playlistId;
                                epgManualChannelMapEntity.sourceId = accessRecord.expiry;
                                epgManualChannelMapEntity.sourceChannelId = cleanValue;
                                epgManualChannelMapEntity.localChannelId = localChannelId;
                                epgManualChannelMapEntity.locked = accessRecord.valid;
                                epgManualChannelMapEntity.updatedAt = updatedAt;
                                matcher.manualChannelMapDao.insertMapping(epgManualChannelMapEntity);
                            }
                        }
                    }
                }
            }
            Long requested = this.preferredSourceId;
            // Example: requested 5 with 5 in sourceKeys keeps 5; requested null, 0, or 9 when 9 is
            // not a key yields null.
            Long preferred = (requested == null || requested.longValue() <= 0 || !sourceKeys.containsKey(requested)) ? null : requested;
            if (preferred == null) {
                // With no usable preferred source the override row is removed, and the method
                // returns without writing anything else.
                matcher.channelOverrideDao.deleteOverride(localChannelId, userId, playlistId);
                return;
            }
            EpgChannelSourceOverrideEntity findOverride = matcher.channelOverrideDao.findOverride(localChannelId, userId, playlistId);
            EpgChannelSourceOverrideEntity epgChannelSourceOverrideEntity = new EpgChannelSourceOverrideEntity();
            // A positive id from the stored row is copied so the inserted entity carries that
            // row's id; otherwise the id keeps its default.
            if (findOverride != null) {
                long overrideId = findOverride.overrideId;
                if (overrideId > 0) {
                    epgChannelSourceOverrideEntity.overrideId = overrideId;
                }
            }
            epgChannelSourceOverrideEntity.userId = userId;
            epgChannelSourceOverrideEntity.playlistId = playlistId;
            epgChannelSourceOverrideEntity.localChannelId = localChannelId;
            epgChannelSourceOverrideEntity.preferredSourceId = preferred;
            epgChannelSourceOverrideEntity.strictMode = this.strictMode;
            // The manual mappings and the override share the one updatedAt value given at
            // construction.
            epgChannelSourceOverrideEntity.updatedAt = updatedAt;
            matcher.channelOverrideDao.insertOverride(epgChannelSourceOverrideEntity);
        }
    }
}
