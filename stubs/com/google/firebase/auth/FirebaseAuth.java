// Stand-in for Firebase Auth (not served here): accounts are the email/password pairs of a JSON
// object in the file named by the system property "firebase.auth.accounts" (default stubs/accounts.json).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        try {
            String file = System.getProperty("firebase.auth.accounts", "stubs/accounts.json");
            JSONObject accounts = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            // A wrong pair fails with IllegalArgumentException here, while the real service fails
            // with a FirebaseAuthException subclass; the task is also complete at once, not
            // asynchronous.
            if (!password.equals(accounts.optString(email, null)))
                return Tasks.forException(new IllegalArgumentException("wrong email or password"));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        currentUser = new FirebaseUser(UUID.randomUUID().toString());
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        currentUser = null;
    }
}
