// Stand-in for Firebase Auth (com.google.firebase.auth): in-memory, for this project's tests and runs.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthUserCollisionException extends FirebaseException {

    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
