package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * Another user as seen in lists (people at a place, favourite users).
 */
public class UserModel implements Serializable {

    private String _id;
    private boolean profile_enabled;

    public String get_id() {
        return _id;
    }

    public boolean isProfile_enabled() {
        return profile_enabled;
    }
}
