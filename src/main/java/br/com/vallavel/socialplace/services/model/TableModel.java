package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A table at a place (readtable) with the users seated at it.
 */
public class TableModel implements Serializable {

    private List<UserModel> users = new ArrayList<>();

    public List<UserModel> getUsers() {
        return users;
    }
}
