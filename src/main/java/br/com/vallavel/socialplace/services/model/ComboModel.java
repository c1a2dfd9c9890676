package br.com.vallavel.socialplace.services.model;

import br.com.vallavel.socialplace.models.place.ProductSingleCombo;

import java.io.Serializable;
import java.util.List;

/**
 * One combo section as the user filled it: the products picked in it.
 */
public class ComboModel implements Serializable {

    private List<ProductSingleCombo> product_list;

    public List<ProductSingleCombo> getProduct_list() {
        return product_list;
    }

    public void setProduct_list(List<ProductSingleCombo> product_list) {
        this.product_list = product_list;
    }
}
