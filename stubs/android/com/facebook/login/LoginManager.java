/*
 * Stand-in for the Facebook SDK's LoginManager; Facebook's servers and app are not here. The sign-in opens FacebookActivity
 * carrying the account set by setAccount; its result reaches the callback through CallbackManager (none set: onCancel).
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    // CallbackManagerImpl.RequestCodeOffset.Login
    static final int REQUEST_CODE = 0xface;

    private static final String EXTRA_ID = "facebook.id";
    private static final String EXTRA_NAME = "facebook.name";
    private static final String EXTRA_EMAIL = "facebook.email";
    private static final String EXTRA_PHOTO_URL = "facebook.photo_url";

    private static LoginManager instance;
    private static Bundle account;

    /**
     * Stand-in only: the account the next sign-in hands back; a null id clears it (the sign-in is then cancelled).
     * The token is not kept: the app never reads it.
     */
    public static void setAccount(String id, String name, String email, String token, String photoUrl) {
        if (id == null) {
            account = null;
            return;
        }
        account = new Bundle();
        account.putString(EXTRA_ID, id);
        account.putString(EXTRA_NAME, name);
        account.putString(EXTRA_EMAIL, email);
        account.putString(EXTRA_PHOTO_URL, photoUrl);
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_ID)) {
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_ID),
                            data.getStringExtra(EXTRA_NAME),
                            data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_PHOTO_URL))));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /** The permissions are not checked: the account set by setAccount is handed back whole. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        if (account != null) {
            intent.putExtras(account);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Nothing stays signed in here, so there is nothing to clear. */
    public void logOut() {
    }
}
