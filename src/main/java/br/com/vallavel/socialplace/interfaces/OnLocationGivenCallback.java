package br.com.vallavel.socialplace.interfaces;

/**
 * A position from the LocationTracker; 0/0 when none could be had.
 */
public interface OnLocationGivenCallback {
    void onLocationGiven(double lat, double lon);
}
