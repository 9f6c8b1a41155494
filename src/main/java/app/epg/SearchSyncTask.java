/*
 * Runs one of three background jobs, chosen by kind. Each constructor fixes the kind and decides
 * what the shared data, userId, playlistId and timestamp fields mean. Kind 0 fills a map through
 * the search activity's resolveVisibleGroups and posts it to the UI thread. Kind 1 reconciles a
 * playlist's stored EPG sources with a new list, then runs the follow-up DAO calls on manual
 * mappings, overrides and program data. Kind 2 reads a lock state, caches it, and posts the answer
 * to a callback on the store's handler.
 */
package app.epg;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.dao.EpgChannelSourceOverrideDao;
import com.albevo.wave_iptv.dao.EpgManualChannelMapDao;
import com.albevo.wave_iptv.dao.GroupLockDao;
import com.albevo.wave_iptv.dao.PlaylistEpgSourceDao;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;

import app.content.EpgChannelMatcher;
import app.session.EpgStore;
import app.session.LockResultTask;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Background work for three callers: loading group names for the global search,
 * replacing the EPG sources of a playlist, and checking whether a group is locked.
 */
public final class SearchSyncTask implements Runnable {

    /**
     * 0 loads group names for search, 1 replaces EPG sources, 2 looks up a lock; the value is set
     * by whichever constructor was used.
     */
    public final int kind;
    public final Object target;
    public final long userId;
    /**
     * An ArrayList of Long ids for kind 0, an ArrayList of PlaylistEpgSourceEntity for kind 1, or
     * a GroupUnlockCallback for kind 2.
     */
    public final Object data;
    /**
     * For kind 2 this value is passed to the lock lookup and cache as their second id.
     */
    public final long playlistId;
    /**
     * Kind 0 forwards it to the UI task. Kind 1 uses it for updatedAt and as the fallback
     * createdAt. Kind 2 passes it to the lock lookup and cache.
     */
    public final long timestamp;

    public SearchSyncTask(GlobalSearchActivity target, long userId, ArrayList data, long playlistId, long timestamp) {
        this.kind = 0;
        this.target = target;
        this.userId = userId;
        this.data = data;
        this.playlistId = playlistId;
        this.timestamp = timestamp;
    }

    public SearchSyncTask(EpgChannelMatcher target, long userId, long playlistId, ArrayList data, long timestamp) {
        this.kind = 1;
        this.target = target;
        this.userId = userId;
        this.playlistId = playlistId;
        this.data = data;
        this.timestamp = timestamp;
    }

    public SearchSyncTask(EpgStore target, long userId, long playlistId, long timestamp, GroupUnlockCallback data) {
        this.kind = 2;
        this.target = target;
        this.userId = userId;
        this.playlistId = playlistId;
        this.timestamp = timestamp;
        this.data = data;
    }

    @Override
    public final void run() {
        Object data = this.data;
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                // Collect the group names of every listed playlist, then hand them to the UI thread.
                GlobalSearchActivity activity = (GlobalSearchActivity) target;
                HashMap<Long, String> map = new HashMap<>();
                long j = this.userId;
                // A userId of -1 skips every lookup, but the empty map is still posted, so the UI
                // receives a result either way.
                if (j != -1) {
                    ArrayList playlistIds = (ArrayList) data;
                    if (!playlistIds.isEmpty()) {
                        Iterator it = playlistIds.iterator();
                        while (it.hasNext()) {
                            Long id = (Long) it.next();
                            // Null and non-positive ids are skipped. A failure for one playlist is
                            // logged and the loop moves on, keeping whatever the map already
                            // holds.
                            if (id != null && id.longValue() > 0) {
                                try {
                                    activity.resolveVisibleGroups(j, id.longValue(), map);
                                } catch (Exception e) {
                                    Log.w("GlobalSearchActivity",
                                            "Impossible de charger les noms de groupes pour playlistId=" + id, e);
                                }
                            }
                        }
                    }
                }
                // The map is handed to the UI thread together with playlistId and timestamp.
                activity.runOnUiThread(new androidx.media3.exoplayer.audio.h_2(activity, this.playlistId, this.timestamp, map, 8));
                return;
            }
            case 1: {
                // Replace the stored EPG sources with the given list: an empty list removes them all;
                // otherwise existing rows are reused when matched by id or by normalized URL, the
                // remaining entries are inserted and rows left without a match are deleted.
                EpgChannelMatcher collector = (EpgChannelMatcher) target;
                PlaylistEpgSourceDao epgSourceDao = collector.epgSourceDao;
                long j = this.userId;
                long j2 = this.playlistId;
                // Existing rows are read before any write, so the matching below compares against
                // the state at the start of the task.
                ArrayList sources = epgSourceDao.listForUser(j, j2);
                ArrayList payload = (ArrayList) data;
                // An empty payload takes the delete path, yet the URL sync and follow-up calls
                // after this branch still run.
                if (payload.isEmpty()) {
                    epgSourceDao.deleteForUser(j, j2);
                } else {
                    Map byId = new HashMap();
                    Map byUrl = new HashMap();
                    Iterator it = sources.iterator();
                    while (it.hasNext()) {
                        PlaylistEpgSourceEntity existing = (PlaylistEpgSourceEntity) it.next();
                        // Only rows with a positive id are indexed. Rows sharing a normalized URL
                        // queue up in list order, so duplicate URLs are matched one row at a time.
                        if (existing != null && existing.sourceId > 0) {
                            byId.put(existing.sourceId, existing);
                            String normalized = EpgChannelMatcher.normalizeSourceUrl(existing.url);
                            // Rows whose URL normalizes to empty are not put in the URL index, so
                            // they can only be matched by id.
                            if (!TextUtils.isEmpty(normalized)) {
                                ((Deque) byUrl.computeIfAbsent(normalized, key -> new LinkedList())).addLast(existing);
                            }
                        }
                    }
                    List toUpdate = new ArrayList(payload.size());
                    List toInsert = new ArrayList(payload.size());
                    // Ids of existing rows already claimed by a payload entry; this keeps two
                    // entries from taking over the same row.
                    Set keep = new HashSet();
                    Iterator payloadIt = payload.iterator();
                    while (payloadIt.hasNext()) {
                        PlaylistEpgSourceEntity payloadItem = (PlaylistEpgSourceEntity) payloadIt.next();
                        if (payloadItem != null) {
                            PlaylistEpgSourceEntity match = null;
                            // The id match is tried first. Example: a payload entry with id 7
                            // reuses unclaimed row 7 even if its URL changed.
                            if (payloadItem.sourceId > 0) {
                                PlaylistEpgSourceEntity m = (PlaylistEpgSourceEntity) byId.get(payloadItem.sourceId);
                                if (m != null && !keep.contains(m.sourceId)) {
                                    match = m;
                                }
                            }
                            if (match == null) {
                                // Falls back to the first unclaimed row with the same normalized
                                // URL. Rows are removed from the queue as they are examined, so no
                                // row is looked at twice.
                                Deque queue = (Deque) byUrl.get(EpgChannelMatcher.normalizeSourceUrl(payloadItem.url));
                                while (queue != null && !queue.isEmpty()) {
                                    PlaylistEpgSourceEntity m = (PlaylistEpgSourceEntity) queue.removeFirst();
                                    if (m != null && m.sourceId > 0 && !keep.contains(m.sourceId)) {
                                        match = m;
                                        break;
                                    }
                                }
                            }
                            // A new entity is built instead of writing to the payload item. Its
                            // owner ids are forced to this user and playlist, and updatedAt is set
                            // to the task timestamp.
                            PlaylistEpgSourceEntity copy = new PlaylistEpgSourceEntity();
                            copy.userId = j;
                            copy.playlistId = j2;
                            copy.url = payloadItem.url;
                            copy.priority = payloadItem.priority;
                            copy.enabled = payloadItem.enabled;
                            copy.label = payloadItem.label;
                            copy.updatedAt = this.timestamp;
                            if (match != null) {
                                copy.sourceId = match.sourceId;
                                long createdAt = match.createdAt;
                                // A reused row keeps its original creation time; a missing one
                                // (zero or less) is replaced by the timestamp.
                                if (createdAt <= 0) {
                                    createdAt = this.timestamp;
                                }
                                copy.createdAt = createdAt;
                                keep.add(Long.valueOf(match.sourceId));
                                toUpdate.add(copy);
                            } else {
                                // A new row keeps the payload's createdAt when it is positive;
                                // otherwise it gets the timestamp.
                                long createdAt = payloadItem.createdAt;
                                if (createdAt <= 0) {
                                    createdAt = this.timestamp;
                                }
                                copy.createdAt = createdAt;
                                toInsert.add(copy);
                            }
                        }
                    }
                    // Deletes run first, then updates, then inserts. Each indexed row that no
                    // payload entry claimed is deleted by its id.
                    Iterator existingIt = sources.iterator();
                    while (existingIt.hasNext()) {
                        PlaylistEpgSourceEntity existing = (PlaylistEpgSourceEntity) existingIt.next();
                        if (existing != null && existing.sourceId > 0 && !keep.contains(Long.valueOf(existing.sourceId))) {
                            epgSourceDao.deleteForPlaylist(existing.sourceId);
                        }
                    }
                    Iterator updateIt = toUpdate.iterator();
                    while (updateIt.hasNext()) {
                        epgSourceDao.updateSource((PlaylistEpgSourceEntity) updateIt.next());
                    }
                    Iterator insertIt = toInsert.iterator();
                    while (insertIt.hasNext()) {
                        epgSourceDao.insertSource((PlaylistEpgSourceEntity) insertIt.next());
                    }
                }
                // Runs whether the list was emptied or replaced.
                collector.syncPlaylistEpgUrl(j, j2);
                EpgManualChannelMapDao manualMapDao = collector.manualChannelMapDao;
                manualMapDao.deleteForUser(j, j2);
                manualMapDao.deleteForChannel(j, j2);
                EpgChannelSourceOverrideDao overrideDao = collector.channelOverrideDao;
                overrideDao.deleteForUser(j, j2);
                overrideDao.deleteForChannel(j, j2);
                EPGDao epgDao = collector.epgDao;
                epgDao.countProgramsInRange(j, j2);
                // The sources are read back after the writes. If none remain, program data is
                // deleted by playlist id alone.
                List rebuilt = epgSourceDao.listForPlaylist(j, j2);
                if (rebuilt.isEmpty()) {
                    epgDao.deleteByPlaylistId(j2);
                }
                return;
            }
            default: {
                // Look up the lock state (false on a missing value or an error) and report it on the handler.
                long userId = this.userId;
                // For this kind the playlistId field carries the id that the lock lookup receives.
                long contentId = this.playlistId;
                long timestamp = this.timestamp;
                EpgStore store = (EpgStore) target;
                boolean locked;
                try {
                    Boolean lockState = ((GroupLockDao) store.lockDao).isLocked(userId, contentId, timestamp);
                    // A null result counts as unlocked.
                    if (lockState != null && lockState) {
                        locked = true;
                    } else {
                        locked = false;
                    }
                    // The cache is written only after a successful lookup. An exception reports
                    // unlocked without caching anything.
                    store.cacheLockState(userId, contentId, timestamp, locked);
                } catch (Exception e) {
                    locked = false;
                }
                final boolean result = locked;
                final GroupUnlockCallback cb = (GroupUnlockCallback) data;
                ((Handler) store.mainHandler).post(new LockResultTask(cb, result, 0));
                return;
            }
        }
    }
}
