/*
 * Stand-in for play-services-auth's GoogleSignInClient. getSignInIntent opens SignInHubActivity carrying the
 * account set on GoogleSignIn (the e-mail and ID token only when the options ask for them); signOut does nothing.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Sign-in intents carry the account set on GoogleSignIn. signOut completes at once and clears
 * nothing, unlike play-services-auth's, which signs the account out.
 */
public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(context, SignInHubActivity.class);
        GoogleSignInAccount account = GoogleSignIn.account;
        if (account != null) {
            intent.putExtra(GoogleSignIn.EXTRA_ID, account.getId());
            intent.putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, account.getDisplayName());
            intent.putExtra(GoogleSignIn.EXTRA_PHOTO_URL, account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);
            if (options.requestEmail) {
                intent.putExtra(GoogleSignIn.EXTRA_EMAIL, account.getEmail());
            }
            if (options.serverClientId != null) {
                intent.putExtra(GoogleSignIn.EXTRA_ID_TOKEN, account.getIdToken());
            }
        }
        return intent;
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
