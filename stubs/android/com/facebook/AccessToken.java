/*
 * Stand-in for the Facebook SDK's AccessToken. Besides the user id it holds the profile that
 * GraphRequest's "me" request answers with, since there is no Facebook server here.
 */
package com.facebook;

public class AccessToken {
    private final String userId;
    final String name;
    final String email;
    final String photoUrl;

    public AccessToken(String userId, String name, String email, String photoUrl) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getUserId() {
        return userId;
    }
}
