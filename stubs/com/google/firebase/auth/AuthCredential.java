// Stand-in for Firebase Auth (com.google.firebase.auth): in-memory, for this project's tests and runs.
package com.google.firebase.auth;

/** Email and password for an email credential; both null for Google and Facebook ones. */
public class AuthCredential {

    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
