package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;
import java.util.List;

/**
 * The filter options offered by the server: card brands and kitchen tags.
 */
public class TagsModel implements Serializable {

    private List<String> card_brands;
    private List<String> search_tags;

    public List<String> getCard_brands() {
        return card_brands;
    }

    public List<String> getSearch_tags() {
        return search_tags;
    }
}
