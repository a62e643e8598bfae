package com.google.android.gms.location.places;

/**
 * Stands in for the places library's AutocompleteFilter: the country the suggestions are kept to.
 */
public class AutocompleteFilter {

    private final String country;

    AutocompleteFilter(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public static class Builder {

        private String country;

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country);
        }
    }
}
