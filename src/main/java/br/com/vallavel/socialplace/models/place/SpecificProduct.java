/*
 * Serializable data holder for one product: identity, name and description, category, prices,
 * photo, stock figures, add-ons and combo entries, with plain getters and setters and no logic of
 * its own. Setters store values as given without range or null checks, and the list getters return
 * the stored list itself, so a caller that changes it changes this product. Fields without an
 * initializer start at Java defaults: null, 0, 0.0 or false.
 */
package br.com.vallavel.socialplace.models.place;

import br.com.vallavel.socialplace.services.model.AdditionalModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Because the class is Serializable, every AdditionalModel and ComboProduct held in its lists must
 * be serializable as well, or writing an instance with Java serialization fails with
 * NotSerializableException.
 */
public class SpecificProduct implements Serializable {

    private String type;
    /**
     * Has no initializer, so getAdditionals returns null until setAdditionals is called or the
     * field is filled some other way.
     */
    private List<AdditionalModel> additionals;
    private String _id;
    /**
     * Kept as a double, like price_discount and price_original; nothing here ties the three
     * together or rounds them.
     */
    private double price;
    private String photo;
    private String categoria;
    private String categoria_id;
    private String categoria_photo;
    /**
     * A count stored as a double rather than an int.
     */
    private double salecount;
    private String productname;
    private boolean enabled;
    private String created;
    private String restaurant;
    private String photo_type;
    private String updated;
    private String productname_search;
    private String description;
    private boolean favorite;
    /**
     * Stays false until set.
     */
    private boolean promotion_item = false;
    private String subtype_id;
    /**
     * Starts at 0; no method here checks it against any quantity.
     */
    private int max_promoguide_qnt = 0;
    private String details;

    private double price_discount;
    private double price_original;

    /**
     * Unlike additionals, starts as an empty ArrayList, so getCombosession_list returns an empty
     * list rather than null unless setCombosession_list is given null.
     */
    private List<ComboProduct> combosession_list = new ArrayList<>();

    /**
     * The stock fields are stored only; no method in this class compares stock, safety_margin or
     * sale_without_stock.
     */
    private boolean sale_without_stock;
    private int stock;
    private int safety_margin;

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int getMax_promoguide_qnt() {
        return max_promoguide_qnt;
    }

    public void setMax_promoguide_qnt(int max_promoguide_qnt) {
        this.max_promoguide_qnt = max_promoguide_qnt;
    }

    public double getPrice_discount() {
        return price_discount;
    }

    public void setPrice_discount(double price_discount) {
        this.price_discount = price_discount;
    }

    public double getPrice_original() {
        return price_original;
    }

    public void setPrice_original(double price_original) {
        this.price_original = price_original;
    }

    public boolean isPromotion_item() {
        return promotion_item;
    }

    public void setPromotion_item(boolean promotion_item) {
        this.promotion_item = promotion_item;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getPhoto_type() {
        return photo_type;
    }

    public void setPhoto_type(String photo_type) {
        this.photo_type = photo_type;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(String restaurant) {
        this.restaurant = restaurant;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public double getSalecount() {
        return salecount;
    }

    public void setSalecount(double salecount) {
        this.salecount = salecount;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getCategoria_photo() {
        return categoria_photo;
    }

    public void setCategoria_photo(String categoria_photo) {
        this.categoria_photo = categoria_photo;
    }

    public String getCategoria_id() {
        return categoria_id;
    }

    public void setCategoria_id(String categoria_id) {
        this.categoria_id = categoria_id;
    }

    /**
     * Returns the stored reference, not a copy, and may be null.
     */
    public List<AdditionalModel> getAdditionals() {
        return additionals;
    }

    public void setAdditionals(List<AdditionalModel> additionals) {
        this.additionals = additionals;
    }

    public String getProductname_search() {
        return productname_search;
    }

    public void setProductname_search(String productname_search) {
        this.productname_search = productname_search;
    }

    public String getSubtype_id() {
        return subtype_id;
    }

    public void setSubtype_id(String subtype_id) {
        this.subtype_id = subtype_id;
    }

    /**
     * Returns the live list, so adding to it changes this product's combos directly.
     */
    public List<ComboProduct> getCombosession_list() {
        return combosession_list;
    }

    /**
     * Stores the given list by reference, so later changes the caller makes to it show up here.
     */
    public void setCombosession_list(List<ComboProduct> combosession_list) {
        this.combosession_list = combosession_list;
    }

    public boolean isSale_without_stock() {
        return sale_without_stock;
    }

    public void setSale_without_stock(boolean sale_without_stock) {
        this.sale_without_stock = sale_without_stock;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getSafety_margin() {
        return safety_margin;
    }

    public void setSafety_margin(int safety_margin) {
        this.safety_margin = safety_margin;
    }
}
