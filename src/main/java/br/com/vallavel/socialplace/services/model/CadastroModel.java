/*
 * Collects the account fields that callers fill in through setters before the object is sent. Only
 * password has a getter, so the other values are read only when the whole object is serialized.
 * Every field starts as null until its setter is called.
 */
package br.com.vallavel.socialplace.services.model;

import br.com.vallavel.socialplace.models.user.UserAddress;

import java.io.Serializable;
import java.util.List;

/**
 * The user data sent to create or edit an account; fields left null are not sent.
 */
public class CadastroModel implements Serializable {

    private String username;
    private String email;
    private String phone;
    private String password;
    private String cpf;
    private String photo;
    private String social_id;
    private String g_token;
    private String client_id;
    private List<UserAddress> address_list;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSocial_id(String social_id) {
        this.social_id = social_id;
    }

    public void setG_token(String g_token) {
        this.g_token = g_token;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so changes the caller makes to that list
     * later show up here.
     */
    public void setAddress_list(List<UserAddress> address_list) {
        this.address_list = address_list;
    }
}
