// Stand-in for com.google.firebase.auth.AuthResult (Firebase Authentication): the result type of a sign-in task; the app reads nothing from it.
package com.google.firebase.auth;

public interface AuthResult {
}
