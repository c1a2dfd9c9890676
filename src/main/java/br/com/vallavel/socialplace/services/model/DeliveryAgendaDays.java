package br.com.vallavel.socialplace.services.model;

import br.com.vallavel.socialplace.models.place.DeliveryDate;

import java.io.Serializable;
import java.util.List;

/**
 * A place's scheduling calendar: the days for scheduled delivery and the pickup locations.
 */
public class DeliveryAgendaDays implements Serializable {

    private List<DeliveryDate> delivery;
    private List<PickUpLocation> pickup;

    public List<DeliveryDate> getDelivery() {
        return delivery;
    }

    public List<PickUpLocation> getPickup() {
        return pickup;
    }
}
