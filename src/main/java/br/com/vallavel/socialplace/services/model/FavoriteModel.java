package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;
import java.util.List;

/**
 * The place sent to the server when the user marks it as a favourite.
 */
public class FavoriteModel implements Serializable {

    private String restaurant_id;
    private String name;
    private String address;
    private List<String> card_brands;

    public void setRestaurant_id(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCard_brands(List<String> card_brands) {
        this.card_brands = card_brands;
    }
}
