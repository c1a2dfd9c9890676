package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * Another user as seen in lists (people at a place, favourite users).
 */
public class UserModel implements Serializable {

    private boolean profile_enabled;

    public boolean isProfile_enabled() {
        return profile_enabled;
    }
}
