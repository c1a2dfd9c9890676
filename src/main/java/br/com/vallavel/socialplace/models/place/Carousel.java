/*
 * Carries a carousel entry's id, tag and display name; only the tag can be read back here, while
 * the id and name have setters only.
 */
package br.com.vallavel.socialplace.models.place;

import java.io.Serializable;

/**
 * A featured category/tag of the place list carousel.
 */
public class Carousel implements Serializable {

    private String _id;
    private String tag;
    private String tag_name;

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }
}
