package br.com.vallavel.socialplace.models.user;

import java.io.Serializable;

/**
 * A city served by the app (pre-login cidade_list and the city search).
 */
public class CidadeLocal implements Serializable {

    private String _id;
    private String nome;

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
}
