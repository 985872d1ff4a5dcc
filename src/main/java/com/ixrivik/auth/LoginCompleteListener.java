/*
 * Declares a single no-argument callback, getAllData, for an implementing class to provide.
 */
package com.ixrivik.auth;

public interface LoginCompleteListener {
    void getAllData();
}
