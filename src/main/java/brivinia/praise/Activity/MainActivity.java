/*
 * Reads the coordinates and the forecast from the starting intent, then builds the forecast strip,
 * its cover and the navigation list. The five screen entries open activities, and the map and
 * bookmark ones pass the coordinates on. The theme and opacity entries flip a saved setting and
 * redraw their toggle image. These two entries find their own rows by list index, so the order of
 * the adds matters.
 */
package brivinia.praise.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivinia.praise.EditActivity;
import brivinia.praise.R;
import brivinia.praise.dto.NavigationItemData;
import brivinia.praise.util.CoverAdapter;
import brivinia.praise.util.ForecastAdapter;
import brivinia.praise.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Main page: the 48-hour AQHI strip under its cover, and the navigation list to the other screens
 * and the two settings.
 */
public class MainActivity extends AppCompatActivity {

    private double longitude;
    private double latitude;
    /**
     * Both the forecast strip and the cover use this height, so their rows line up.
     */
    private int stripHeight;
    private ForecastAdapter forecastAdapter;
    private RecyclerView coverList;
    private ArrayAdapter<NavigationItemData> navigationAdapter;
    private List<NavigationItemData> navigationItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
        // When the starting intent has no coordinates, these fixed defaults are used.
        longitude = intent.getDoubleExtra("LONGITUDE", 114.114538);
        latitude = intent.getDoubleExtra("LATITUDE", 22.371742);

        List<Integer> forecast = new ArrayList<>();
        try {
            // Only the integers under "BN" are used; if the JSON fails to parse, the values read
            // so far are kept and the strip shows only those.
            JSONArray values = new JSONObject(intent.getStringExtra("FORECAST_INFO")).getJSONArray("BN");
            for (int i = 0; i < values.length(); i++) {
                forecast.add(values.getInt(i));
            }
        } catch (JSONException e) {
            Log.e("main", "forecast " + e.toString());
        }

        // Any saved theme other than "dark" counts as light.
        boolean light = !Utils.getTheme(this).equals("dark");
        // 110 dp at the screen density; at density 3 this is 330 px.
        stripHeight = (int) Utils.convertDpToPixels(110);
        RecyclerView forecastList = (RecyclerView) findViewById(R.id.forecast_list);
        forecastList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        forecastAdapter = new ForecastAdapter(this, forecast, stripHeight, light);
        forecastList.setAdapter(forecastAdapter);
        coverList = (RecyclerView) findViewById(R.id.cover_list);
        coverList.setLayoutManager(new LinearLayoutManager(this));
        coverList.setAdapter(new CoverAdapter(this, stripHeight, light));

        navigationItems.add(new NavigationItemData(R.string.nav_map, null, open(AirDetailActivity.class, true)));
        navigationItems.add(new NavigationItemData(R.string.nav_bookmark, null, open(BookMarkActivity.class, true)));
        navigationItems.add(new NavigationItemData(R.string.nav_health_info, null, open(HealthInfoActivity.class, false)));
        navigationItems.add(new NavigationItemData(R.string.nav_animation, null, open(VideoActivity.class, false)));
        navigationItems.add(new NavigationItemData(R.string.nav_records, null, open(EditActivity.class, false)));
        // The toggle is on while the dark theme is in use.
        navigationItems.add(new NavigationItemData(R.string.nav_theme, toggleImage(!light), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the new state, the opposite of the saved theme. From "light": dark is
                // true, "dark" is saved, and both adapters get light = false.
                boolean dark = !Utils.getTheme(MainActivity.this).equals("dark");
                Utils.setTheme(MainActivity.this, dark ? "dark" : "light");
                forecastAdapter.updateStyle(!dark);
                forecastAdapter.notifyDataSetChanged();
                // A CoverAdapter takes its style only when it is built, so a new one replaces the
                // old.
                coverList.setAdapter(new CoverAdapter(MainActivity.this, stripHeight, !dark));
                // Index 5 is the theme entry, the sixth one added; adding or moving an entry above
                // it breaks this.
                navigationItems.get(5).imgId = toggleImage(dark);
                navigationAdapter.notifyDataSetChanged();
            }
        }));
        // The toggle shows the saved opacity setting, which is on until it is turned off.
        navigationItems.add(new NavigationItemData(R.string.nav_opacity, toggleImage(Utils.getOpacity(this)), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the saved value; the toggle image then follows it, from index 6.
                boolean shown = !Utils.getOpacity(MainActivity.this);
                Utils.setOpacity(MainActivity.this, shown);
                navigationItems.get(6).imgId = toggleImage(shown);
                navigationAdapter.notifyDataSetChanged();
            }
        }));

        // The toggle listeners read this field only when clicked, which is after it has been set.
        navigationAdapter = new ArrayAdapter<NavigationItemData>(this, R.layout.navigation_item, navigationItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list passes one in.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.navigation_item, parent, false);
                NavigationItemData item = getItem(position);
                ((TextView) row.findViewById(R.id.navigation_text)).setText(item.textId);
                ImageView image = (ImageView) row.findViewById(R.id.navigation_image);
                // The five screen entries have no image, so their image view is removed from the
                // layout.
                if (item.imgId != null) {
                    image.setImageResource(item.imgId);
                    image.setVisibility(View.VISIBLE);
                } else {
                    image.setVisibility(View.GONE);
                }
                // Set on every bind, since a recycled row may still hold another entry's listener.
                row.setOnClickListener(item.onClickListener);
                return row;
            }
        };
        ((ListView) findViewById(R.id.navigation_list)).setAdapter(navigationAdapter);
    }

    private static int toggleImage(boolean on) {
        return on ? R.drawable.toggle_on : R.drawable.toggle_off;
    }

    /**
     * Opens the given screen, with the page's coordinates when it shows a place.
     */
    private View.OnClickListener open(final Class<?> screen, final boolean withPosition) {
        // The coordinates are read when the entry is clicked, not when the listener is made.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, screen);
                if (withPosition) {
                    // These are the same extra keys that this activity reads in onCreate.
                    intent.putExtra("LONGITUDE", longitude);
                    intent.putExtra("LATITUDE", latitude);
                }
                startActivity(intent);
            }
        };
    }
}
