// Stand-in for com.google.firebase.database.DatabaseException (firebase-database is not served by
// Maven Central). Thrown by the in-process tree for a misuse (late setPersistenceEnabled, a value
// it cannot hold or convert).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
