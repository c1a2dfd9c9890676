package br.com.vallavel.socialplace.models.place;

import java.io.Serializable;

/**
 * A time slot of a scheduling day: its id on the server and the text shown, e.g. "18:00 - 19:00".
 */
public class DeliveryTime implements Serializable {

    private String deliveryagenda_id;
    private String timeString;

    public String getDeliveryagenda_id() {
        return deliveryagenda_id;
    }

    public String getTimeString() {
        return timeString;
    }
}
