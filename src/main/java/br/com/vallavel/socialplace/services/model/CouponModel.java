/*
 * Holds one coupon as plain fields behind accessors; the only logic is that a null value is stored
 * as zero. cupom_id and urlCompartilhamento have setters but no getters in this class.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * A discount coupon applied to the cart: code, value, total after discount, share link and end date.
 */
public class CouponModel implements Serializable {

    private String cupom_id;
    private String code;
    private double valor;
    /**
     * Kept exactly as given: nothing here derives it from valor, so whoever sets it must do that
     * arithmetic.
     */
    private double totalComDesconto;
    private String urlCompartilhamento;
    private String dataFim;

    public void setCupom_id(String cupom_id) {
        this.cupom_id = cupom_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getValor() {
        return valor;
    }

    /**
     * A null value counts as no discount.
     */
    public void setValor(Double valor) {
        // Unboxing a null Double into the primitive field would throw, so setValor(null) stores 0
        // and getValor() then returns 0.0.
        this.valor = valor == null ? 0 : valor;
    }

    public double getTotalComDesconto() {
        return totalComDesconto;
    }

    public void setTotalComDesconto(double totalComDesconto) {
        this.totalComDesconto = totalComDesconto;
    }

    public void setUrlCompartilhamento(String urlCompartilhamento) {
        this.urlCompartilhamento = urlCompartilhamento;
    }

    public String getDataFim() {
        return dataFim;
    }

    public void setDataFim(String dataFim) {
        this.dataFim = dataFim;
    }
}
