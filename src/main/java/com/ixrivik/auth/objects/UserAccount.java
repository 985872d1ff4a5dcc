package com.ixrivik.auth.objects;

import objects.AccountUser;

/**
 * The signed-in user's account data kept by LoginPreferences: AccountUser plus the photo URL.
 */
public class UserAccount extends AccountUser {

    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
