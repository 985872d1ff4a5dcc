/*
 * Declares two callbacks, changeName and onLogout, for an implementing class to provide.
 */
package com.ixrivik.auth;

public interface LoginProfileActionListener {
    void changeName();

    void onLogout();

}
