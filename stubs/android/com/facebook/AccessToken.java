/*
 * Stand-in for the Facebook SDK's AccessToken. Besides the token and user id it holds the profile that
 * GraphRequest's "me" request answers with, since there is no Facebook server here.
 */
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;
    final String name;
    final String email;
    final String photoUrl;

    public AccessToken(String token, String userId, String name, String email, String photoUrl) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
