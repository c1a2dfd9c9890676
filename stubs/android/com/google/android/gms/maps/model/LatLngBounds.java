/*
 * Stand-in for play-services-maps' LatLngBounds (served only for androidx).
 * Its one user, the stand-in autocomplete, does not look at the corners, so they are not kept.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public LatLngBounds(LatLng southwest, LatLng northeast) {
    }
}
