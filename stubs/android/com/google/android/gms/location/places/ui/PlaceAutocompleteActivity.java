/*
 * Stand-in for the old Places API's autocomplete screen: it finishes at once, handing back the place
 * its intent carries (RESULT_OK), or RESULT_CANCELED when it carries none.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PlaceAutocompleteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra(PlaceAutocomplete.EXTRA_PLACE_ID)) {
            setResult(RESULT_OK, new Intent().putExtras(intent));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
