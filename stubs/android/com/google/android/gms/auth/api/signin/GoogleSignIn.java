/*
 * Stand-in for Google sign-in (play-services-auth), which needs Google's servers and app. The sign-in hands back
 * the account set by setSignInAccount (through SignInHubActivity's result); with none set it is cancelled (12501).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    // GoogleSignInStatusCodes.SIGN_IN_CANCELLED
    static final int SIGN_IN_CANCELLED = 12501;

    static final String EXTRA_ID = "signin.id";
    static final String EXTRA_DISPLAY_NAME = "signin.display_name";
    static final String EXTRA_EMAIL = "signin.email";
    static final String EXTRA_ID_TOKEN = "signin.id_token";
    static final String EXTRA_PHOTO_URL = "signin.photo_url";

    static GoogleSignInAccount account;

    /** Stand-in only: the account the next sign-in hands back; a null id clears it (the sign-in is then cancelled). */
    public static void setSignInAccount(String id, String displayName, String email, String idToken, String photoUrl) {
        account = id == null ? null : new GoogleSignInAccount(id, displayName, email, idToken, photoUrl);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_PHOTO_URL)));
    }
}
