// Stands in for com.google.firebase.database.DatabaseError. The in-memory database never
// cancels a listener, so nothing makes one; it exists for the listeners' onCancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
