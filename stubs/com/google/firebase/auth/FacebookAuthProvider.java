// Stand-in for Firebase Auth (com.google.firebase.auth): in-memory, for this project's tests and runs.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(null, null);
    }
}
