/*
 * Holds two read-only values; restaurant_id refers to the place by id instead of embedding it.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * A push promotion (readpushpromotion).
 */
public class Promotion implements Serializable {

    private String title;
    private String restaurant_id;

    public String getTitle() {
        return title;
    }

    public String getRestaurant_id() {
        return restaurant_id;
    }
}
