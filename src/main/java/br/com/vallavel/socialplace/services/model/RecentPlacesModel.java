package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * A place the user visited recently (User.recent_places).
 */
public class RecentPlacesModel implements Serializable {

    private String restaurant_id;

    public String getRestaurant_id() {
        return restaurant_id;
    }
}
