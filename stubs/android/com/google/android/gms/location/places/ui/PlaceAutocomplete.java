/*
 * Stand-in for the old Places API's PlaceAutocomplete (Google switched that API off). The intent it builds
 * opens PlaceAutocompleteActivity carrying the place set by setResultPlace; getPlace reads that place back from the result.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    // The place the activity hands back.
    static final String EXTRA_PLACE_ID = "places.place_id";
    static final String EXTRA_PLACE_NAME = "places.place_name";
    static final String EXTRA_PLACE_ADDRESS = "places.place_address";
    static final String EXTRA_PLACE_LAT = "places.place_lat";
    static final String EXTRA_PLACE_LNG = "places.place_lng";

    private static Place resultPlace;

    /** Stand-in only: the place the next autocomplete hands back; null makes it cancel. */
    public static void setResultPlace(Place place) {
        resultPlace = place;
    }

    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_PLACE_ID)) {
            return null;
        }
        LatLng latLng = intent.hasExtra(EXTRA_PLACE_LAT)
                ? new LatLng(intent.getDoubleExtra(EXTRA_PLACE_LAT, 0), intent.getDoubleExtra(EXTRA_PLACE_LNG, 0))
                : null;
        return new Place(intent.getStringExtra(EXTRA_PLACE_ID), intent.getStringExtra(EXTRA_PLACE_NAME),
                intent.getStringExtra(EXTRA_PLACE_ADDRESS), latLng);
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(CommonStatusCodes.ERROR, "Places autocomplete is not available");
    }

    // The filter and bounds do not narrow the stand-in's answer: it hands back the place set by setResultPlace.
    public static class IntentBuilder {

        public IntentBuilder(int mode) {
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            return this;
        }

        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(activity, PlaceAutocompleteActivity.class);
            Place place = resultPlace;
            if (place != null) {
                intent.putExtra(EXTRA_PLACE_ID, place.getId());
                intent.putExtra(EXTRA_PLACE_NAME, place.getName() != null ? place.getName().toString() : null);
                intent.putExtra(EXTRA_PLACE_ADDRESS, place.getAddress() != null ? place.getAddress().toString() : null);
                if (place.getLatLng() != null) {
                    intent.putExtra(EXTRA_PLACE_LAT, place.getLatLng().latitude);
                    intent.putExtra(EXTRA_PLACE_LNG, place.getLatLng().longitude);
                }
            }
            return intent;
        }
    }
}
