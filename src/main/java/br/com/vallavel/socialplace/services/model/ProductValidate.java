package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * The server's check of one cart entry: entry id (the cart order_id), product id, quantity
 * available and current prices.
 */
public class ProductValidate implements Serializable {

    private String _id;
    private String product_id;
    private int quantity;
    private double price;
    private double combo_price;

    public String get_id() {
        return _id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    public double getCombo_price() {
        return combo_price;
    }
}
