package br.com.vallavel.socialplace.utils;

/**
 * An app error reported to Crashlytics with a text saying where it happened.
 */
public class SocialPlaceException extends Exception {
    public SocialPlaceException(String message) {
        super(message);
    }
}
