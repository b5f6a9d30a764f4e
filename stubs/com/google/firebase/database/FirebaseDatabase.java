// Stand-in for Firebase Realtime Database (not served here): the database is a JSON file, named by
// the system property "firebase.database.file" (default stubs/database.json).
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }
}
