/*
 * Stand-in for play-services-auth's GoogleSignInAccount.
 * It just holds the account's id, name, e-mail, ID token and photo address.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Holds only the five values given to its constructor. Unlike play-services-auth's class, it is
 * not Parcelable and reports no granted scopes.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;
    private final String idToken;
    private final String photoUrl;

    GoogleSignInAccount(String id, String displayName, String email, String idToken, String photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.idToken = idToken;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
