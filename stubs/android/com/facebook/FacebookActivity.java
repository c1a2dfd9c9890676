/*
 * Stand-in for Facebook's sign-in screen: it finishes at once, handing back the account its intent
 * carries (RESULT_OK), or RESULT_CANCELED when it carries none.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle account = getIntent().getExtras();
        if (account != null && !account.isEmpty()) {
            setResult(RESULT_OK, new Intent().putExtras(account));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
