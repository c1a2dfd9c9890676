package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * A favourite place as stored in User.fav_places.
 */
public class FavoriteModel2 implements Serializable {
}
