/*
 * Stand-in for Google's account chooser: it finishes at once, handing back the account its intent
 * carries (RESULT_OK), or RESULT_CANCELED when it carries none.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra(GoogleSignIn.EXTRA_ID)) {
            setResult(RESULT_OK, new Intent().putExtras(intent));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
