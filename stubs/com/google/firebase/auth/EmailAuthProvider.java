// Stand-in for Firebase Auth (com.google.firebase.auth): in-memory, for this project's tests and runs.
package com.google.firebase.auth;

public class EmailAuthProvider {

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
