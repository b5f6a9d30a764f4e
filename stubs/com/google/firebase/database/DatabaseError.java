// Stand-in for Firebase Realtime Database (not served here): why a read failed.
package com.google.firebase.database;

public class DatabaseError {

    private final String details;

    DatabaseError(String details) {
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
