/*
 * Forwards each loaded chunk of a batch load to a PlaylistProcessor, calling processPrimary when
 * variant is 0 and processSecondary for any other value. The collections and count arrays are
 * stored as given and passed unchanged on every call, so all tasks built with the same objects
 * accumulate into the same state. A cancelled token makes a call return without work, and a false
 * result or any exception surfaces as a RuntimeException.
 */
package app.playlist.update;

import app.api.BatchAction;
import app.update.CancelToken;

import com.albevo.wave_iptv.dao.ContentHashDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Task executed for each chunk during the playlist update process.
 */
public final class PlaylistChunkTask implements BatchAction {

    /**
     * Chooses the processor method: 0 selects processPrimary, and every other value selects
     * processSecondary.
     */
    public final int variant;
    public final PlaylistProcessor processor;
    public final CancelToken cancelToken;
    public final HashMap groupsByName;
    public final Map indexMap;
    public final HashSet pendingKeys;
    public final HashMap keyedMap;
    public final HashSet seenSet;
    public final HashSet removedSet;
    public final ArrayList firstList;
    public final ArrayList secondList;
    public final ArrayList thirdList;
    public final int[] firstCounts;
    public final int[] secondCounts;
    public final int[] thirdCounts;
    /**
     * The four count arrays are shared references, and fourthCounts[0] also serves as a lower
     * bound for the start offset passed on.
     */
    public final int[] fourthCounts;
    public final int batchLimit;
    public final ContentHashDao contentHashDao;

    public PlaylistChunkTask(PlaylistProcessor processor, CancelToken cancelToken,
                      HashMap groupsByName, Map indexMap,
                      HashSet pendingKeys, HashMap keyedMap,
                      HashSet seenSet, HashSet removedSet,
                      ArrayList firstList, ArrayList secondList, ArrayList thirdList,
                      int[] firstCounts, int[] secondCounts, int[] thirdCounts, int[] fourthCounts,
                      int batchLimit, ContentHashDao contentHashDao, int variant) {
        this.variant = variant;
        this.processor = processor;
        this.cancelToken = cancelToken;
        this.groupsByName = groupsByName;
        this.indexMap = indexMap;
        this.pendingKeys = pendingKeys;
        this.keyedMap = keyedMap;
        this.seenSet = seenSet;
        this.removedSet = removedSet;
        this.firstList = firstList;
        this.secondList = secondList;
        this.thirdList = thirdList;
        this.firstCounts = firstCounts;
        this.secondCounts = secondCounts;
        this.thirdCounts = thirdCounts;
        this.fourthCounts = fourthCounts;
        this.batchLimit = batchLimit;
        this.contentHashDao = contentHashDao;
    }

    @Override
    public final void onBatchLoaded(int start, ArrayList batch) {
        switch (variant) {
            case 0:
                // The task returns without work when isCancelled() is true.
                if (cancelToken.isCancelled()) return;
                try {
                    boolean success = processor.processPrimary(
                            batch, groupsByName, indexMap, pendingKeys, keyedMap,
                            seenSet, removedSet, firstList, secondList, thirdList,
                            firstCounts, secondCounts, thirdCounts, fourthCounts,
                            Math.max(start, fourthCounts[0]), batchLimit, processor.userId,
                            contentHashDao, cancelToken, processor.playlistId, processor.providerKey);
                    // A false result is raised as an unchecked "Processing interrupted" exception,
                    // because onBatchLoaded returns void and has no other way to signal it.
                    if (!success) {
                        throw new RuntimeException("Processing interrupted");
                    }
                } catch (RuntimeException re) {
                    throw re;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                break;
            // Any variant other than 0 lands here and follows the same cancellation check and
            // error handling as case 0.
            default:
                if (cancelToken.isCancelled()) return;
                try {
                    boolean success = processor.processSecondary(
                            batch, groupsByName, indexMap, pendingKeys, keyedMap,
                            seenSet, removedSet, firstList, secondList, thirdList,
                            firstCounts, secondCounts, thirdCounts, fourthCounts,
                            Math.max(start, fourthCounts[0]), batchLimit, processor.userId,
                            contentHashDao, cancelToken, processor.playlistId, processor.providerKey);
                    if (!success) {
                        throw new RuntimeException("Processing interrupted");
                    }
                } catch (RuntimeException re) {
                    throw re;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                break;
        }
    }
}
