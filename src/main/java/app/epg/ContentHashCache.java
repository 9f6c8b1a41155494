/*
 * Exposes content hashes as a read-only Map keyed by integer id. get first checks an LRU cache
 * and, on a miss, asks the DAO to compute the hash for this instance's fixed kind, pid and gid.
 * Non-null results are then cached. put, remove, putAll and the key, value and entry views throw
 * UnsupportedOperationException, while clear only empties the cache. size and isEmpty ask the DAO
 * to count by pid, gid and kind instead of counting cached entries.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.dao.ContentHashDao;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

// Read-only map that resolves content hashes from the DAO through an LRU cache
public final class ContentHashCache implements Map<Integer, String> {
    public final SizedLruCache cache;
    public final ContentHashDao dao;
    public final long gid;
    public final String kind;
    public final long pid;
    public final String tag;

    public ContentHashCache(ContentHashDao contentHashDao, String kind, long pid, long gid) {
        this.dao = contentHashDao;
        this.kind = kind;
        this.pid = pid;
        this.gid = gid;
        // The tag prefixes the init log line and the stats string; for example, kind "live" gives
        // "[LIVE HashCache]".
        this.tag = "[" + kind.toUpperCase() + " HashCache]";
        // The init log reports 15000 as the maximum cache size.
        this.cache = new SizedLruCache(15000, 2);
        Log.d("UpdateService", this.tag + " Cache LRU initialisé - max size: 15000");
    }

    public String getCacheStats() {
        return String.format("%s Cache stats - hits: %d, misses: %d, size: %d", this.tag, Integer.valueOf(this.cache.hitCount()), Integer.valueOf(this.cache.missCount()), Integer.valueOf(this.cache.size()));
    }

    @Override // java.util.Map
    public String get(Object obj) {
        if (!(obj instanceof Integer)) {
            return null;
        }
        String str = (String) this.cache.get((Integer) obj);
        if (str != null) {
            return str;
        }
        // Only non-null hashes are cached, so a key with no hash goes back to the DAO on every
        // call.
        String computeContentHash = this.dao.computeContentHash(this.kind, this.pid, ((Integer) obj).intValue(), this.gid);
        if (computeContentHash != null) {
            this.cache.put((Integer) obj, computeContentHash);
        }
        return computeContentHash;
    }

    @Override // java.util.Map
    public String put(Integer key, String value) {
        throw new UnsupportedOperationException("Read-only cache");
    }

    @Override // java.util.Map
    public String remove(Object obj) {
        throw new UnsupportedOperationException("Read-only cache");
    }

    @Override // java.util.Map
    public void putAll(Map<? extends Integer, ? extends String> map) {
        throw new UnsupportedOperationException("Read-only cache");
    }

    @Override // java.util.Map
    public void clear() {
        // Clearing evicts cached entries only; the next get for any key recomputes through the
        // DAO.
        this.cache.evictAll();
    }

    @Override // java.util.Map
    public Set<Integer> keySet() {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }

    @Override // java.util.Map
    public Collection<String> values() {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }

    @Override // java.util.Map
    public Set<Map.Entry<Integer, String>> entrySet() {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }

    @Override // java.util.Map
    public int size() {
        // Each call runs a DAO count, so the result does not depend on what is cached.
        return this.dao.countByKey(this.pid, this.gid, this.kind);
    }

    @Override // java.util.Map
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override // java.util.Map
    public boolean containsKey(Object obj) {
        // This goes through get, so it can query the DAO and fill the cache as a side effect; a
        // non-Integer key gives false.
        return get(obj) != null;
    }

    @Override // java.util.Map
    public boolean containsValue(Object obj) {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }
}
