package com.google.android.gms.location.places.ui;

import android.app.Activity;

/**
 * Stands in for the places library's autocomplete screen, where a person types and picks one of
 * the place server's suggestions. That server can't be had, so the screen is only where
 * PlaceAutocomplete's intent leads; the result it would give is built by
 * PlaceAutocomplete.resultIntent or errorIntent.
 */
public class PlaceAutocompleteActivity extends Activity {
}
