package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * A city offered by the promotion search filter.
 */
public class CidadeFiltro implements Serializable {
}
