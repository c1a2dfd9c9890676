package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * A district offered by the promotion search filter.
 */
public class BairroFiltro implements Serializable {

    private String nome;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
