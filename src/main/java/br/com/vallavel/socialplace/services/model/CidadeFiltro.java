package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * A city offered by the promotion search filter.
 */
public class CidadeFiltro implements Serializable {

    private String _id;
    private String nome;

    public String get_id() {
        return _id;
    }

    public String getNome() {
        return nome;
    }
}
