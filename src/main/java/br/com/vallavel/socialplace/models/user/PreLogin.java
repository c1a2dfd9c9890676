/*
 * Serializable holder of lists of districts, cities and states, one PlaceModel, a support link and
 * two image strings, with plain getters and setters.
 */
package br.com.vallavel.socialplace.models.user;

import br.com.vallavel.socialplace.services.model.PlaceModel;

import java.io.Serializable;
import java.util.List;

public class PreLogin implements Serializable {

    /**
     * Fields are package-private, so classes in this package can read or replace them without the
     * setters; none has a default, so each getter returns null until set.
     */
    List<String> district_list;
    List<CidadeLocal> cidade_list;
    List<UfLocal> uf_list;
    /**
     * Serializing an instance needs CidadeLocal, UfLocal and PlaceModel to be serializable as
     * well, since Java serialization walks into every field and list element.
     */
    PlaceModel restaurant_data;

    String support_link;
    String tag_photo_mobile;
    String webapp_banner_image_mobile;

    public String getSupport_link() {
        return support_link;
    }

    public void setSupport_link(String support_link) {
        this.support_link = support_link;
    }

    public PlaceModel getRestaurant_data() {
        return restaurant_data;
    }

    public void setRestaurant_data(PlaceModel restaurant_data) {
        this.restaurant_data = restaurant_data;
    }

    public List<String> getDistrict_list() {
        return district_list;
    }

    public void setDistrict_list(List<String> district_list) {
        this.district_list = district_list;
    }

    public List<CidadeLocal> getCidade_list() {
        return cidade_list;
    }

    public void setCidade_list(List<CidadeLocal> cidade_list) {
        this.cidade_list = cidade_list;
    }

    public List<UfLocal> getUf_list() {
        return uf_list;
    }

    public void setUf_list(List<UfLocal> uf_list) {
        this.uf_list = uf_list;
    }

    public String getTag_photo_mobile() {
        return tag_photo_mobile;
    }

    public String getWebapp_banner_image_mobile() {
        return webapp_banner_image_mobile;
    }

    public void setTag_photo_mobile(String tag_photo_mobile) {
        this.tag_photo_mobile = tag_photo_mobile;
    }

    public void setWebapp_banner_image_mobile(String webapp_banner_image_mobile) {
        this.webapp_banner_image_mobile = webapp_banner_image_mobile;
    }
}
