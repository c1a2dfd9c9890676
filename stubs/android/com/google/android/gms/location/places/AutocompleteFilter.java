/*
 * Stand-in for the old Places API's AutocompleteFilter (Google switched that API off).
 * The stand-in autocomplete hands back the place set for it whatever the filter, so the settings are not kept.
 */
package com.google.android.gms.location.places;

public class AutocompleteFilter {
    public static final int TYPE_FILTER_ADDRESS = 2;

    public static final class Builder {
        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public Builder setCountry(String country) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
