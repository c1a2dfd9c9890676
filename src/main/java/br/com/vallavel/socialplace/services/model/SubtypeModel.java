package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * A subtype of a menu category, used as a filter in the product list; id "0" means "all".
 */
public class SubtypeModel implements Serializable {

    private String subtype_id;
    private String name;

    public SubtypeModel(String subtype_id, String name) {
        this.subtype_id = subtype_id;
        this.name = name;
    }

    public String getSubtype_id() {
        return subtype_id;
    }

    public String getName() {
        return name;
    }
}
