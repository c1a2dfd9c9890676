package br.com.vallavel.socialplace.models.place.pizza;

import java.io.Serializable;

/**
 * A place's pizza menu (reply of pizza/cardapio).
 */
public class MenuPizzaModel implements Serializable {
}
