// Stand-in for Firebase Realtime Database (not served here): a path into the JSON file, which is
// read afresh on each single-value read; the answer comes later on the main looper, as the service's.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class DatabaseReference {

    private final String[] path;

    DatabaseReference(String[] path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = name;
        return new DatabaseReference(childPath);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DataSnapshot snapshot;
                try {
                    String file = System.getProperty("firebase.database.file", "stubs/database.json");
                    snapshot = DataSnapshot.parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    listener.onCancelled(new DatabaseError(e.toString()));
                    return;
                }
                for (String name : path)
                    snapshot = snapshot.child(name);
                listener.onDataChange(snapshot);
            }
        });
    }
}
