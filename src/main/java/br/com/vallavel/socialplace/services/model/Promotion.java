package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * A push promotion (readpushpromotion).
 */
public class Promotion implements Serializable {
}
