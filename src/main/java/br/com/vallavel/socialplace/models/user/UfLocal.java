/*
 * Serializable record of a state: server id, full name and sigla. All are exposed through plain
 * getters and setters without validation, so neither the length nor the case of the sigla is
 * enforced.
 */
package br.com.vallavel.socialplace.models.user;

import java.io.Serializable;

/**
 * A state (UF) served by the app: id, name and two-letter sigla.
 */
public class UfLocal implements Serializable {

    private String _id;
    private String nome;
    private String sigla;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSigla() {
        return sigla;
    }

    public void setSigla(String sigla) {
        this.sigla = sigla;
    }
}
