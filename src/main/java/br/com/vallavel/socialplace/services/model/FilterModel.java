/*
 * Holds the search criteria as boxed values that stay null until a setter runs, which is how an
 * unset value differs from 0. clone is its one piece of logic: the copy gets its own lists, so
 * adding a tag to a copy leaves the original's tags unchanged.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The place-list search sent to the server: position, sort (0 name, 1 distance, 2 delivery time,
 * 3 rating), delivery/local flags (0/1), tags, card brands and distance. Unset values are not sent.
 */
public class FilterModel implements Serializable, Cloneable {

    /**
     * lat and lng are Double, but their setters take double, so once set they cannot go back to
     * null.
     */
    private Double lat;
    private Double lng;
    private Integer sort;
    private Integer delivery;
    private Integer local;
    private Integer distance;
    private List<String> tags;
    private List<String> card_brands;

    /**
     * A copy with its own tag and brand lists.
     */
    @Override
    public FilterModel clone() {
        try {
            // super.clone copies fields shallowly; the boxed numbers are immutable and can be
            // shared, but the lists would be the same objects, hence the two list copies below.
            FilterModel copia = (FilterModel) super.clone();
            copia.tags = tags == null ? null : new ArrayList<>(tags);
            copia.card_brands = card_brands == null ? null : new ArrayList<>(card_brands);
            return copia;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch cannot run.
            throw new AssertionError(e);
        }
    }


    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Integer getDelivery() {
        return delivery;
    }

    public void setDelivery(Integer delivery) {
        this.delivery = delivery;
    }

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getCard_brands() {
        return card_brands;
    }

    public void setCard_brands(List<String> card_brands) {
        this.card_brands = card_brands;
    }
}
