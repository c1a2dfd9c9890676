package br.com.vallavel.socialplace.models.place;

import java.io.Serializable;
import java.util.List;

/**
 * A scheduling day: the text shown, the date sent back to the server and its time slots.
 */
public class DeliveryDate implements Serializable {

    private String day;
    private String day_server;
    private List<DeliveryTime> hour;

    public String getDay() {
        return day;
    }

    public String getDay_server() {
        return day_server;
    }

    public List<DeliveryTime> getHour() {
        return hour;
    }
}
