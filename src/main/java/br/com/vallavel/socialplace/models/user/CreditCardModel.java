/*
 * Serializable holder of card details (brand, expiry date, holder name and number), all kept as
 * plain strings with no formatting or validation.
 */
package br.com.vallavel.socialplace.models.user;

import java.io.Serializable;

/**
 * The last card used for payment, kept on the device to fill the payment form.
 */
public class CreditCardModel implements Serializable {

    /**
     * The brand can only be set here, because no getter exposes it.
     */
    private String bandeira;
    private String dataVencimento;
    private String nomeTitular;
    /**
     * Kept as text, so separators and leading zeros stay exactly as entered.
     */
    private String numeroCartao;

    public void setBandeira(String bandeira) {
        this.bandeira = bandeira;
    }

    public String getDataVencimento() {
        return dataVencimento;
    }

    public void setDataVencimento(String dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    public String getNomeTitular() {
        return nomeTitular;
    }

    public void setNomeTitular(String nomeTitular) {
        this.nomeTitular = nomeTitular;
    }

    public String getNumeroCartao() {
        return numeroCartao;
    }

    public void setNumeroCartao(String numeroCartao) {
        this.numeroCartao = numeroCartao;
    }
}
