package br.com.vallavel.socialplace.models.place;

import java.io.Serializable;

/**
 * One line of the combo summary shown in the cart, e.g. "Refrigerante(2)".
 */
public class ComboList implements Serializable {

    private String title_header;

    public String getTitle_header() {
        return title_header;
    }

    public void setTitle_header(String title_header) {
        this.title_header = title_header;
    }
}
