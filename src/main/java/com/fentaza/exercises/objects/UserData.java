/*
 * Holds a user id and user type id as public strings.
 */
package com.fentaza.exercises.objects;

public class UserData {

    public String UserId;
    public String UserTypeId;

    public UserData(String userId, String userTypeId) {
        this.UserId = userId;
        this.UserTypeId = userTypeId;
    }
}
