package br.com.vallavel.socialplace.models.place;

import java.io.Serializable;
import java.util.List;

/**
 * One combo section of a product (SpecificProduct.combosession_list): its title and the products
 * to choose from in it.
 */
public class ComboProduct implements Serializable {

    private String title;
    private List<ProductSingleCombo> product_list;

    public String getTitle() {
        return title;
    }

    public List<ProductSingleCombo> getProduct_list() {
        return product_list;
    }
}
