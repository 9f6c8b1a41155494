// Stand-in for com.google.firebase.database.DatabaseReference (firebase-database is not served by
// Maven Central). A path in the in-process tree of its FirebaseDatabase stand-in.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {
    private static final char[] KEY_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final SecureRandom random = new SecureRandom();

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    /** The last name of the path; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A reference below this one; the name may hold several levels ("a/b"). */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String name : pathString.split("/")) {
            if (!name.isEmpty()) {
                childPath.add(name);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** A new child with a unique key that sorts after those made earlier; nothing is written. */
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        long time = System.currentTimeMillis();
        for (int i = 0; i < 8; i++) {
            key.insert(0, KEY_CHARS[(int) (time % KEY_CHARS.length)]);
            time /= KEY_CHARS.length;
        }
        for (int i = 0; i < 12; i++) {
            key.append(KEY_CHARS[random.nextInt(KEY_CHARS.length)]);
        }
        return child(key.toString());
    }

    /** Writes value here (null removes the node); listeners on this path and around it are told. */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** The listener hears the current value at once, then each change, on the main thread. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addWatch(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeWatch(path, listener);
    }
}
