package br.com.vallavel.socialplace.models;

import java.io.Serializable;

/**
 * One page of the tutorial: the drawable shown full screen.
 */
public class PaginaTutorial implements Serializable {

    private int imgResource;

    public PaginaTutorial(int imgResource) {
        this.imgResource = imgResource;
    }

    public int getImgResource() {
        return imgResource;
    }
}
