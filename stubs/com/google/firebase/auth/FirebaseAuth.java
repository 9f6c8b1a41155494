// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth is not served by Maven Central).
// No sign-in service exists here: no user is ever signed in, and every sign-in or account call
// returns a failed Task. Auth-state listeners get the (always signed-out) state once, on the main
// thread, when they are added.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApiNotAvailableException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Always null: nobody can sign in without the service. */
    public FirebaseUser getCurrentUser() {
        return null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return refused("signInWithCredential");
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return refused("signInWithEmailAndPassword");
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return refused("createUserWithEmailAndPassword");
    }

    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        return refused("fetchSignInMethodsForEmail");
    }

    /** Nobody is signed in, so the state does not change and no listener is told. */
    public void signOut() {
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private static <T> Task<T> refused(String call) {
        return Tasks.forException(new FirebaseApiNotAvailableException(
                call + ": no sign-in service in this build"));
    }
}
