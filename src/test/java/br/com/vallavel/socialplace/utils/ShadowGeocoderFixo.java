package br.com.vallavel.socialplace.utils;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoder for tests: every Geocoder answers the addresses set here. (Robolectric's
 * ShadowGeocoder keeps them per instance, and GeocodeUtil makes a new Geocoder for each call.)
 */
@Implements(Geocoder.class)
public class ShadowGeocoderFixo {
    private static List<Address> enderecos = new ArrayList<>();

    public static void setFromLocation(List<Address> list) {
        enderecos = list;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(enderecos.subList(0, Math.min(maxResults, enderecos.size())));
    }

    @Resetter
    public static void reset() {
        enderecos = new ArrayList<>();
    }
}
