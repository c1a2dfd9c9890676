/*
 * A delivery address kept as separate string parts, plus a default flag, a remove flag and
 * coordinates. verificaCamposObrigatorios decides whether an address is complete enough. The three
 * display getters build their text from the parts through the shared juntar helper, which drops
 * blank parts and trims the rest so no stray separators appear. The single address string is
 * write-only here and is never used by the display methods.
 */
package br.com.vallavel.socialplace.models.user;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One of the user's delivery addresses, as the server stores it in address_list.
 */
public class UserAddress implements Serializable {

    private String address_id;
    private String address;
    private String address_street;
    private String address_number;
    private String address_cmplt;
    private String address_district;
    private String address_city;
    private String address_state;
    private String address_cep;
    /**
     * A per-address flag only. Nothing in this class keeps it unique across the user's list.
     */
    private boolean address_default;
    /**
     * Has a getter but no setter, so code in this class cannot change it.
     */
    private boolean remove;
    private AddressLocation address_location;

    /**
     * True when street, district, city and state are all filled.
     */
    public static boolean verificaCamposObrigatorios(UserAddress userAddress) {
        // Number, complement and CEP are not required, and a null address returns false rather
        // than throwing. A field of only spaces counts as filled, because TextUtils.isEmpty tests
        // only for null or zero length.
        return userAddress != null
                && !TextUtils.isEmpty(userAddress.getAddress_street())
                && !TextUtils.isEmpty(userAddress.getAddress_district())
                && !TextUtils.isEmpty(userAddress.getAddress_city())
                && !TextUtils.isEmpty(userAddress.getAddress_state());
    }

    /**
     * City and district, e.g. "Belo Horizonte - Savassi"; "" when both are empty.
     */
    public String getCidadeEBairro() {
        // City comes first. With only the district filled the result is just "Savassi", with no
        // leading separator.
        return juntar(" - ", address_city, address_district);
    }

    /**
     * Street, number, complement, district, city and state, without the CEP.
     */
    public String getEnderecoCompletoSemCEP() {
        // Blank parts are skipped, so an address with no number or complement gives "Rua A,
        // Centro, Belo Horizonte, MG".
        return juntar(", ", address_street, address_number, address_cmplt, address_district, address_city, address_state);
    }

    /**
     * Short form: street, number and district, e.g. "Rua A, 10 - Centro".
     */
    public String getEnderecoReduzidoFormatado() {
        // Nested join: street and number are joined with a comma first, then that result is joined
        // to the district. When both street and number are blank the inner result is "", and it is
        // dropped rather than leaving " - Centro".
        return juntar(" - ", juntar(", ", address_street, address_number), address_district);
    }

    /**
     * Joins the non-blank parts with the separator, trimming each one. It returns "" when every
     * part is null, empty or whitespace. The separator goes only between kept parts, never at the
     * start or end.
     */
    private static String juntar(String separador, String... partes) {
        StringBuilder sb = new StringBuilder();
        for (String parte : partes) {
            // isEmpty catches null and "", and the trim test catches whitespace-only parts.
            // isEmpty must run first so trim is never called on null.
            if (TextUtils.isEmpty(parte) || parte.trim().isEmpty()) continue;
            if (sb.length() > 0) sb.append(separador);
            sb.append(parte.trim());
        }
        return sb.toString();
    }

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    /**
     * No getter exists, and the display methods build their text from the separate parts, not from
     * this field.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress_street() {
        return address_street;
    }

    public void setAddress_street(String address_street) {
        this.address_street = address_street;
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

    public String getAddress_district() {
        return address_district;
    }

    public void setAddress_district(String address_district) {
        this.address_district = address_district;
    }

    public String getAddress_city() {
        return address_city;
    }

    public void setAddress_city(String address_city) {
        this.address_city = address_city;
    }

    public String getAddress_state() {
        return address_state;
    }

    public void setAddress_state(String address_state) {
        this.address_state = address_state;
    }

    public String getAddress_cep() {
        return address_cep;
    }

    public void setAddress_cep(String address_cep) {
        this.address_cep = address_cep;
    }

    public boolean isAddress_default() {
        return address_default;
    }

    public void setAddress_default(boolean address_default) {
        this.address_default = address_default;
    }

    public boolean isRemove() {
        return remove;
    }

    public AddressLocation getAddress_location() {
        return address_location;
    }

    public void setAddress_location(AddressLocation address_location) {
        this.address_location = address_location;
    }
}
