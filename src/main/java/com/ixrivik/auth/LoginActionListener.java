/*
 * Navigation callbacks the login fragments call on their host: one per screen, plus exit.
 */
package com.ixrivik.auth;

public interface LoginActionListener {
    void goAccounts();

    void goEmail();

    void goCreateAccount();

    void goSignIn();

    void goRestore();

    void onExit();
}
