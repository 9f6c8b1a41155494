// Stand-in for com.google.firebase.database.DatabaseError (firebase-database is not served by
// Maven Central). Why a listener was cancelled; the in-process tree never cancels one.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
