package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * A position: the user's location and the device's last known location.
 */
public class LocationModel implements Serializable {

    private double lat;
    private double lng;

    public LocationModel(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
