// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication): a local sign-in service; auth-state listeners fire on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.util.Base64;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Every sign-in succeeds at once: an anonymous one gives a user with a new random uid. */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private volatile FirebaseUser currentUser;
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The signed-in user's uid, or null. */
    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    /** Keeps a signed-in anonymous user; otherwise signs in a new anonymous one. */
    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user = currentUser;
        if (user == null || !user.anonymous) signIn(new FirebaseUser(newUid(), true));
        return Tasks.forResult((AuthResult) new Result());
    }

    /**
     * Signs in the user the token names: a custom token is a JWT whose "uid" claim is that user's uid. Its
     * signature is taken as valid: there is no server here to check it against. A token that is no JWT fails.
     */
    public Task<AuthResult> signInWithCustomToken(String token) {
        String uid;
        try {
            String claims = new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
            uid = new JsonParser().parse(claims).getAsJsonObject().get("uid").getAsString();
        } catch (RuntimeException e) {
            return Tasks.forException(new IllegalArgumentException("The custom token format is incorrect.", e));
        }
        signIn(new FirebaseUser(uid, false));
        return Tasks.forResult((AuthResult) new Result());
    }

    /** The listener hears the current state at once, then every sign-in. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    private void signIn(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners) post(listener);
    }

    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    private static String newUid() {
        StringBuilder uid = new StringBuilder(28);
        for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        return uid.toString();
    }

    private static final class Result implements AuthResult {
    }
}
