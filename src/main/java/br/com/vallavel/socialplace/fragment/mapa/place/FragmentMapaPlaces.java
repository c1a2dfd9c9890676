package br.com.vallavel.socialplace.fragment.mapa.place;

/**
 * The map of places is not part of this app build; only its first-zoom flag remains, which the
 * logout resets.
 */
public class FragmentMapaPlaces {

    /** The next map opening zooms to the user's position. */
    public static boolean isFirstZoom = true;
}
