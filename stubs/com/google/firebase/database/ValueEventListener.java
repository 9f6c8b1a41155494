// Stand-in for com.google.firebase.database.ValueEventListener (firebase-database is not served by
// Maven Central). Told of the value of a watched node of the in-process tree.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
