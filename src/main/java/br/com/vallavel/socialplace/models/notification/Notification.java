/*
 * Read-only value holding a notification's title and message; nothing in the class sets them, only
 * the getters read them.
 */
package br.com.vallavel.socialplace.models.notification;

import java.io.Serializable;

/**
 * One entry of the notification list (data.notifications).
 */
public class Notification implements Serializable {

    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
