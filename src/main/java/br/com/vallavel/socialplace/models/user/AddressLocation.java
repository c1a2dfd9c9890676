/*
 * Serializable latitude/longitude pair with plain accessors. Both are primitive doubles that
 * default to 0, so a location never set reads as 0/0.
 */
package br.com.vallavel.socialplace.models.user;

import java.io.Serializable;

/**
 * Coordinates of a UserAddress; 0/0 means unknown.
 */
public class AddressLocation implements Serializable {

    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
