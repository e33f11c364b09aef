// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID): this app install's id and push token, made here once per process.
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseInstanceId instance;

    private final String id = random(11);
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    /** The push token: the instance id and a random part, as the push host would issue it. */
    public synchronized String getToken() {
        if (token == null) token = id + ":" + random(140);
        return token;
    }

    private static String random(int length) {
        StringBuilder s = new StringBuilder(length);
        for (int i = 0; i < length; i++) s.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        return s.toString();
    }
}
