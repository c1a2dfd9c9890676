/*
 * Holds one mutable cart entry. createOrderDelivery reads order_id, quantity, additionals,
 * promotion_item, combo and pizzaModel_ from it. The prices, name, photo and the loader and
 * plus-button flags are not copied into the order.
 */
package br.com.vallavel.socialplace.services.model;

import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of the cart: the product (order_id holds its id), quantity, prices, chosen extras,
 * combo choices or an assembled pizza, and the state of its plus button and stock check.
 */
public class TableOrderedModel implements Serializable {

    /**
     * Sent to the server as the product's product_id.
     */
    private String order_id;
    /**
     * Despite its name, this holds the product object, not an id.
     */
    private SpecificProduct product_id;
    private String name;
    private String photo;
    private int quantity;
    /**
     * price and price_original are set independently, and nothing here ties one to the other.
     */
    private double price;
    private double price_original;
    /**
     * Has only a setter here, and createOrderDelivery does not copy it into the order.
     */
    private double combo_price;
    private boolean promotion_item;
    /**
     * setQuantity does not enforce this limit; the caller must apply it.
     */
    private int max_promoguide_qnt;
    /**
     * Only the extras whose isCheck is true reach the order.
     */
    private List<AdditionalModel> additionals;
    private List<ComboModel> combo;
    /**
     * When non-null, createOrderDelivery sends this pizza instead of a product and ignores the
     * entry's other fields.
     */
    private PizzaModel.PizzaModel_ pizzaModel_;
    /**
     * Starts false, unlike statusPlusApp.
     */
    private boolean statusLoader;
    /**
     * Starts true: a new entry may be increased until a stock check says otherwise.
     */
    private boolean statusPlusApp = true;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public SpecificProduct getProduct_id() {
        return product_id;
    }

    public void setProduct_id(SpecificProduct product_id) {
        this.product_id = product_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * There is no bounds check: zero or a negative count is stored as given and sent with the
     * product.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice_original() {
        return price_original;
    }

    public void setPrice_original(double price_original) {
        this.price_original = price_original;
    }

    public void setCombo_price(double combo_price) {
        this.combo_price = combo_price;
    }

    public boolean isPromotion_item() {
        return promotion_item;
    }

    public void setPromotion_item(boolean promotion_item) {
        this.promotion_item = promotion_item;
    }

    public int getMax_promoguide_qnt() {
        return max_promoguide_qnt;
    }

    public void setMax_promoguide_qnt(int max_promoguide_qnt) {
        this.max_promoguide_qnt = max_promoguide_qnt;
    }

    public List<AdditionalModel> getAdditionals() {
        return additionals;
    }

    public void setAdditionals(List<AdditionalModel> additionals) {
        this.additionals = additionals;
    }

    public List<ComboModel> getCombo() {
        return combo;
    }

    public void setCombo(List<ComboModel> combo) {
        this.combo = combo;
    }

    public PizzaModel.PizzaModel_ getPizzaModel_() {
        return pizzaModel_;
    }

    public void setPizzaModel_(PizzaModel.PizzaModel_ pizzaModel_) {
        this.pizzaModel_ = pizzaModel_;
    }

    public boolean isStatusLoader() {
        return statusLoader;
    }

    public void setStatusLoader(boolean statusLoader) {
        this.statusLoader = statusLoader;
    }

    public boolean isStatusPlusApp() {
        return statusPlusApp;
    }

    public void setStatusPlusApp(boolean statusPlusApp) {
        this.statusPlusApp = statusPlusApp;
    }
}
