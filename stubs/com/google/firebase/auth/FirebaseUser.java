// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication): a signed-in user.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    final boolean anonymous;

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }
}
