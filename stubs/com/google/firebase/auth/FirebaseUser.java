// Stand-in for Firebase Auth (not served here): a signed-in user with the token issued at sign-in.
// The token lasts an hour; after that, or when forced, getIdToken refreshes it on the main looper,
// as the service does over the network.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {

    private static final long TOKEN_LIFETIME_MILLIS = 60 * 60 * 1000;

    private String token;
    private long issuedAt = SystemClock.elapsedRealtime();

    FirebaseUser(String token) {
        this.token = token;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (!forceRefresh && SystemClock.elapsedRealtime() - issuedAt < TOKEN_LIFETIME_MILLIS)
            return Tasks.forResult(new GetTokenResult(token));
        final TaskCompletionSource<GetTokenResult> refresh = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                token = UUID.randomUUID().toString();
                issuedAt = SystemClock.elapsedRealtime();
                refresh.setResult(new GetTokenResult(token));
            }
        });
        return refresh.getTask();
    }
}
