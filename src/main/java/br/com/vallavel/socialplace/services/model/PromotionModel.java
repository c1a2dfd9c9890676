/*
 * Holds one promotion as the server sends it: title, message, Instagram link and the full record
 * of its place; only the id can be set.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * A place's promotion with its Instagram post and the place it belongs to.
 */
public class PromotionModel implements Serializable {

    private String _id;
    private String instagram_link;
    private String title;
    private String message;
    private PlaceModel restaurant_details;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getInstagram_link() {
        return instagram_link;
    }

    public PlaceModel getRestaurant_details() {
        return restaurant_details;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
