/*
 * Serializable holder for one product chosen inside a combo: its id, name, unit price and
 * quantity. Every field is read and written through plain getters and setters with no checks.
 */
package br.com.vallavel.socialplace.models.place;

import java.io.Serializable;

/**
 * One product chosen inside a combo, with its unit price and quantity.
 */
public class ProductSingleCombo implements Serializable {

    private String _id;
    private String productname;
    /**
     * Unit price only. No line total is kept, so the value for this product in a combo is price
     * times qtd (e.g. 4.5 × 2 = 9.0), computed outside this class.
     */
    private double price;
    private int qtd;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getQtd() {
        return qtd;
    }

    public void setQtd(int qtd) {
        this.qtd = qtd;
    }
}
