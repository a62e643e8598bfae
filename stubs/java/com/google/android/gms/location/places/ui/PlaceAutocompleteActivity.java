/*
 * Builds its field and list in code and starts a new worker thread on every text change, including
 * the one setText makes for initial_query, since the watcher is added first. A lookup's places
 * replace the list only if the field still holds the text it asked about, so places and names stay
 * aligned by index for clicks. ZERO_RESULTS gives an empty list, while any status other than OK, a
 * non-200 answer or bad JSON ends the screen with RESULT_ERROR and the exception's text as status.
 * Each name is the first address component's long_name.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the places library's autocomplete screen: a text field, holding the
 * "initial_query" extra when there is one, over the places whose names hold the text typed, as
 * the geocoding API's forward lookup finds them within the filter's country. Choosing one
 * finishes with RESULT_OK and the place; back finishes with RESULT_CANCELED; a lookup that fails
 * (no connection, an error answer) finishes with PlaceAutocomplete.RESULT_ERROR and its status.
 */
public class PlaceAutocompleteActivity extends Activity {

    private final List<Place> places = new ArrayList<>();
    private ArrayAdapter<CharSequence> names;
    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query = new EditText(this);
        query.setSingleLine();
        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView suggestions = new ListView(this);
        suggestions.setAdapter(names);
        suggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Place place = places.get(position);
                setResult(RESULT_OK, new Intent()
                        .putExtra(PlaceAutocomplete.EXTRA_NAME, place.getName())
                        .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, place.getLatLng().latitude)
                        .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, place.getLatLng().longitude));
                finish();
            }
        });
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(query);
        screen.addView(suggestions);
        setContentView(screen);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                lookUp(text.toString());
            }
        });
        query.setText(getIntent().getStringExtra("initial_query"));
    }

    /** Asks for the places named like the text, on a worker thread; they show if the text is still the same. */
    private void lookUp(final String text) {
        final String country = getIntent().getStringExtra(PlaceAutocomplete.EXTRA_COUNTRY);
        new Thread() {
            @Override
            public void run() {
                final List<Place> found = new ArrayList<>();
                try {
                    URL url = new URL("https://maps.googleapis.com/maps/api/geocode/json?address="
                            + URLEncoder.encode(text, "UTF-8") + (country == null ? "" : "&components=country:" + country));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
                    }
                    JSONObject answer;
                    try (InputStream in = connection.getInputStream()) {
                        answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                    if (!answer.getString("status").matches("OK|ZERO_RESULTS")) {
                        throw new IOException(answer.getString("status"));
                    }
                    JSONArray results = answer.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                        found.add(new Place(result.getJSONArray("address_components").getJSONObject(0).getString("long_name"),
                                new LatLng(location.getDouble("lat"), location.getDouble("lng"))));
                    }
                } catch (final IOException | JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResult(PlaceAutocomplete.RESULT_ERROR,
                                    new Intent().putExtra(PlaceAutocomplete.EXTRA_STATUS, e.toString()));
                            finish();
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (text.equals(query.getText().toString())) {
                            places.clear();
                            places.addAll(found);
                            names.clear();
                            for (Place place : found) {
                                names.add(place.getName());
                            }
                        }
                    }
                });
            }
        }.start();
    }
}
