/*
 * Robolectric tests that drive the map screen through AppFlow and compare what it shows with
 * answers fetched by the same helpers. server, street, tile and get call the AQHI server, the
 * geocoding service and the contour images directly, keyed on the current hour in GMT+8. The
 * screen loads its data asynchronously, so the checks poll through AppFlow.waitUntil or idle the
 * main looper. assertSelected checks the marker and its info window, and assertDetailOverlay and
 * awaitOverlay check the single ground overlay pixel by pixel. The tests cover selection, the
 * detail sheet, the pollutant buttons, the forecast hour, search history, bookmarks, connection
 * errors and the grid edges.
 */
package brivinia.praise;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

import brivinia.praise.Activity.AirDetailActivity;
import brivinia.praise.Activity.BookMarkActivity;
import brivinia.praise.Activity.MainActivity;
import brivinia.praise.Activity.SelectedForecastActivity;
import brivinia.praise.util.Bookmark;
import brivinia.praise.util.Utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map screen as the app opens it: the chosen place and its details, the pollution overlay, the
 * forecast hour, the search and the buttons, checked against what the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * The point the app starts at and the map opens on. HOME is saved as a bookmark named "Home"
     * by the bookmark tests.
     */
    private static final LatLng START = new LatLng(22.3, 114.17);
    private static final LatLng HOME = new LatLng(22.2819843, 114.1581234);
    /** The contour grid: south, west, north, east, and one cell's height and width. */
    private static final double S = 22.14010238647461, W = 113.82381439208984, N = 22.575035095214844, E = 114.4244384765625;
    /**
     * The grid has 8 by 8 cells. H is about 0.0543667 degrees of latitude and CW about 0.0750780
     * degrees of longitude.
     */
    private static final double H = (N - S) / 8, CW = (E - W) / 8;
    /**
     * The history file that the search writes its last four queries to, read and seeded through
     * Utils.
     */
    private static final String HISTORY = "search_history_file";
    /**
     * Both arrays are indexed by band(), from 0 to 4, so COLOURS[i] and LABELS[i] describe the
     * same AQHI band.
     */
    private static final int[] COLOURS = {R.color.labelGreen, R.color.labelOrange, R.color.labelRed, R.color.labelBrown, R.color.labelBlack};
    private static final int[] LABELS = {R.string.low, R.string.mid, R.string.high, R.string.veryhigh, R.string.serious};

    @Test
    public void openingSelectsThePointAndACameraMoveSelectsTheNewCentre() throws Exception {
        MainActivity main = AppFlow.startApp(START.latitude, START.longitude);
        AppFlow.clickNavigation(main, R.string.nav_map);
        ActivityController<AirDetailActivity> screen = AppFlow.openController(main, AirDetailActivity.class);
        AirDetailActivity map = screen.get();
        GoogleMap m = map(map);
        assertSelected(map, m, START, 0);
        // The worker thread count is taken before the camera move, so the move's own requests are
        // what get compared.
        long threads = AppFlow.requestThreads();
        LatLng moved = new LatLng(22.38, 114.19);
        m.moveCamera(CameraUpdateFactory.newLatLngZoom(moved, 16));
        assertSelected(map, m, moved, 0);
        assertEquals(1, m.getMarkers().size());

        // The move's requests start no more worker threads; closed, the map's clock stops.
        assertEquals(threads, AppFlow.requestThreads());
        screen.pause().stop().destroy();
        // The private handler and runnable are read by reflection to check that no update tick
        // stays queued after destroy.
        Field clock = AirDetailActivity.class.getDeclaredField("Up_Time");
        Field tick = AirDetailActivity.class.getDeclaredField("update_time");
        clock.setAccessible(true);
        tick.setAccessible(true);
        assertFalse(((Handler) clock.get(map)).hasCallbacks((Runnable) tick.get(map)));
    }

    @Test
    public void infoWindowOpensTheDetailSheetOfABookmark() throws Exception {
        // The bookmark is saved before the app starts, so the bookmark list shows it as its first
        // row.
        Utils.saveBookmark(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(new Bookmark(HOME.longitude, HOME.latitude, "Home"))));
        MainActivity main = AppFlow.startApp(START.latitude, START.longitude);
        AppFlow.clickNavigation(main, R.string.nav_bookmark);
        // Choosing the bookmark starts the map through the application context, so
        // openFromApplication builds it from there.
        chooseFirstBookmark(AppFlow.open(main, BookMarkActivity.class));
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        ProxySelector direct = ProxySelector.getDefault();
        // This selector records every URI the connections look up and passes each one to the
        // previous selector, so connections behave as before.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri.toString());
                return direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        AirDetailActivity map = openFromApplication(AirDetailActivity.class);
        GoogleMap m = map(map);
        try {
            AppFlow.waitUntil(() -> m.getInfoWindow() != null);
        } finally {
            // The default selector is restored even if the wait fails, so later tests are not
            // recorded.
            ProxySelector.setDefault(direct);
        }
        // The app asked for the street and the AQHI of the bookmark, and of no other point.
        List<String> points = asked.stream().filter(u -> u.contains("/AQHI/") || u.contains("geocode")).collect(Collectors.toList());
        assertEquals(points.toString(), 2, points.size());
        assertTrue(points.stream().allMatch(u -> u.contains(String.valueOf(HOME.latitude))));
        assertSelected(map, m, HOME, 0);

        View sheet = openSheet(m);
        JSONObject info = server("InformationForSelectedLocation", HOME, 0);
        int aqhi = info.getInt("BN");
        assertEquals(time("EEE, dd MMM yyyy HH:00", 0).toUpperCase(), text(sheet, R.id.local_time));
        assertEquals("Home", text(sheet, R.id.select_location));
        // The sheet shows values above 10 as "10+".
        assertEquals(aqhi > 10 ? "10+" : String.valueOf(aqhi), text(sheet, R.id.aqhi));
        assertEquals(map.getString(LABELS[band(aqhi)]), text(sheet, R.id.label));
        assertEquals(map.getColor(COLOURS[band(aqhi)]), colour(sheet, R.id.aqhi));
        assertEquals(map.getString(R.string.health_risk_indicator) + " " + info.getString("ER") + "%", text(sheet, R.id.risk));
        String[] keys = {"NO2", "O3", "PM25", "PM10", "SO2"};
        int[] values = {R.id.NO2_v, R.id.O3_v, R.id.PM25_v, R.id.PM25_10_v, R.id.SO2_v};
        int[] shares = {R.id.NO2, R.id.O3, R.id.PM25, R.id.PM25_10, R.id.SO2};
        double sum = 0;
        for (String key : keys) {
            sum += info.getJSONObject("percentage").getDouble(key);
        }
        for (int i = 0; i < keys.length; i++) {
            // The PM10 row shows PM10 minus PM2.5 as an integer. For example, PM10 of 40 and PM25
            // of 25 show "15". Any value below 0.5 shows "<0.5".
            double value = keys[i].equals("PM10") ? info.getInt("PM10") - info.getInt("PM25") : info.getDouble(keys[i]);
            String shown = keys[i].equals("PM10") ? String.valueOf((int) value) : info.getString(keys[i]);
            assertEquals(keys[i], value < 0.5 ? "<0.5" : shown, text(sheet, values[i]));
            // Each share is the pollutant's percentage over the sum of all five, times ER. For
            // example, 20 out of 80 with ER 4.0 gives "1.00%".
            double share = info.getJSONObject("percentage").getDouble(keys[i]) / sum * info.getDouble("ER");
            assertEquals(keys[i], String.format("%.2f%%", share), text(sheet, shares[i]));
        }
        // The filled bookmark icon shows because the point is already saved.
        assertEquals(R.drawable.bookmark, shadowOf(sheet.findViewById(R.id.modify_bookmark).getBackground()).getCreatedFromResId());
    }

    @Test
    public void sheetOpensTheForecastAndAddsTheBookmark() throws Exception {
        AirDetailActivity map = openMap();
        GoogleMap m = map(map);
        assertSelected(map, m, START, 0);
        // The point has nine decimals, and the saved bookmark keeps seven: 22.301234567 is saved
        // as 22.3012346.
        LatLng point = new LatLng(22.301234567, 114.171234567);
        m.clickMap(point);
        assertSelected(map, m, point, 0);
        View sheet = openSheet(m);
        assertEquals(street(point), text(sheet, R.id.select_location));

        sheet.findViewById(R.id.forecast_swicth).performClick();
        AppFlow.waitUntil(() -> shadowOf(map).peekNextStartedActivity() != null);
        Intent forecast = next(map, SelectedForecastActivity.class);
        // The forecast extra must equal the raw forecast response for the point at the current
        // hour.
        assertEquals(get("http://api.example:5075/forecastInformation/" + point.latitude + "/" + point.longitude + "/" + time("yyyyMMddHH", 0)),
                forecast.getStringExtra("FORECAST_INFO"));
        assertEquals(street(point), forecast.getStringExtra("STREET_NAME"));
        assertEquals(time("EEE, dd MMM yyyy HH:00", 0), forecast.getStringExtra("TIME"));
        assertEquals(0, forecast.getIntExtra("START_TIME", -1));

        View icon = sheet.findViewById(R.id.modify_bookmark);
        // The outline icon shows while the point is unsaved. One click saves it and swaps in the
        // filled icon.
        assertEquals(R.drawable.bookmark_w, shadowOf(icon.getBackground()).getCreatedFromResId());
        icon.performClick();
        ArrayList<Bookmark> saved = Utils.getBookmark(map);
        assertEquals(1, saved.size());
        assertEquals(22.3012346, saved.get(0).getLatitude(), 0);
        assertEquals(114.1712346, saved.get(0).getLongitude(), 0);
        assertEquals(street(point), saved.get(0).getStreetName());
        assertEquals(R.drawable.bookmark, shadowOf(icon.getBackground()).getCreatedFromResId());
        // A click on a saved point opens the bookmark list instead of saving again, so the count
        // stays at 1.
        icon.performClick();
        next(map, BookMarkActivity.class);
        assertEquals(1, Utils.getBookmark(map).size());

        sheet.findViewById(R.id.dismiss).performClick();
        AppFlow.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void overlayButtonsChooseThePollutantAndEachZoomLevelLaysOneImage() throws Exception {
        AirDetailActivity map = openMap();
        GoogleMap m = map(map);
        assertSelected(map, m, START, 0);
        int[] ids = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6};
        View[] buttons = new View[6];
        for (int i = 0; i < 6; i++) {
            buttons[i] = map.findViewById(ids[i]);
        }
        // The first click on the first button clears the overlay, and the second lays the AQHIER
        // overlay again.
        buttons[0].performClick();
        assertTrue(m.getGroundOverlays().isEmpty());
        buttons[0].performClick();
        assertDetailOverlay(m, "AQHIER", START, 0);

        // The hide switch shows the other buttons. Choosing the second button hides it, changes
        // every button's background to the listed order, and switches the colour bar and overlay
        // to AQHIBN.
        map.findViewById(R.id.hide_switch).performClick();
        assertEquals(View.VISIBLE, buttons[1].getVisibility());
        buttons[1].performClick();
        assertEquals(View.GONE, buttons[1].getVisibility());
        int[] order = {R.drawable.aqhi_b, R.drawable.ar_wxhdpi, R.drawable.no2_w, R.drawable.o3_w, R.drawable.pm_wxhdpi, R.drawable.so2_w};
        for (int i = 0; i < 6; i++) {
            assertEquals(map.getResources().getDrawable(order[i]).getConstantState(), buttons[i].getBackground().getConstantState());
        }
        assertEquals(map.getResources().getDrawable(R.drawable.aqhi_color_bar).getConstantState(),
                ((ImageView) map.findViewById(R.id.color_bar_image)).getDrawable().getConstantState());
        assertDetailOverlay(m, "AQHIBN", START, 0);

        // At zoom 12 the overlay spans the whole grid, with the four mid-level images at its
        // corners.
        m.moveCamera(CameraUpdateFactory.newLatLngZoom(START, 12));
        awaitOverlay(m, new double[]{S, W, N, E}, tile("AQHIBN", 0, "mid_level1.jpg"), tile("AQHIBN", 0, "mid_level2.jpg"),
                tile("AQHIBN", 0, "mid_level3.jpg"), tile("AQHIBN", 0, "mid_level4.jpg"));
        m.moveCamera(CameraUpdateFactory.newLatLngZoom(START, 10));
        int half = tile("AQHIBN", 0, "hongkongall").getWidth() / 2;
        // At zoom 10 the bounds are the same as at zoom 12, so the wait also needs the image to be
        // half the width of the whole-area image.
        AppFlow.waitUntil(() -> m.getGroundOverlays().size() == 1 && m.getGroundOverlays().get(0).getImage().getBitmap().getWidth() == half);
        GroundOverlay whole = m.getGroundOverlays().get(0);
        assertTrue(near(whole.getBounds(), new double[]{S, W, N, E}));

        ((SeekBar) map.findViewById(R.id.transparency)).setProgress(30);
        assertEquals(0.7f, whole.getTransparency(), 1e-6);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void forecastStripChoosesTheHourOfTheOverlayAndTheSelection() throws Exception {
        AirDetailActivity map = openMap();
        GoogleMap m = map(map);
        assertSelected(map, m, START, 0);
        // The strip settles on the current hour a second after its first positioning.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView strip = map.findViewById(R.id.map_forecast_view);
        // Each strip item is 16 dp wide, so scrolling five widths moves the chosen hour five hours
        // on. The label, the selection and the overlay must all follow that hour.
        strip.scrollBy(5 * (int) Utils.convertDpToPixels(16), 0);
        assertEquals(time("dd MMM HH:00", 5).toUpperCase(), ((TextView) map.findViewById(R.id.time)).getText().toString());
        assertSelected(map, m, START, 5);
        assertDetailOverlay(m, "AQHIER", START, 5);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onAPhoneTheFirstOverlayAndTheHourShownAreTheCurrentHour() throws Exception {
        AirDetailActivity map = openMap();
        GoogleMap m = map(map);
        TextView label = map.findViewById(R.id.time);
        String hour = time("dd MMM HH:00", 0).toUpperCase();
        // The strip's positioning, its snap and the second after it, until the first overlay is laid;
        // nothing lays another.
        for (int i = 0; i < 40 || m.getGroundOverlays().isEmpty(); i++) {
            assertEquals(hour, label.getText().toString());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertDetailOverlay(m, "AQHIER", START, 0);
    }

    @Test
    public void searchSelectsATypedPlaceKeepsTheLastFourAndSearchesAgainFromTheHistory() throws Exception {
        // Four seeded entries mean a new search must drop the oldest one, "a", and append the new
        // name at the end.
        Utils.saveListToFile(RuntimeEnvironment.getApplication(), HISTORY, new ArrayList<>(Arrays.asList("a", "b", "c", "d")));
        AirDetailActivity map = openMap();
        GoogleMap m = map(map);
        assertSelected(map, m, START, 0);
        SearchView search = map.findViewById(R.id.search_bar);
        PlaceAutocompleteActivity screen = search(map, search);
        field(screen).setText("arbour r");
        ListView found = suggestions(screen);
        String name = found.getAdapter().getItem(0).toString();
        assertTrue(name, name.toLowerCase().contains("arbour r"));
        found.performItemClick(null, 0, 0);
        LatLng place = returnResult(map, screen, Activity.RESULT_OK).getLatLng();
        assertEquals(name, street(place));
        assertSelected(map, m, place, 0);
        assertEquals(Arrays.asList("b", "c", "d", name), Utils.getListFromFile(map, HISTORY));
        ListView history = map.findViewById(R.id.history_list);
        assertEquals(name, history.getAdapter().getItem(3));

        // A history row searches again with its text, which finds the same place first.
        history.performItemClick(history.getAdapter().getView(3, null, history), 3, 3);
        Intent again = shadowOf(map).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(PlaceAutocompleteActivity.class, again).setup().get();
        assertEquals(name, field(screen).getText().toString());
        assertEquals(name, suggestions(screen).getAdapter().getItem(0).toString());
        screen.onBackPressed();
        // A cancelled search leaves the selection where it was and takes focus off the search bar.
        returnResult(map, screen, Activity.RESULT_CANCELED);
        assertFalse(search.hasFocus());
        assertSelected(map, m, place, 0);

        screen = search(map, search);
        // The lambda needs an effectively final variable, and screen is reassigned, so a final
        // copy is passed in.
        PlaceAutocompleteActivity failing = screen;
        withoutConnection(() -> {
            field(failing).setText("Tram");
            AppFlow.waitUntil(failing::isFinishing);
        });
        // With no connection, the place search finishes by itself with the error code.
        returnResult(map, screen, PlaceAutocomplete.RESULT_ERROR);
        assertFalse(search.hasFocus());
    }

    @Test
    public void findBookmarkListMarkerTapsAndABookmarkChosenWhileOpen() throws Exception {
        Utils.saveBookmark(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(new Bookmark(HOME.longitude, HOME.latitude, "Home"))));
        AirDetailActivity map = openMap();
        GoogleMap m = map(map);
        assertSelected(map, m, START, 0);
        LatLng fix = new LatLng(22.33, 114.2);
        // The location fix is given first, so the find button selects that point.
        AppFlow.giveFix(fix.latitude, fix.longitude);
        map.findViewById(R.id.find).performClick();
        assertSelected(map, m, fix, 0);

        Marker marker = m.getMarkers().get(0);
        // Tapping the marker hides it and closes its info window.
        m.clickMarker(marker);
        assertFalse(marker.isVisible());
        assertNull(m.getInfoWindow());
        // A hidden marker takes no tap: the next tap at its place reaches the map.
        LatLng again = new LatLng(fix.latitude + 0.00001, fix.longitude);
        m.clickMap(again);
        assertSelected(map, m, again, 0);

        openSheet(m);
        map.findViewById(R.id.bookmark).performClick();
        BookMarkActivity list = AppFlow.open(map, BookMarkActivity.class);
        chooseFirstBookmark(list);
        // The map is single-task: the list above it closes and the map gets the bookmark.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, map.getPackageManager().getActivityInfo(map.getComponentName(), 0).launchMode);
        list.getWindowManager().removeViewImmediate(list.getWindow().getDecorView());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(map,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Choosing the bookmark closes the open sheet before the marker moves to HOME.
        AppFlow.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertSelected(map, m, HOME, 0);
    }

    @Test
    public void aConnectionFailureShowsTheErrorDialogOnce() throws Exception {
        AirDetailActivity map = openMap();
        GoogleMap m = map(map);
        assertSelected(map, m, START, 0);
        // The second tap fails while the first error may still be showing. The loop gives two
        // seconds of looper and real time for any further dialog to appear.
        withoutConnection(() -> {
            m.clickMap(new LatLng(22.35, 114.15));
            AppFlow.waitUntil(() -> errors(map) > 0);
            m.clickMap(new LatLng(22.36, 114.16));
            for (int i = 0; i < 40; i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(25);
            }
        });
        assertEquals(1, errors(map));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailBlockStaysInsideTheGridAtItsEdgesAndCorners() throws Exception {
        AirDetailActivity map = openMap();
        GoogleMap m = map(map);
        assertSelected(map, m, START, 0);
        m.moveCamera(CameraUpdateFactory.newLatLngZoom(START, 12));
        // Corner cells, then the middle of each edge on the side facing out, then inside.
        double[][] rowsAndColumns = {{0.2, 0.2}, {0.2, 7.8}, {7.8, 0.2}, {7.8, 7.8}, {0.2, 3.7}, {7.8, 2.3}, {3.3, 0.2}, {4.7, 7.8}, {3.3, 3.6}};
        for (double[] cell : rowsAndColumns) {
            // Rows count down from N and columns count right from W, in cell heights and widths.
            LatLng point = new LatLng(N - cell[0] * H, W + cell[1] * CW);
            m.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
            assertDetailOverlay(m, "AQHIER", point, 0);
        }
    }

    @Test
    public void infoWindowColoursEachBandAndShowsTenPlusAndUnknown() throws Exception {
        AirDetailActivity map = openMap();
        GoogleMap m = map(map);
        assertSelected(map, m, START, 0);
        Marker marker = m.getMarkers().get(0);
        // Each snippet is paired with the text shown and the band index of its colour. A null
        // snippet shows the unknown string in band 0's colour.
        String[] snippets = {"3", "4", "6", "7", "8", "10", "11", null};
        String[] shown = {"3", "4", "6", "7", "8", "10", "10+", map.getString(R.string.unknown)};
        int[] bands = {0, 1, 1, 2, 3, 3, 4, 0};
        for (int i = 0; i < snippets.length; i++) {
            marker.setSnippet(snippets[i]);
            marker.showInfoWindow();
            assertEquals(shown[i], text(m.getInfoWindow(), R.id.num));
            assertEquals(map.getColor(COLOURS[bands[i]]), colour(m.getInfoWindow(), R.id.num));
        }
    }

    private static AirDetailActivity openMap() {
        MainActivity main = AppFlow.startApp(START.latitude, START.longitude);
        AppFlow.clickNavigation(main, R.string.nav_map);
        return AppFlow.open(main, AirDetailActivity.class);
    }

    /** Taps the name of the list's first bookmark. */
    private static void chooseFirstBookmark(BookMarkActivity list) {
        RecyclerView rows = list.findViewById(R.id.bookmark_list);
        // The row may not be bound yet, so the test waits for its holder before tapping.
        AppFlow.waitUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.label).performClick();
    }

    /** Builds the activity the app started through its application context. */
    private static <T extends Activity> T openFromApplication(Class<T> type) {
        // The intent is taken from the application's shadow because the bookmark list starts the
        // map through the application context.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Focuses the search bar, which opens the place search; returns that screen. */
    private static PlaceAutocompleteActivity search(Activity a, SearchView search) {
        search.requestFocus();
        // Focusing the search bar starts the place search for a result. Robolectric then builds
        // that screen from the intent.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PlaceAutocompleteActivity.class, intent).setup().get();
    }

    /** The place search's text field. */
    private static EditText field(PlaceAutocompleteActivity screen) {
        // The text field is the first child of the content view's first child, and the suggestion
        // list is its second child.
        return (EditText) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /** The place search's suggestions, once there are some. */
    private static ListView suggestions(PlaceAutocompleteActivity screen) {
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Suggestions arrive asynchronously, so the test waits until the adapter holds at least
        // one.
        AppFlow.waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** Hands the finished place search's result to the map; returns the place it holds. */
    private static Place returnResult(Activity a, PlaceAutocompleteActivity screen, int code) {
        assertTrue(screen.isFinishing());
        assertEquals(code, shadowOf(screen).getResultCode());
        // The result is delivered as the answer to the screen's own starting intent. getPlace is
        // read only for RESULT_OK, and the other codes return null.
        shadowOf(a).receiveResult(screen.getIntent(), code, shadowOf(screen).getResultIntent());
        return code == Activity.RESULT_OK ? PlaceAutocomplete.getPlace(a, shadowOf(screen).getResultIntent()) : null;
    }

    /** Runs the steps with every request going through a proxy that isn't there. */
    private static void withoutConnection(Steps steps) throws Exception {
        String[] proxy = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
        try {
            for (int i = 0; i < 4; i++) {
                System.setProperty(proxy[i], i % 2 == 0 ? "127.0.0.1" : "9");
            }
            steps.run();
        } finally {
            // The properties are cleared in finally, so later steps and tests connect normally.
            for (String key : proxy) {
                System.clearProperty(key);
            }
        }
    }

    /**
     * Unlike Runnable, this interface lets the steps throw checked exceptions.
     */
    private interface Steps {
        void run() throws Exception;
    }

    /** The connection error dialogs shown so far. */
    private static int errors(Activity a) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // Dialogs without a message view are skipped, and only the connection error text is
            // counted.
            count += message != null && a.getString(R.string.connection_error).equals(message.getText().toString()) ? 1 : 0;
        }
        return count;
    }

    private static Intent next(Activity from, Class<?> type) {
        // This call removes the intent as it reads it, so consecutive calls return consecutive
        // starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static GoogleMap map(AirDetailActivity activity) {
        // The one-element array lets the callback store the map, and idling the looper delivers
        // that callback before map[0] is read.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(getMainLooper()).idle();
        return map[0];
    }

    /** The marker stands at the point and its info window shows the street and the AQHI of the hour. */
    private static void assertSelected(Activity a, GoogleMap m, LatLng point, int hours) throws Exception {
        // The expected street and AQHI are fetched first, for the same point and hour the app
        // asked about.
        String street = street(point);
        int aqhi = server("AQHI", point, hours).getInt("BN");
        String shown = aqhi > 10 ? "10+" : String.valueOf(aqhi);
        shadowOf(getMainLooper()).idle();
        Marker marker = m.getMarkers().get(0);
        // The wait ends only when the marker, the title and the number all match together, since
        // they may update at different times.
        AppFlow.waitUntil(() -> m.getInfoWindow() != null && point.equals(marker.getPosition())
                && street.equals(text(m.getInfoWindow(), R.id.title)) && shown.equals(text(m.getInfoWindow(), R.id.num)));
        assertTrue(marker.isVisible());
        assertEquals(a.getColor(COLOURS[band(aqhi)]), colour(m.getInfoWindow(), R.id.num));
    }

    /** Taps the info window and returns the content of the detail sheet it opens. */
    private static View openSheet(GoogleMap m) {
        m.clickInfoWindow();
        AppFlow.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The one overlay covers the 2x2 detail block nearest the point and shows its tiles of that hour. */
    private static void assertDetailOverlay(GoogleMap m, String pollutant, LatLng point, int hours) throws Exception {
        // The block's top row is the row half a cell above the point, clamped to 0..6 so the 2x2
        // block stays in the grid. For example, row 3.3 gives floor(2.8) = 2, and column 0.2 gives
        // -1, clamped to 0.
        int top = Math.max(0, Math.min(6, (int) Math.floor((N - point.latitude) / H - 0.5)));
        int left = Math.max(0, Math.min(6, (int) Math.floor((point.longitude - W) / CW - 0.5)));
        // Tiles are numbered from 1, row by row. With top 2 and left 0 the cell is 17, and the
        // loop fetches tiles 17, 18, 25 and 26.
        int cell = top * 8 + left + 1;
        Bitmap[] tiles = new Bitmap[4];
        for (int i = 0; i < 4; i++) {
            tiles[i] = tile(pollutant, hours, "detail_level" + (cell + i % 2 + i / 2 * 8) + ".png");
        }
        // The bounds run from top to top + 2 rows and from left to left + 2 columns.
        awaitOverlay(m, new double[]{N - (top + 2) * H, W + left * CW, N - top * H, W + (left + 2) * CW}, tiles);
    }

    /** Whether the image holds the part's pixels with its top left corner at (x, y). */
    private static boolean holds(Bitmap image, int x, int y, Bitmap part) {
        int[] have = new int[part.getWidth() * part.getHeight()];
        int[] want = new int[have.length];
        // The region of the image with the part's size is read with the part's width as stride, so
        // both arrays line up pixel for pixel.
        image.getPixels(have, 0, part.getWidth(), x, y, part.getWidth(), part.getHeight());
        part.getPixels(want, 0, part.getWidth(), 0, 0, part.getWidth(), part.getHeight());
        return Arrays.equals(have, want);
    }

    /**
     * Waits until the map holds one overlay with the given bounds (south, west, north, east) whose
     * image shows the 2x2 tiles (top left, top right, bottom left, bottom right) at its corners.
     */
    private static void awaitOverlay(GoogleMap m, double[] bounds, Bitmap... tiles) {
        AppFlow.waitUntil(() -> {
            if (m.getGroundOverlays().size() != 1 || !near(m.getGroundOverlays().get(0).getBounds(), bounds)) {
                return false;
            }
            Bitmap image = m.getGroundOverlays().get(0).getImage().getBitmap();
            for (int i = 0; i < 4; i++) {
                // Here x is 0 or the image width minus the tile width, and y likewise. So tiles 0
                // to 3 sit at the top left, top right, bottom left and bottom right. Exactly four
                // tiles are read.
                int x = i % 2 * (image.getWidth() - tiles[i].getWidth()), y = i / 2 * (image.getHeight() - tiles[i].getHeight());
                if (!holds(image, x, y, tiles[i])) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Whether the bounds are the given ones, to the grid's stated precision. */
    private static boolean near(LatLngBounds b, double[] bounds) {
        double[] have = {b.southwest.latitude, b.southwest.longitude, b.northeast.latitude, b.northeast.longitude};
        for (int i = 0; i < 4; i++) {
            // Each of the four coordinates may differ by at most 1e-5 degrees.
            if (Math.abs(have[i] - bounds[i]) > 1e-5) {
                return false;
            }
        }
        return true;
    }

    private static int band(int aqhi) {
        // Example: 7 gives 2, 10 gives 3 and 11 gives 4.
        return aqhi < 4 ? 0 : aqhi < 7 ? 1 : aqhi == 7 ? 2 : aqhi <= 10 ? 3 : 4;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int colour(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getCurrentTextColor();
    }

    /** Now plus some hours in Hong Kong time. */
    private static String time(String pattern, int hours) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // The hours are added in milliseconds as a long, and the result is formatted in GMT+8 with
        // the default locale.
        return format.format(System.currentTimeMillis() + hours * 3600000L);
    }

    private static JSONObject server(String path, LatLng p, int hours) throws Exception {
        // The path is the endpoint, the latitude, the longitude and the hour as yyyyMMddHH, the
        // same key the app's requests use.
        return new JSONObject(get("http://api.example:5075/" + path + "/" + p.latitude + "/" + p.longitude + "/" + time("yyyyMMddHH", hours)));
    }

    private static String street(LatLng p) throws Exception {
        // The coordinates are given with seven decimals. The street is the first address component
        // of the first result whose first type is "route".
        org.json.JSONArray parts = new JSONObject(get("https://maps.googleapis.com/maps/api/geocode/json?latlng="
                + String.format("%.7f,%.7f", p.latitude, p.longitude))).getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
        // The loop has no end test, so if no component is a route, getJSONObject throws a
        // JSONException once it runs past the array.
        for (int i = 0; ; i++) {
            if (parts.getJSONObject(i).getJSONArray("types").getString(0).equals("route")) {
                return parts.getJSONObject(i).getString("long_name");
            }
        }
    }

    private static Bitmap tile(String pollutant, int hours, String file) throws Exception {
        // The tile image is fetched for the pollutant and the hour's yyyyMMddHH folder and decoded
        // into a Bitmap.
        try (InputStream in = new URL("http://api.example:5075/AQContourV2/" + pollutant + "/" + time("yyyyMMddHH", hours) + "/" + file).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The whole body is read and decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
