package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * An extra that can be added to a product; check marks it as chosen.
 */
public class AdditionalModel implements Serializable {

    private String _id;
    private String productname;
    private boolean check;

    public String get_id() {
        return _id;
    }

    public String getProductname() {
        return productname;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
