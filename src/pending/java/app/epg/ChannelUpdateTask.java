/*
 * Merges each loaded batch of channel JSON objects into the state of a playlist update, and
 * decides for each stream whether to insert a new channel, rebuild or patch an existing one, or
 * count it as unchanged. Every collection and one-element int array comes from the constructor and
 * is held by reference. Counts, positions, the highest sourceOrder per group and the pending
 * insert, update and hash lists therefore build up across calls. onBatchLoaded runs one algorithm
 * in two branches chosen by mode: one uses an UpdateService, the other a PlaylistProcessor with a
 * CancelToken. Pending work is saved only when the two channel lists together reach batchSize, and
 * progress is reported when the running count crosses a multiple of 500.
 */
package app.epg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.api.BatchAction;
import app.playlist.update.PlaylistProcessor;
import app.update.CancelToken;
import app.util.AppUtils;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public final class ChannelUpdateTask implements BatchAction
{
    /**
     * Chooses the branch in onBatchLoaded. The UpdateService constructor sets 0 and the
     * PlaylistProcessor constructor sets 1, and any value other than 0 takes the default branch.
     */
    public final int mode;
    /**
     * Typed as Object and cast in each branch to UpdateService or PlaylistProcessor, so it has to
     * agree with mode.
     */
    public final Object host;
    /**
     * In mode 0 this is an UpdateService used as the Context for the progress string. In mode 1 it
     * is the CancelToken that is polled for cancellation and receives progress.
     */
    public final Object progressTarget;
    /**
     * Every stream_id other than -1 is added, including streams later skipped for a missing group,
     * an unplayable channel or an exception.
     */
    public final HashSet seenStreamIds;
    /**
     * Element 0 counts stream entries that have an id, across all batches, and also gives each
     * channel its 1-based position.
     */
    public final int[] processedCount;
    public final HashMap categoryMap;
    public final Object groupLookup;
    public final HashMap extraMap;
    /**
     * Maps stream_id to the key saved on an earlier run. A mismatch with the newly built key sends
     * an existing channel down the rebuild path.
     */
    public final Map storedHashes;
    /**
     * Maps stream_id to the latest known channel. New, rebuilt and patched channels are put back,
     * so a stream_id that appears again later in the feed finds the earlier entry.
     */
    public final HashMap channelsByStreamId;
    /**
     * Keyed by group id. TRUE makes sourceOrder continue after the group's current maximum instead
     * of using the feed position. A missing key counts as FALSE.
     */
    public final HashMap existingFlags;
    /**
     * Highest sourceOrder assigned so far per group id, with -1 meaning none. It is raised after
     * each channel that reaches the insert or existing path.
     */
    public final HashMap maxNumberById;
    /**
     * Together with updatedChannels and hashEntities these are pending writes. They are saved and
     * cleared only when the flush threshold is met, otherwise they carry over to the next call.
     */
    public final ArrayList newChannels;
    public final int[] insertedCount;
    public final ArrayList hashEntities;
    public final ArrayList updatedChannels;
    public final int[] updatedCount;
    public final int[] unchangedCount;
    /**
     * Threshold on the combined size of newChannels and updatedChannels that triggers a save at
     * the end of a batch.
     */
    public final int batchSize;
    public final ContentHashDao contentHashDao;
    
    // Constructor for a PlaylistProcessor host, reporting progress through a CancelToken
    public ChannelUpdateTask(final PlaylistProcessor host, final CancelToken progressTarget, 
                      final HashSet seenStreamIds, final int[] processedCount, 
                      final HashMap categoryMap, final HashMapHolder groupLookup, 
                      final HashMap extraMap, final Map storedHashes, 
                      final HashMap channelsByStreamId, final HashMap existingFlags, 
                      final HashMap maxNumberById, final ArrayList newChannels, 
                      final int[] insertedCount, final ArrayList hashEntities, 
                      final ArrayList updatedChannels, final int[] updatedCount, 
                      final int[] unchangedCount, final int batchSize, 
                      final ContentHashDao contentHashDao) {
        // Mode 1 routes calls to the default branch, which casts host to PlaylistProcessor and
        // progressTarget to CancelToken.
        this.mode = 1;
        this.host = host;
        this.progressTarget = progressTarget;
        this.seenStreamIds = seenStreamIds;
        this.processedCount = processedCount;
        this.categoryMap = categoryMap;
        this.groupLookup = groupLookup;
        this.extraMap = extraMap;
        this.storedHashes = storedHashes;
        this.channelsByStreamId = channelsByStreamId;
        this.existingFlags = existingFlags;
        this.maxNumberById = maxNumberById;
        this.newChannels = newChannels;
        this.insertedCount = insertedCount;
        this.hashEntities = hashEntities;
        this.updatedChannels = updatedChannels;
        this.updatedCount = updatedCount;
        this.unchangedCount = unchangedCount;
        this.batchSize = batchSize;
        this.contentHashDao = contentHashDao;
    }
    
    // Constructor for an UpdateService host
    public ChannelUpdateTask(final UpdateService host, final HashSet seenStreamIds, 
                      final int[] processedCount, final HashMap categoryMap, 
                      final HashMapHolder groupLookup, final HashMap extraMap, 
                      final Map storedHashes, final HashMap channelsByStreamId, 
                      final HashMap existingFlags, final HashMap maxNumberById, 
                      final ArrayList newChannels, final int[] insertedCount, 
                      final ArrayList hashEntities, final ArrayList updatedChannels, 
                      final int[] updatedCount, final int[] unchangedCount, 
                      final int batchSize, final ContentHashDao contentHashDao, 
                      final UpdateService progressTarget) {
        // Mode 0 routes calls to the first branch. Here progressTarget comes last in the parameter
        // list, unlike the other constructor.
        this.mode = 0;
        this.host = host;
        this.progressTarget = progressTarget;
        this.seenStreamIds = seenStreamIds;
        this.processedCount = processedCount;
        this.categoryMap = categoryMap;
        this.groupLookup = groupLookup;
        this.extraMap = extraMap;
        this.storedHashes = storedHashes;
        this.channelsByStreamId = channelsByStreamId;
        this.existingFlags = existingFlags;
        this.maxNumberById = maxNumberById;
        this.newChannels = newChannels;
        this.insertedCount = insertedCount;
        this.hashEntities = hashEntities;
        this.updatedChannels = updatedChannels;
        this.updatedCount = updatedCount;
        this.unchangedCount = unchangedCount;
        this.batchSize = batchSize;
        this.contentHashDao = contentHashDao;
    }
    
    /**
     * Processes one batch, where total is the expected overall item count and is used only for
     * progress. Each JSON object goes through group resolution, key comparison and one of four
     * outcomes, and each outcome bumps at most one of insertedCount, updatedCount or
     * unchangedCount.
     */
    @Override
    public final void onBatchLoaded(final int total, final ArrayList list) {
        switch (this.mode) {
            case 0: {
                final UpdateService service = (UpdateService)this.host;
                final HashMapHolder groupLookup = (HashMapHolder)this.groupLookup;
                final Context context = (UpdateService)this.progressTarget;
                // Snapshot taken before the loop so the 500-boundary test can compare the count
                // before and after this batch.
                final int processedBefore = this.processedCount[0];
                // Leaving here skips the flush and the progress report too, so pending lists stay
                // as they were.
                if (!service.isRunning()) {
                    break;
                }
                for (final JSONObject jsonObject : (ArrayList<JSONObject>)list) {
                    // Stopping mid-batch still falls through to the flush and progress steps
                    // below.
                    if (!service.isRunning()) {
                        break;
                    }
                    try {
                        // Entries without stream_id are dropped before any counter moves, so they
                        // take no position.
                        final int streamId = jsonObject.optInt("stream_id", -1);
                        if (streamId == -1) {
                            continue;
                        }
                        this.seenStreamIds.add(streamId);
                        // The position is taken before the group and playability checks. Skipped
                        // channels still use up a number, for example 99 before this entry gives
                        // position 100 even if it is then dropped.
                        final int position = this.processedCount[0] + 1;
                        this.processedCount[0] = position;
                        final String categoryId = UpdateService.getCategoryId(jsonObject);
                        final GroupEntity group = service.getOrCreateGroup(categoryId, service.resolveGroupName(categoryId, jsonObject, this.categoryMap, groupLookup), groupLookup, this.extraMap);
                        // A group id of zero or below is treated the same as no group.
                        if (group == null || group.getId() <= 0L) {
                            Log.w("UpdateService", "[Chaînes] Groupe introuvable pour stream_id=" + streamId);
                            continue;
                        }
                        final String channelKey = AppUtils.buildChannelKey(jsonObject);
                        // True when the key differs from the one stored for this stream, which
                        // includes a stream with no stored key if isDifferent reports that case as
                        // different.
                        final boolean hashChanged = AppUtils.isDifferent((String)this.storedHashes.get(streamId), channelKey);
                        // May be a channel added earlier in this same run through
                        // channelsByStreamId, not only one loaded before the update.
                        final ChaineTVEntity existing = (ChaineTVEntity)this.channelsByStreamId.get(streamId);
                        final long id = group.getId();
                        final boolean groupExists = (Boolean)this.existingFlags.getOrDefault(id, Boolean.FALSE);
                        final String category;
                        // A missing category id is stored as an empty string so the
                        // TextUtils.equals comparison below sees a consistent value.
                        if (categoryId == null) {
                            category = "";
                        }
                        else {
                            category = categoryId;
                        }
                        // New stream: build, check, give it an order, then queue both the channel
                        // and its hash row.
                        if (existing == null) {
                            final ChaineTVEntity created = service.buildChannel(jsonObject, this.categoryMap, service.userId, service.playlistId, id, position);
                            // An unplayable channel is dropped after its position and seen id are
                            // already recorded.
                            if (!AppUtils.isChannelPlayable(created)) {
                                Log.v("UpdateService", "[Chaînes] Canal ignoré (vide ou invalide): " + created.name);
                                continue;
                            }
                            int sourceOrder;
                            // Example: if the group is flagged and its max is 7, the channel gets
                            // 8. If the group is not flagged, a channel at position 42 gets 42. A
                            // flagged group with no max starts at 0.
                            if (groupExists) {
                                sourceOrder = (Integer)this.maxNumberById.getOrDefault(id, -1) + 1;
                            }
                            else {
                                sourceOrder = position;
                            }
                            created.sourceOrder = sourceOrder;
                            created.originalOrder = position;
                            // Newly inserted channels always start hidden.
                            created.visible = false;
                            created.setStreamUrl(category);
                            created.dbId = id;
                            this.newChannels.add(created);
                            ++this.insertedCount[0];
                            // Registered at once so a repeat of this stream_id later in the feed
                            // takes the existing path.
                            this.channelsByStreamId.put(streamId, created);
                            // Keeps the per-group maximum current so the next new channel in a
                            // flagged group gets the following number.
                            this.maxNumberById.put(id, Math.max((Integer)this.maxNumberById.getOrDefault(id, -1), sourceOrder));
                            // The hash row records the key so the next run can tell whether this
                            // stream changed.
                            final ContentHashEntity contentHashEntity = new ContentHashEntity();
                            contentHashEntity.contentType = "channel";
                            contentHashEntity.contentId = streamId;
                            contentHashEntity.userId = service.userId;
                            contentHashEntity.playlistId = service.playlistId;
                            contentHashEntity.hash = channelKey;
                            contentHashEntity.lastChecked = new Date();
                            this.hashEntities.add(contentHashEntity);
                        }
                        else {
                            // A channel with no stored group id counts as moved.
                            final boolean groupChanged = existing.dbId == null || existing.dbId != id;
                            int sourceOrder;
                            // In a flagged group a moved channel is appended after the max, and
                            // one that stayed keeps its sourceOrder. A missing sourceOrder becomes
                            // -1, which leaves the max unchanged and compares equal to the missing
                            // value below.
                            if (groupExists) {
                                if (groupChanged) {
                                    sourceOrder = (Integer)this.maxNumberById.getOrDefault(id, -1) + 1;
                                }
                                else if (existing.sourceOrder != null) {
                                    sourceOrder = existing.sourceOrder;
                                }
                                else {
                                    sourceOrder = -1;
                                }
                            }
                            else {
                                sourceOrder = position;
                            }
                            // Raised even when nothing is written for this channel, so later
                            // appends in the group skip past its number.
                            this.maxNumberById.put(id, Math.max((Integer)this.maxNumberById.getOrDefault(id, -1), sourceOrder));
                            final String cleanName = UpdateService.cleanChannelName(jsonObject.optString("name", ""));
                            // An empty cleaned name never counts as a rename.
                            final boolean nameChanged = !cleanName.isEmpty() && !cleanName.equals(existing.name);
                            // Missing orders count as -1 when compared
                            final boolean needsUpdate = groupChanged
                                    || !TextUtils.equals(existing.getStreamUrl(), category)
                                    || (existing.originalOrder != null ? existing.originalOrder : -1) != position
                                    || (existing.sourceOrder != null ? existing.sourceOrder : -1) != sourceOrder
                                    || nameChanged;
                            // A changed key takes priority over needsUpdate. The channel is
                            // rebuilt from the JSON but keeps the existing EPG name and
                            // visibility.
                            if (hashChanged) {
                                final ChaineTVEntity rebuilt = service.buildChannel(jsonObject, this.categoryMap, service.userId, service.playlistId, id, position);
                                if (!AppUtils.isChannelPlayable(rebuilt)) {
                                    Log.v("UpdateService", "[Chaînes] Canal ignoré (vide ou invalide): " + rebuilt.name);
                                    // When the rebuilt channel is unplayable, the existing entry
                                    // stays in the map and no outcome counter moves.
                                    continue;
                                }
                                rebuilt.setEpgName(existing.getEpgName());
                                rebuilt.visible = existing.visible;
                                rebuilt.setStreamUrl(category);
                                rebuilt.dbId = id;
                                rebuilt.originalOrder = position;
                                rebuilt.sourceOrder = sourceOrder;
                                this.updatedChannels.add(rebuilt);
                                ++this.updatedCount[0];
                                this.channelsByStreamId.put(streamId, rebuilt);
                                final ContentHashEntity contentHashEntity = new ContentHashEntity();
                                contentHashEntity.contentType = "channel";
                                contentHashEntity.contentId = streamId;
                                contentHashEntity.userId = service.userId;
                                contentHashEntity.playlistId = service.playlistId;
                                contentHashEntity.hash = channelKey;
                                contentHashEntity.lastChecked = new Date();
                                // Only the insert and rebuild paths queue a hash row. The patch
                                // path below leaves the stored key alone because the key did not
                                // change.
                                this.hashEntities.add(contentHashEntity);
                            }
                            else if (needsUpdate) {
                                final ChaineTVEntity copy = UpdateService.copyChannel(existing);
                                if (nameChanged) {
                                    copy.name = cleanName;
                                }
                                copy.dbId = id;
                                copy.setStreamUrl(category);
                                copy.originalOrder = position;
                                copy.sourceOrder = sourceOrder;
                                this.updatedChannels.add(copy);
                                ++this.updatedCount[0];
                                this.channelsByStreamId.put(streamId, copy);
                            }
                            else {
                                // Nothing differs, so nothing is queued.
                                ++this.unchangedCount[0];
                            }
                        }
                    }
                    catch (Exception ex) {
                        Log.e("UpdateService", "[Chaînes] Erreur lors du traitement d'une chaîne", ex);
                    }
                }
                // Flush pending inserts and updates once the batch is full
                if (this.newChannels.size() + this.updatedChannels.size() >= this.batchSize) {
                    // Example: with batchSize 200, 150 new and 60 updated channels trigger a save.
                    // With 150 and 40 the lists carry over to the next call.
                    service.saveChannelBatch(service.database, this.newChannels, this.updatedChannels, this.hashEntities, this.contentHashDao);
                    this.newChannels.clear();
                    this.updatedChannels.clear();
                    // Hash rows are cleared with the channel lists because they belong to the same
                    // pending write.
                    this.hashEntities.clear();
                }
                final int processed = this.processedCount[0];
                // Progress is reported when the running total reaches or passes a multiple of
                // 500 during this batch.
                if (processed / 500 != processedBefore / 500) {
                    // The reported maximum is never below the count already processed, and -1 is
                    // passed when it would be 0.
                    final int progressMax = Math.max(total, processed);
                    // Progress runs from 50 to 80. Example: 530 processed of 2000 gives
                    // 530*30/2000 = 7, so 57. A total of 0 is divided as 1 and capped at 80.
                    service.reportTypeProgress("channels", 50 + Math.min(30, this.processedCount[0] * 30 / Math.max(1, total)), this.processedCount[0], context.getString(R.string.update_processing_channels, this.processedCount[0]), progressMax > 0 ? progressMax : -1);
                }
                break;
            }
            default: {
                // Same algorithm as mode 0. Cancellation comes from the CancelToken, skips are not
                // logged, and progress goes to the token.
                final HashMapHolder groupLookup = (HashMapHolder)this.groupLookup;
                final PlaylistProcessor playlistProcessor = (PlaylistProcessor)this.host;
                final CancelToken cancelToken = (CancelToken)this.progressTarget;
                final int processedBefore = this.processedCount[0];
                // Returning here skips the flush and the progress report, as in mode 0.
                if (!cancelToken.isActive()) {
                    break;
                }
                for (final JSONObject jsonObject : (ArrayList<JSONObject>)list) {
                    // A cancel mid-batch still runs the flush and the progress step below.
                    if (!cancelToken.isActive()) {
                        break;
                    }
                    try {
                        final int streamId = jsonObject.optInt("stream_id", -1);
                        if (streamId == -1) {
                            continue;
                        }
                        this.seenStreamIds.add(streamId);
                        // Positions continue across batches through the shared counter, as in mode
                        // 0.
                        final int position = this.processedCount[0] + 1;
                        this.processedCount[0] = position;
                        final String categoryId = PlaylistProcessor.getCategoryId(jsonObject);
                        final GroupEntity group = playlistProcessor.getOrCreateGroup(categoryId, playlistProcessor.resolveGroupName(categoryId, jsonObject, this.categoryMap, groupLookup), groupLookup, this.extraMap);
                        // Dropped silently here after the position and seen id are recorded.
                        if (group == null || group.getId() <= 0L) {
                            continue;
                        }
                        final String channelKey = AppUtils.buildChannelKey(jsonObject);
                        final boolean hashChanged = AppUtils.isDifferent((String)this.storedHashes.get(streamId), channelKey);
                        final ChaineTVEntity existing = (ChaineTVEntity)this.channelsByStreamId.get(streamId);
                        final long id = group.getId();
                        final boolean groupExists = (Boolean)this.existingFlags.getOrDefault(id, Boolean.FALSE);
                        // Null becomes an empty string, as in mode 0, so comparisons with the
                        // stored value stay consistent.
                        String category = categoryId;
                        if (categoryId == null) {
                            category = "";
                        }
                        // Local aliases for values used on both the insert and existing paths.
                        final HashMap maxNumberById = this.maxNumberById;
                        final long playlistId = playlistProcessor.playlistId;
                        final long userId = playlistProcessor.userId;
                        if (existing == null) {
                            final ChaineTVEntity created = playlistProcessor.buildChannel(jsonObject, this.categoryMap, userId, playlistId, id, position);
                            if (!AppUtils.isChannelPlayable(created)) {
                                continue;
                            }
                            // Flagged group: continue after its max, or start at 0 when it has
                            // none. Otherwise use the feed position.
                            final int sourceOrder = groupExists ? ((Integer)maxNumberById.getOrDefault(id, -1) + 1) : position;
                            created.sourceOrder = sourceOrder;
                            created.originalOrder = position;
                            created.visible = false;
                            created.setStreamUrl(category);
                            created.dbId = id;
                            this.newChannels.add(created);
                            ++this.insertedCount[0];
                            this.channelsByStreamId.put(streamId, created);
                            // Raising the max here keeps later appends in this group unique within
                            // the run.
                            maxNumberById.put(id, Math.max((Integer)maxNumberById.getOrDefault(id, -1), sourceOrder));
                            final ContentHashEntity contentHashEntity = new ContentHashEntity();
                            contentHashEntity.contentType = "channel";
                            contentHashEntity.contentId = streamId;
                            contentHashEntity.userId = userId;
                            contentHashEntity.playlistId = playlistId;
                            contentHashEntity.hash = channelKey;
                            contentHashEntity.lastChecked = new Date();
                            this.hashEntities.add(contentHashEntity);
                        }
                        else {
                            // A null stored group id counts as a move, which forces an update.
                            final boolean groupChanged = existing.dbId == null || existing.dbId != id;
                            int sourceOrder;
                            // Same ordering rules as mode 0, including -1 when a channel in an
                            // unchanged flagged group has no sourceOrder.
                            if (groupExists) {
                                if (groupChanged) {
                                    sourceOrder = (Integer)maxNumberById.getOrDefault(id, -1) + 1;
                                }
                                else if (existing.sourceOrder != null) {
                                    sourceOrder = existing.sourceOrder;
                                }
                                else {
                                    sourceOrder = -1;
                                }
                            }
                            else {
                                sourceOrder = position;
                            }
                            // Updated whatever the outcome below, including the unchanged case.
                            maxNumberById.put(id, Math.max((Integer)maxNumberById.getOrDefault(id, -1), sourceOrder));
                            final String cleanName = PlaylistProcessor.cleanChannelName(jsonObject.optString("name", ""));
                            // A blank cleaned name is ignored rather than written over the stored
                            // one.
                            final boolean nameChanged = !cleanName.isEmpty() && !cleanName.equals(existing.name);
                            // Missing orders count as -1 when compared
                            final boolean needsUpdate = groupChanged
                                    || !TextUtils.equals(existing.getStreamUrl(), category)
                                    || (existing.originalOrder != null ? existing.originalOrder : -1) != position
                                    || (existing.sourceOrder != null ? existing.sourceOrder : -1) != sourceOrder
                                    || nameChanged;
                            // The rebuild path wins over a plain field patch whenever the content
                            // key changed.
                            if (hashChanged) {
                                final ChaineTVEntity rebuilt = playlistProcessor.buildChannel(jsonObject, this.categoryMap, playlistProcessor.userId, playlistProcessor.playlistId, id, position);
                                if (!AppUtils.isChannelPlayable(rebuilt)) {
                                    // The old map entry stays and nothing is counted when the
                                    // rebuilt channel is unplayable.
                                    continue;
                                }
                                // User-facing state, the EPG name and visibility, carries over
                                // from the existing channel into the rebuild.
                                rebuilt.setEpgName(existing.getEpgName());
                                rebuilt.visible = existing.visible;
                                rebuilt.setStreamUrl(category);
                                rebuilt.dbId = id;
                                rebuilt.originalOrder = position;
                                rebuilt.sourceOrder = sourceOrder;
                                this.updatedChannels.add(rebuilt);
                                ++this.updatedCount[0];
                                this.channelsByStreamId.put(streamId, rebuilt);
                                final ContentHashEntity contentHashEntity = new ContentHashEntity();
                                contentHashEntity.contentType = "channel";
                                contentHashEntity.contentId = streamId;
                                contentHashEntity.userId = userId;
                                contentHashEntity.playlistId = playlistId;
                                contentHashEntity.hash = channelKey;
                                contentHashEntity.lastChecked = new Date();
                                this.hashEntities.add(contentHashEntity);
                            }
                            else if (needsUpdate) {
                                final ChaineTVEntity copy = PlaylistProcessor.copyChannel(existing);
                                if (nameChanged) {
                                    copy.name = cleanName;
                                }
                                copy.dbId = id;
                                copy.setStreamUrl(category);
                                copy.originalOrder = position;
                                copy.sourceOrder = sourceOrder;
                                this.updatedChannels.add(copy);
                                ++this.updatedCount[0];
                                this.channelsByStreamId.put(streamId, copy);
                            }
                            else {
                                // Counted as unchanged only when the key and every compared field
                                // match.
                                ++this.unchangedCount[0];
                            }
                        }
                    }
                    catch (Exception ex2) {
                        // Per-entry failures are logged under a separate tag and do not stop the
                        // batch.
                        Log.e("UpdateServiceLogic", "[Chaînes] Erreur lors du traitement d'une chaîne", ex2);
                    }
                }
                // Flush pending inserts and updates once the batch is full
                if (this.newChannels.size() + this.updatedChannels.size() >= this.batchSize) {
                    playlistProcessor.saveChannelBatch(playlistProcessor.database, this.newChannels, this.updatedChannels, this.hashEntities, this.contentHashDao);
                    this.newChannels.clear();
                    this.updatedChannels.clear();
                    this.hashEntities.clear();
                }
                final int processed = this.processedCount[0];
                // Same rule as mode 0: a report fires when the cumulative count reaches or passes
                // a multiple of 500 during the batch.
                if (processed / 500 != processedBefore / 500) {
                    final String message = playlistProcessor.context.getString(R.string.update_processing_channels, new Object[] { processed });
                    // Uses the same 50 to 80 scale as mode 0, but sends the token only the
                    // percentage and message, with no count or maximum.
                    cancelToken.updateProgress(50 + Math.min(30, this.processedCount[0] * 30 / Math.max(1, total)), message);
                }
                break;
            }
        }
    }
}
