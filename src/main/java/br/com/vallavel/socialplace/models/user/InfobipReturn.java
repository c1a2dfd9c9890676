package br.com.vallavel.socialplace.models.user;

import java.io.Serializable;

/**
 * The SMS gateway's answer to a PIN send; smsStatus is "MESSAGE_SENT" when the SMS went out.
 */
public class InfobipReturn implements Serializable {

    private String smsStatus;

    public String getSmsStatus() {
        return smsStatus;
    }
}
