package br.com.vallavel.socialplace.services.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A restaurant as the server sends it (readrestaurant, the place list, pre-login
 * restaurant_data): identity, contact, opening state, order types offered, menu and texts.
 */
public class PlaceModel implements Serializable {

    private String _id;
    private String place_id;
    private String restaurantname;
    private String address;
    private String phone;
    private String photo;
    private String business_hours;
    private String cidade_id;
    private String cidade_string;
    private String uf_sigla_string;
    private String payleven_id;
    private String payments_seller_id;
    private String delivery_time;
    private double rate;
    private boolean is_fav;
    private boolean aberto;
    private boolean android_store;
    private boolean socialplace;
    private boolean delivery;
    private boolean comanda_facil;
    private boolean delivery_agenda;
    private boolean payments_service_enabled;
    private boolean first_purchase_block;
    private List<String> card_brands;
    private List<UserModel> users = new ArrayList<>();
    private List<MenuModel> menu;
    private PrimeTextAndroid prime_text_android;
    private DeliveryAgendaDays delivery_agenda_days;

    /**
     * True when the place takes orders now: open with delivery or comanda, or offering scheduled
     * delivery, which works while closed too.
     */
    public static boolean verifyIsOpenForDeliveryOrAgendaOrComanda(PlaceModel place) {
        return place != null
                && ((place.isAberto() && (place.isDelivery() || place.isComanda_facil())) || place.isDelivery_agenda());
    }

    /**
     * True when the place has scheduling days for delivery.
     */
    public static boolean isBookingDelivery(PlaceModel place) {
        return place != null && place.getDelivery_agenda_days() != null
                && place.getDelivery_agenda_days().getDelivery() != null
                && !place.getDelivery_agenda_days().getDelivery().isEmpty();
    }

    /**
     * True when the place has pickup locations for scheduled orders.
     */
    public static boolean isBookingAgenda(PlaceModel place) {
        return place != null && place.getDelivery_agenda_days() != null
                && place.getDelivery_agenda_days().getPickup() != null
                && !place.getDelivery_agenda_days().getPickup().isEmpty();
    }

    /**
     * The accepted card brands as one line, e.g. "Visa, Mastercard"; "" when there are none.
     */
    public CharSequence getCard_brands_as_string() {
        return card_brands == null ? "" : TextUtils.join(", ", card_brands);
    }

    /**
     * The accepted card brands as the list the server sends.
     */
    public List<String> getCard_brands() {
        return card_brands;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getPlace_id() {
        return place_id;
    }

    public String getRestaurantname() {
        return restaurantname;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public String getBusiness_hours() {
        return business_hours;
    }

    public String getCidade_id() {
        return cidade_id;
    }

    public String getCidade_string() {
        return cidade_string;
    }

    public String getUf_sigla_string() {
        return uf_sigla_string;
    }

    public String getPayleven_id() {
        return payleven_id;
    }

    public String getPayments_seller_id() {
        return payments_seller_id;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public double getRate() {
        return rate;
    }

    public boolean is_fav() {
        return is_fav;
    }

    public boolean isAberto() {
        return aberto;
    }

    public void setAberto(boolean aberto) {
        this.aberto = aberto;
    }

    public boolean isAndroid_store() {
        return android_store;
    }

    public boolean isSocialplace() {
        return socialplace;
    }

    public boolean isDelivery() {
        return delivery;
    }

    public boolean isComanda_facil() {
        return comanda_facil;
    }

    public boolean isDelivery_agenda() {
        return delivery_agenda;
    }

    public boolean isPayments_service_enabled() {
        return payments_service_enabled;
    }

    public boolean isFirst_purchase_block() {
        return first_purchase_block;
    }

    /**
     * Never null for a place built by Gson or the no-arg constructor when the server sends no list.
     */
    public List<UserModel> getUsers() {
        return users;
    }

    public List<MenuModel> getMenu() {
        return menu;
    }

    public void setMenu(List<MenuModel> menu) {
        this.menu = menu;
    }

    public PrimeTextAndroid getPrime_text_android() {
        return prime_text_android;
    }

    public DeliveryAgendaDays getDelivery_agenda_days() {
        return delivery_agenda_days;
    }
}
