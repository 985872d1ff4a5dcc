// Stand-in for Firebase Auth (com.google.firebase.auth): in-memory, for this project's tests and runs.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(null, null);
    }
}
