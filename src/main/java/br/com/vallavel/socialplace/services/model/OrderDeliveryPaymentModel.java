/*
 * Holds one payment request whose fields are set one by one. The five card fields that have
 * getters can also be read back and overwritten, which lets their values be replaced before safe
 * is set. cc_brand, the ids and the amounts have setters only.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * The card payment of a placed order: order id, payment kind and the card data (safe=1 when the
 * card fields are encrypted).
 */
public class OrderDeliveryPaymentModel implements Serializable {

    private String order_id;
    /**
     * pay_bill and payment_type default to 0 when not set.
     */
    private int pay_bill;
    private int payment_type;
    private double change;
    private String cc_number;
    private String cc_holder;
    private String cc_exp_month;
    private String cc_exp_year;
    private String cc_cvv;
    private String cc_brand;
    /**
     * Defaults to 0, meaning the card fields are not marked as encrypted.
     */
    private int safe;

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPay_bill(int pay_bill) {
        this.pay_bill = pay_bill;
    }

    public void setPayment_type(int payment_type) {
        this.payment_type = payment_type;
    }

    /**
     * Stored as given, with no check against any order total.
     */
    public void setChange(double change) {
        this.change = change;
    }

    public String getCc_number() {
        return cc_number;
    }

    public void setCc_number(String cc_number) {
        this.cc_number = cc_number;
    }

    public String getCc_holder() {
        return cc_holder;
    }

    public void setCc_holder(String cc_holder) {
        this.cc_holder = cc_holder;
    }

    public String getCc_exp_month() {
        return cc_exp_month;
    }

    public void setCc_exp_month(String cc_exp_month) {
        this.cc_exp_month = cc_exp_month;
    }

    public String getCc_exp_year() {
        return cc_exp_year;
    }

    public void setCc_exp_year(String cc_exp_year) {
        this.cc_exp_year = cc_exp_year;
    }

    public String getCc_cvv() {
        return cc_cvv;
    }

    public void setCc_cvv(String cc_cvv) {
        this.cc_cvv = cc_cvv;
    }

    public void setCc_brand(String cc_brand) {
        this.cc_brand = cc_brand;
    }

    public void setSafe(int safe) {
        this.safe = safe;
    }
}
