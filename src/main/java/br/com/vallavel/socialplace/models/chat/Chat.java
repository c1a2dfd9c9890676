package br.com.vallavel.socialplace.models.chat;

import java.io.Serializable;

/**
 * A chat between the user and another user (createchat / getchatlist).
 */
public class Chat implements Serializable {
}
