// Stand-in for the Instabug SDK's Instabug entry point: keeps the identified user.
package com.instabug.library;

public class Instabug {
    private static String username;
    private static String userEmail;

    public static synchronized void identifyUser(String username, String email) {
        Instabug.username = username;
        Instabug.userEmail = email;
    }

    /** The user name given to identifyUser (no src caller; for tests). */
    public static synchronized String getUsername() {
        return username;
    }

    /** The email given to identifyUser (no src caller; for tests). */
    public static synchronized String getUserEmail() {
        return userEmail;
    }
}
