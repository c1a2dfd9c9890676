/*
 * Holds one menu category as read-only fields; categoria_id is the only value with a setter.
 * subtype has no default, so it is null unless filled in and must be checked before iterating.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;
import java.util.List;

/**
 * One category of a place's menu: its id, name, product type, image and subtypes (filters).
 */
public class MenuModel implements Serializable {

    private String categoria_id;
    private String categoria;
    private String categoria_photo;
    private String type;
    private List<SubtypeModel> subtype;

    public String getCategoria_id() {
        return categoria_id;
    }

    public void setCategoria_id(String categoria_id) {
        this.categoria_id = categoria_id;
    }

    public String getCategoria() {
        return categoria;
    }

    public String getCategoria_photo() {
        return categoria_photo;
    }

    public String getType() {
        return type;
    }

    public List<SubtypeModel> getSubtype() {
        return subtype;
    }
}
