package br.com.vallavel.socialplace.models.chat;

import br.com.vallavel.socialplace.services.model.UserModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A chat between the user and another user (createchat / getchatlist).
 */
public class Chat implements Serializable {

    private String _id;
    private List<UserModel> users = new ArrayList<>();

    public String get_id() {
        return _id;
    }

    /** Both people of the chat. */
    public List<UserModel> getUsers() {
        return users;
    }
}
