package br.com.vallavel.socialplace.models.place;

import java.io.Serializable;

/**
 * One combo section of a product (SpecificProduct.combosession_list).
 */
public class ComboProduct implements Serializable {
}
