package br.com.vallavel.socialplace.models.user;

import java.io.Serializable;

/**
 * The phone validation state kept in User.phone_validation: the phone the PIN went to, the SMS
 * gateway's answer and whether the PIN was confirmed.
 */
public class SmsDataResponse implements Serializable {

    private String phone;
    private boolean validated;
    private InfobipReturn infobip_return;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isValidated() {
        return validated;
    }

    public void setValidated(boolean validated) {
        this.validated = validated;
    }

    public InfobipReturn getInfobip_return() {
        return infobip_return;
    }

    public void setInfobip_return(InfobipReturn infobip_return) {
        this.infobip_return = infobip_return;
    }
}
