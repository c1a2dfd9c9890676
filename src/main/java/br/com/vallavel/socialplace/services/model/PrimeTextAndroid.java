/*
 * Holds seven place texts as read-only strings with no defaults, so each getter returns null
 * unless the field was filled in. The "#" marker is not handled here; callers must compare against
 * it themselves.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * A place's own texts for the order-type popups and the scheduling screen; "#" means "use the
 * app's default text".
 */
public class PrimeTextAndroid implements Serializable {

    /**
     * Three popup texts and, below them, four scheduling texts, each returned unchanged.
     */
    private String popup_delivery_1;
    private String popup_delivery_2;
    private String popup_delivery_3;
    private String agenda_delivery_1;
    private String agenda_delivery_2;
    private String agenda_delivery_3;
    private String agenda_delivery_4;

    public String getPopup_delivery_1() {
        return popup_delivery_1;
    }

    public String getPopup_delivery_2() {
        return popup_delivery_2;
    }

    public String getPopup_delivery_3() {
        return popup_delivery_3;
    }

    public String getAgenda_delivery_1() {
        return agenda_delivery_1;
    }

    public String getAgenda_delivery_2() {
        return agenda_delivery_2;
    }

    public String getAgenda_delivery_3() {
        return agenda_delivery_3;
    }

    public String getAgenda_delivery_4() {
        return agenda_delivery_4;
    }
}
