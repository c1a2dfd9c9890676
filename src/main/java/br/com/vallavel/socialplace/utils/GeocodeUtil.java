package br.com.vallavel.socialplace.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import br.com.vallavel.socialplace.models.user.AddressLocation;
import br.com.vallavel.socialplace.models.user.UserAddress;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns positions and places into UserAddress, with the device Geocoder.
 */
public class GeocodeUtil {

    private static final String[][] UFS = {
            {"AC", "Acre"}, {"AL", "Alagoas"}, {"AP", "Amapa"}, {"AM", "Amazonas"}, {"BA", "Bahia"},
            {"CE", "Ceara"}, {"DF", "Distrito Federal"}, {"ES", "Espirito Santo"}, {"GO", "Goias"},
            {"MA", "Maranhao"}, {"MT", "Mato Grosso"}, {"MS", "Mato Grosso do Sul"}, {"MG", "Minas Gerais"},
            {"PA", "Para"}, {"PB", "Paraiba"}, {"PR", "Parana"}, {"PE", "Pernambuco"}, {"PI", "Piaui"},
            {"RJ", "Rio de Janeiro"}, {"RN", "Rio Grande do Norte"}, {"RS", "Rio Grande do Sul"},
            {"RO", "Rondonia"}, {"RR", "Roraima"}, {"SC", "Santa Catarina"}, {"SP", "Sao Paulo"},
            {"SE", "Sergipe"}, {"TO", "Tocantins"}};

    /**
     * "Rua X, 10 - Bairro, Cidade - UF, 30000-000, Brasil", the Brazilian form of a place's
     * address.
     */
    private static final Pattern ENDERECO_BR = Pattern.compile(
            "^\\s*([^,]+?)\\s*,\\s*([^,-]+?)\\s*-\\s*([^,]+?)\\s*,\\s*([^,]+?)\\s*-\\s*([A-Za-z]{2})\\s*(?:,\\s*(\\d{5}-?\\d{3}))?.*$");

    /**
     * The address of an autocomplete place: its text, split into fields when it has the Brazilian
     * form, and its position. Fields it does not give stay empty. Null when there is no place.
     */
    public static UserAddress getAddressDetails(Place place) {
        if (place == null) {
            return null;
        }
        UserAddress userAddress = new UserAddress();
        String text = place.getAddress() != null ? place.getAddress().toString() : "";
        userAddress.setAddress(text);
        Matcher m = ENDERECO_BR.matcher(text);
        if (m.matches()) {
            userAddress.setAddress_street(m.group(1));
            userAddress.setAddress_number(m.group(2));
            userAddress.setAddress_district(m.group(3));
            userAddress.setAddress_city(m.group(4));
            userAddress.setAddress_state(m.group(5).toUpperCase(Locale.US));
            userAddress.setAddress_cep(m.group(6));
        }
        LatLng latLng = place.getLatLng();
        if (latLng != null) {
            AddressLocation location = new AddressLocation();
            location.setLat(latLng.latitude);
            location.setLng(latLng.longitude);
            userAddress.setAddress_location(location);
        }
        return userAddress;
    }

    /**
     * The address at the position, or null when the Geocoder finds none.
     */
    public static UserAddress getUserAddressByLocation(Context context, double lat, double lng) {
        List<UserAddress> list = getUserAddressesByLocation(context, lat, lng, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Up to maxResults addresses near the position; empty when none is found or the Geocoder
     * fails.
     */
    public static List<UserAddress> getUserAddressesByLocation(Context context, double lat, double lng, int maxResults) {
        List<UserAddress> result = new ArrayList<>();
        try {
            List<Address> addresses = new Geocoder(context, new Locale("pt", "BR")).getFromLocation(lat, lng, maxResults);
            if (addresses != null) {
                for (Address address : addresses) {
                    result.add(toUserAddress(address, lat, lng));
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return result;
    }

    private static UserAddress toUserAddress(Address address, double lat, double lng) {
        UserAddress userAddress = new UserAddress();
        userAddress.setAddress(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
        userAddress.setAddress_street(address.getThoroughfare());
        userAddress.setAddress_number(address.getSubThoroughfare());
        userAddress.setAddress_district(address.getSubLocality());
        userAddress.setAddress_city(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
        userAddress.setAddress_state(getSigla(address.getAdminArea()));
        userAddress.setAddress_cep(address.getPostalCode());
        AddressLocation location = new AddressLocation();
        location.setLat(address.hasLatitude() ? address.getLatitude() : lat);
        location.setLng(address.hasLongitude() ? address.getLongitude() : lng);
        userAddress.setAddress_location(location);
        return userAddress;
    }

    /**
     * The two-letter UF of a state name ("Minas Gerais", "State of São Paulo"); a name already
     * of two letters is kept.
     */
    private static String getSigla(String estado) {
        if (estado == null) {
            return null;
        }
        if (estado.trim().length() == 2) {
            return estado.trim().toUpperCase(Locale.US);
        }
        String nome = Normalizer.normalize(estado, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replaceFirst("(?i)^(state of|estado de|estado do|estado da)\\s+", "").trim();
        for (String[] uf : UFS) {
            if (uf[1].equalsIgnoreCase(nome)) {
                return uf[0];
            }
        }
        return estado;
    }
}
