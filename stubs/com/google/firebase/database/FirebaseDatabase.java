// Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database is not served by
// Maven Central). No server: each instance (one per URL, plus the default one) is a small tree in
// this process that holds what is written through its references and tells value listeners of
// each change on the main thread. A test drives a watched node (the QR link nodes m3uLinks/<id>,
// epgLinks/<id>) by its own setValue call on the same instance.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The whole tree: null when empty, else a Map of child name to value (String, Long, Double, Boolean or Map). */
    private Object root;
    private final List<Watch> watches = new ArrayList<>();
    private boolean used;

    /** One listener on one path, with the value it was last told. */
    private static final class Watch {
        final List<String> path;
        final ValueEventListener listener;
        Object lastSeen;

        Watch(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return getInstance("");
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        FirebaseDatabase database = instances.get(url);
        if (database == null) {
            database = new FirebaseDatabase();
            instances.put(url, database);
        }
        return database;
    }

    public synchronized DatabaseReference getReference() {
        used = true;
        return new DatabaseReference(this, new ArrayList<>());
    }

    /** The tree lives in memory only; like the library, this may only be called before first use. */
    public synchronized void setPersistenceEnabled(boolean enabled) {
        if (used) {
            throw new DatabaseException("setPersistenceEnabled must be called before the database is used");
        }
    }

    /** Nothing to connect to: the tree is always available. */
    public void goOnline() {
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String name : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(name);
        }
        return copy(node);
    }

    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, normalize(value));
        for (Watch watch : watches) {
            Object now = read(watch.path);
            if (!Objects.equals(now, watch.lastSeen)) {
                watch.lastSeen = now;
                deliver(watch, now);
            }
        }
    }

    synchronized void addWatch(List<String> path, ValueEventListener listener) {
        Watch watch = new Watch(path, listener);
        watch.lastSeen = read(path);
        watches.add(watch);
        deliver(watch, watch.lastSeen);
    }

    synchronized void removeWatch(List<String> path, ValueEventListener listener) {
        watches.removeIf(watch -> watch.listener == listener && watch.path.equals(path));
    }

    private void deliver(Watch watch, Object value) {
        String key = watch.path.isEmpty() ? null : watch.path.get(watch.path.size() - 1);
        DataSnapshot snapshot = new DataSnapshot(key, value);
        mainHandler.post(() -> {
            boolean active;
            synchronized (this) {
                active = watches.contains(watch);
            }
            if (active) {
                watch.listener.onDataChange(snapshot);
            }
        });
    }

    /** Returns the node with value placed at path[index..]; empty maps collapse to null. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> children = node instanceof Map
                ? new LinkedHashMap<>((Map<String, Object>) node) : new LinkedHashMap<>();
        Object child = put(children.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            children.remove(path.get(index));
        } else {
            children.put(path.get(index), child);
        }
        return children.isEmpty() ? null : children;
    }

    /** Stores what the database can hold: strings, booleans, longs, doubles and maps of them (lists become maps keyed by index). */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        Map<String, Object> out = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    out.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) {
                    out.put(String.valueOf(i), child);
                }
            }
        } else {
            throw new DatabaseException("Cannot store a value of type " + value.getClass().getName());
        }
        return out.isEmpty() ? null : out;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            out.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return out;
    }
}
