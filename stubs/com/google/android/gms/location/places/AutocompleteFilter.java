// Stand-in for Google Play services' AutocompleteFilter: limits predictions to a country.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    public static final int TYPE_FILTER_GEOCODE = 1007;

    final String country;

    AutocompleteFilter(String country) {
        this.country = country;
    }

    public static final class Builder {
        private String country;

        // The shipped place list has no place types, so the type filter narrows nothing.
        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country);
        }
    }
}
