package br.com.vallavel.socialplace.services.model;

import br.com.vallavel.socialplace.models.place.DeliveryDate;

import java.io.Serializable;
import java.util.List;

/**
 * A place where a scheduled order can be picked up, with its days and time slots.
 */
public class PickUpLocation implements Serializable {

    private String place;
    private List<DeliveryDate> days;

    public String getPlace() {
        return place;
    }

    public List<DeliveryDate> getDays() {
        return days;
    }
}
