package br.com.vallavel.socialplace.models.user;

import java.io.Serializable;

/**
 * The payment gateway's card token reply; only its id is used.
 */
public class CardToken implements Serializable {

    private String id;

    public String getId() {
        return id;
    }
}
