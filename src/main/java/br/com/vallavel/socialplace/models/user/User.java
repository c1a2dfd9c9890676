/*
 * Serializable model of a user that bundles profile data, address parts and saved addresses,
 * coupons, credit, favourites, recent places, location and phone validation. Almost every member
 * is a plain getter or setter over a snake_case field. Only three pieces add logic. getUsername
 * never returns null, getAddress_list creates its list on demand and drops entries flagged for
 * removal, and equality and hashing depend only on _id. Because the class implements Serializable,
 * the referenced types held in its fields must also be serializable for an instance to be written
 * out.
 */
package br.com.vallavel.socialplace.models.user;

import br.com.vallavel.socialplace.services.model.FavoriteModel2;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.services.model.RecentPlacesModel;
import br.com.vallavel.socialplace.services.model.UserModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class User implements Serializable {

    /**
     * Sole key for equals and hashCode, so two instances with the same _id count as the same user
     * even if every other field differs.
     */
    private String _id;
    private String username;
    private String table;
    private String restaurant;
    private String photo;
    private String updated;
    private String created;
    private String email;
    private String token;
    private String cpf;
    private String date_of_birth;
    private String public_key;
    private String cover;
    private String address;
    private String address_number;
    private String address_cmplt;
    private String address_state;
    private String address_street;
    private String address_city;
    private String address_district;
    private String address_cep;
    private String user_cupom;
    private String share_cupom;
    private String invite_cupom;
    private String social_id;
    private String phone;
    private String default_phone;
    private String support_link;

    /**
     * Defaults to 0 until set.
     */
    private int public_key_v;

    private boolean is_fav;
    private boolean checked_in;
    private boolean saiuMesa;
    private boolean enabled;
    private boolean profile_enabled;
    private boolean block_app_payment;
    private boolean abriu_popup;
    /**
     * Only this flag starts true; every other boolean field starts false.
     */
    private boolean show_facebook_offer = true;
    private boolean first_purchase;

    private List<RecentPlacesModel> recent_places;
    private List<UserAddress> address_list_bd;
    /**
     * Unlike address_list_bd, this list is pruned of entries marked for removal each time it is
     * read through its getter.
     */
    private List<UserAddress> address_list;

    private List<FavoriteModel2> fav_places;
    private List<UserModel> fav_users;
    private CreditosPromocaoIG user_credit;
    private LocationModel location;

    private SmsDataResponse phone_validation;

    public String getToken() {
        return token;
    }

    public boolean isShow_facebook_offer() {
        return show_facebook_offer;
    }

    public void setShow_facebook_offer(boolean show_facebook_offer) {
        this.show_facebook_offer = show_facebook_offer;
    }

    public boolean isAbriu_popup() {
        return abriu_popup;
    }

    public void setAbriu_popup(boolean abriu_popup) {
        this.abriu_popup = abriu_popup;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getInvite_cupom() {
        return invite_cupom;
    }

    public void setInvite_cupom(String invite_cupom) {
        this.invite_cupom = invite_cupom;
    }

    public String getUser_cupom() {
        return user_cupom;
    }

    public void setUser_cupom(String user_cupom) {
        this.user_cupom = user_cupom;
    }

    public String getShare_cupom() {
        return share_cupom;
    }

    public void setShare_cupom(String share_cupom) {
        this.share_cupom = share_cupom;
    }

    public CreditosPromocaoIG getUser_credit() {
        return user_credit;
    }

    public void setUser_credit(CreditosPromocaoIG user_credit) {
        this.user_credit = user_credit;
    }

    /**
     * Returns the same field as is_fav(), so the two getters always agree.
     */
    public boolean isIs_fav() {
        return is_fav;
    }

    public String getDefault_phone() {
        return default_phone;
    }

    public void setDefault_phone(String default_phone) {
        this.default_phone = default_phone;
    }

    public SmsDataResponse getPhone_validation() {
        return phone_validation;
    }

    public void setPhone_validation(SmsDataResponse phone_validation) {
        this.phone_validation = phone_validation;
    }

    public boolean isBlock_app_payment() {
        return block_app_payment;
    }

    public void setBlock_app_payment(boolean block_app_payment) {
        this.block_app_payment = block_app_payment;
    }

    public List<UserAddress> getAddress_list_bd() {
        return address_list_bd;
    }

    public void setAddress_list_bd(List<UserAddress> address_list_bd) {
        this.address_list_bd = address_list_bd;
    }

    /**
     * Returns the stored list itself rather than a copy. A null field is replaced by an empty
     * ArrayList that stays assigned, so later calls and callers' additions all share that one
     * list.
     */
    public List<UserAddress> getAddress_list() {

        if (address_list == null) {
            address_list = new ArrayList<>();
        }

        // Iterator.remove is used because removing through the list while a for-each loop walks it
        // would throw ConcurrentModificationException. The stored list must therefore support
        // removal. Example: [A, B (isRemove true), C] becomes [A, C] in the field, and that list
        // is what is returned.
        for (Iterator<UserAddress> iterator = address_list.iterator(); iterator.hasNext(); ){
            if (iterator.next().isRemove()) iterator.remove();
        }

        return address_list;
    }

    public void setAddress_list(List<UserAddress> address_list) {
        this.address_list = address_list;
    }

    public boolean isSaiuMesa() {
        return saiuMesa;
    }

    public void setSaiuMesa(boolean saiuMesa) {
        this.saiuMesa = saiuMesa;
    }

    public boolean isProfile_enabled() {
        return profile_enabled;
    }

    public void setProfile_enabled(boolean profile_enabled) {
        this.profile_enabled = profile_enabled;
    }

    /**
     * A null username is reported as an empty string so callers can use string methods without a
     * null check, while the field itself keeps the null.
     */
    public String getUsername() {
        return username == null ? "" : username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public boolean isChecked_in() {
        return checked_in;
    }

    public void setChecked_in(boolean checked_in) {
        this.checked_in = checked_in;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }


    public String getSocial_id() {
        return social_id;
    }

    public void setSocial_id(String social_id) {
        this.social_id = social_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(String restaurant) {
        this.restaurant = restaurant;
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

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public void setDate_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public LocationModel getLocation() {
        return location;
    }

    public void setLocation(LocationModel location) {
        this.location = location;
    }

    public List<RecentPlacesModel> getRecent_places() {
        return recent_places;
    }

    public void setRecent_places(List<RecentPlacesModel> recent_places) {
        this.recent_places = recent_places;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean is_fav() {
        return is_fav;
    }

    public void setIs_fav(boolean is_fav) {
        this.is_fav = is_fav;
    }

    public List<FavoriteModel2> getFav_places() {
        return fav_places;
    }

    public void setFav_places(List<FavoriteModel2> fav_places) {
        this.fav_places = fav_places;
    }

    public List<UserModel> getFav_users() {
        return fav_users;
    }

    public void setFav_users(List<UserModel> fav_users) {
        this.fav_users = fav_users;
    }

    public String getAddress_number() {
        return address_number;
    }

    public void setAddress_number(String address_number) {
        this.address_number = address_number;
    }

    public String getAddress_cmplt() {
        return address_cmplt;
    }

    public void setAddress_cmplt(String address_cmplt) {
        this.address_cmplt = address_cmplt;
    }

    public String getAddress_state() {
        return address_state;
    }

    public void setAddress_state(String address_state) {
        this.address_state = address_state;
    }

    public String getAddress_street() {
        return address_street;
    }

    public void setAddress_street(String address_street) {
        this.address_street = address_street;
    }

    public String getAddress_city() {
        return address_city;
    }

    public void setAddress_city(String address_city) {
        this.address_city = address_city;
    }

    public String getAddress_district() {
        return address_district;
    }

    public void setAddress_district(String address_district) {
        this.address_district = address_district;
    }

    public String getAddress_cep() {
        return address_cep;
    }

    public void setAddress_cep(String address_cep) {
        this.address_cep = address_cep;
    }

    public int getPublic_key_v() {
        return public_key_v;
    }

    public void setPublic_key_v(int public_key_v) {
        this.public_key_v = public_key_v;
    }

    public String getPublic_key() {
        return public_key;
    }

    public void setPublic_key(String public_key) {
        this.public_key = public_key;
    }

    /**
     * Two users are equal whenever their _id values match, whatever the other fields hold. A user
     * without an _id equals only itself; null and non-User arguments are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof User))
            return false;

        User user = (User) o;

        // An instance with a null _id fails this test against every other object, so it is equal
        // only through the identity check above.
        if (this._id != null && this._id.equals(user._id)){
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal users always share a hash code.
        // Every user without an _id hashes to 0, which stays consistent because such users are
        // equal only to themselves. Example: two users with _id "x" but different usernames give
        // the same hash and are equal, so a HashSet keeps just one of them.
        return _id != null ? _id.hashCode() : 0;
    }

    public boolean isFirst_purchase() {
        return first_purchase;
    }

    public void setFirst_purchase(boolean first_purchase) {
        this.first_purchase = first_purchase;
    }

    public String getSupport_link() {
        return support_link;
    }

    public void setSupport_link(String support_link) {
        this.support_link = support_link;
    }
}
