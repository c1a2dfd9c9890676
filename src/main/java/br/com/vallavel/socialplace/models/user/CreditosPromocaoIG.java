package br.com.vallavel.socialplace.models.user;

import java.io.Serializable;

/**
 * The user's referral ("indique e ganhe") credit: the credit amount and the coupon that spends it.
 */
public class CreditosPromocaoIG implements Serializable {

    private String credits;
    private String cupom;

    public String getCredits() {
        return credits;
    }

    public String getCupom() {
        return cupom;
    }
}
