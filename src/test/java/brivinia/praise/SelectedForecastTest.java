/*
 * Drives the app through Robolectric from start-up to the map, then through the map's info window
 * and detail sheet to the forecast screen, and checks what that screen shows against the JSON
 * forecast it was started with. openForecast walks that path for the tests that use live data.
 * crafted instead starts the screen directly from a hand-built forecast intent, so band edges,
 * large values and partial contributions can be pinned down. ranges, bandOf and color work out the
 * expected text and colours on their own, apart from the screen's code. Results that depend on the
 * hour are computed from the current GMT+8 clock rather than fixed.
 */
package brivinia.praise;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import brivinia.praise.Activity.AirDetailActivity;
import brivinia.praise.Activity.MainActivity;
import brivinia.praise.Activity.SelectedForecastActivity;

import static org.junit.Assert.assertEquals;
import static org.hamcrest.CoreMatchers.endsWith;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The forecast screen of one place, opened from the map's detail sheet: its ranges, charts, hour
 * labels, chart buttons, background and about page.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectedForecastTest {

    /**
     * POLLUTANT_CHARTS and POLLUTANT_ROWS are indexed in step with this array, so a pollutant
     * added here needs its chart and row at the same position.
     */
    private static final String[] POLLUTANTS = {"NO2", "O3", "PM25", "PM10", "SO2"};
    private static final int[] POLLUTANT_CHARTS = {R.id.NO2Chart, R.id.O3Chart, R.id.PM25Chart, R.id.PM10Chart, R.id.SO2Chart};
    private static final int[] POLLUTANT_ROWS = {R.id.NO2, R.id.O3, R.id.PM25, R.id.PM10, R.id.SO2};
    /**
     * Indexed by the band number from bandOf, 0 low to 4 serious; the legend check expects the
     * same order.
     */
    private static final int[] BAND_COLORS = {R.color.barGreen, R.color.barOrange, R.color.barRed, R.color.barBrown, R.color.barBlack};

    @Test
    public void showsStreetTimeAndEachDaysRange() throws Exception {
        MainActivity main = AppFlow.startApp(22.3193, 114.1694);
        AppFlow.clickNavigation(main, R.string.nav_map);
        AirDetailActivity map = AppFlow.open(main, AirDetailActivity.class);
        SelectedForecastActivity screen = openForecast(map);
        Intent intent = screen.getIntent();
        // The expectations come from the screen's own intent, so they follow whatever forecast the
        // map handed over.
        JSONObject forecast = new JSONObject(intent.getStringExtra("FORECAST_INFO"));

        assertFalse(text(screen, R.id.street_name).isEmpty());
        assertEquals(intent.getStringExtra("STREET_NAME"), text(screen, R.id.street_name));
        // The time row must be the TIME extra in upper case, not the text as passed.
        assertEquals(intent.getStringExtra("TIME").toUpperCase(), text(screen, R.id.forecast_time));

        // endsWith leaves each row's leading label free and pins only the two day ranges; BN feeds
        // the AQHI row and ER the risk row.
        assertThat(text(screen, R.id.AQHI), endsWith(ranges(forecast.getJSONArray("BN"))));
        assertThat(text(screen, R.id.Risk), endsWith(ranges(forecast.getJSONArray("ER"))));
        for (int k = 0; k < POLLUTANTS.length; k++) {
            assertThat(text(screen, POLLUTANT_ROWS[k]), endsWith(ranges(forecast.getJSONArray(POLLUTANTS[k]))));
        }
    }

    @Test
    public void drawsBandColouredBarsLinesStackedRiskAndHourLabels() throws Exception {
        MainActivity main = AppFlow.startApp(22.3193, 114.1694);
        AppFlow.clickNavigation(main, R.string.nav_map);
        SelectedForecastActivity screen = openForecast(AppFlow.open(main, AirDetailActivity.class));
        JSONObject forecast = new JSONObject(screen.getIntent().getStringExtra("FORECAST_INFO"));

        BarChart aqhiChart = screen.findViewById(R.id.AQHIChart);
        // Only the first data set is checked, and it must hold one bar per forecast hour.
        BarDataSet bars = aqhiChart.getData().getDataSets().get(0);
        JSONArray aqhi = forecast.getJSONArray("BN");
        assertEquals(48, bars.getEntryCount());
        // Bar i must sit at x = i and take the colour of its own value's band: a value of 6.5
        // gives band 2 and so barRed.
        for (int i = 0; i < 48; i++) {
            assertEquals(i, bars.getEntryForIndex(i).getX(), 0);
            assertEquals(aqhi.getDouble(i), bars.getEntryForIndex(i).getY(), 1e-6);
            assertEquals(color(bandOf(aqhi.getDouble(i))), bars.getColor(i));
        }
        // Legend labels and colours follow band order 0 to 4 from the same colour table, so
        // reordering BAND_COLORS breaks both the bar and the legend checks.
        String[] labels = {"Low", "Moderate", "High", "Very high", "Serious"};
        LegendEntry[] legend = aqhiChart.getLegend().getEntries();
        assertEquals(5, legend.length);
        for (int k = 0; k < 5; k++) {
            assertEquals(labels[k], legend[k].label);
            assertEquals(color(k), legend[k].formColor);
        }

        for (int k = 0; k < POLLUTANTS.length; k++) {
            // Each pollutant's line chart is found through the parallel arrays and must plot that
            // pollutant's raw values, one entry per hour.
            LineDataSet line = ((LineChart) screen.findViewById(POLLUTANT_CHARTS[k])).getData().getDataSets().get(0);
            JSONArray values = forecast.getJSONArray(POLLUTANTS[k]);
            assertEquals(48, line.getEntryCount());
            for (int i = 0; i < 48; i++) {
                assertEquals(i, line.getEntryForIndex(i).getX(), 0);
                assertEquals(values.getDouble(i), line.getEntryForIndex(i).getY(), 1e-4);
            }
        }

        LineChart riskChart = screen.findViewById(R.id.RiskChart);
        JSONObject share = forecast.getJSONObject("contribution");
        // The risk chart stacks the contributions with NO2 on top, so its first set at hour i
        // equals the sum of all five AQHI<name> arrays at i; contributions 1, 2, 3, 0.5 and 4 give
        // 10.5.
        LineDataSet top = riskChart.getData().getDataSets().get(0);
        assertEquals("NO2", top.getLabel());
        assertEquals(48, top.getEntryCount());
        for (int i = 0; i < 48; i++) {
            double total = 0;
            for (String name : POLLUTANTS) {
                total += share.getJSONArray("AQHI" + name).getDouble(i);
            }
            assertEquals(total, top.getEntryForIndex(i).getY(), 1e-3);
        }

        // The hour (GMT+8) at x is the current hour plus x.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.HOUR_OF_DAY);
        for (int id : new int[]{R.id.AQHIChart, R.id.RiskChart, R.id.NO2Chart}) {
            XAxis axis = ((Chart<?>) screen.findViewById(id)).getXAxis();
            // The axis has 49 entries, x from 0 to 48, so there is one more entry than there are
            // hours.
            assertEquals(49, axis.mEntryCount);
            for (int i = 0; i < axis.mEntryCount; i++) {
                int x = (int) axis.mEntries[i];
                assertEquals(i, x);
                int at = (hour + x) % 24;
                // Only midnight and noon are labelled. At hour 14, x = 10 gives (14 + 10) % 24 =
                // 0, so midnight, and x = 22 gives 12, so noon. x = 48 stays blank even when it
                // falls on one of them.
                String expected = x > 47 ? "" : at == 0 ? screen.getString(R.string.midnight)
                        : at == 12 ? screen.getString(R.string.noon) : "";
                assertEquals("x " + x, expected, axis.getFormattedLabel(i));
            }
            Set<Integer> lines = new TreeSet<>(), twelves = new TreeSet<>();
            for (LimitLine line : axis.getLimitLines()) {
                // Every limit line must fall on an hour that is a multiple of 12; floorMod keeps
                // this true for a negative limit too.
                assertEquals(0, Math.floorMod(hour + (int) line.getLimit(), 12));
                lines.add((int) line.getLimit());
            }
            for (int x = 1; x < 48; x++) {
                if ((hour + x) % 12 == 0) {
                    twelves.add(x);
                }
            }
            // After retainAll the equality means each x from 1 to 47 that falls on such an hour
            // has a line; extra lines outside that span still pass.
            lines.retainAll(twelves);
            assertEquals(twelves, lines);
        }
    }

    @Test
    public void eachButtonShowsOrHidesItsChart() throws Exception {
        MainActivity main = AppFlow.startApp(22.3193, 114.1694);
        AppFlow.clickNavigation(main, R.string.nav_map);
        SelectedForecastActivity screen = openForecast(AppFlow.open(main, AirDetailActivity.class));

        int[] buttons = {R.id.AQHI_b, R.id.Risk_b, R.id.NO2_b, R.id.O3_b, R.id.PM25_b, R.id.PM10_b, R.id.SO2_b};
        int[] charts = {R.id.AQHIChart, R.id.RiskChart, R.id.NO2Chart, R.id.O3Chart, R.id.PM25Chart, R.id.PM10Chart, R.id.SO2Chart};
        for (int k = 0; k < buttons.length; k++) {
            View button = screen.findViewById(buttons[k]);
            View chart = screen.findViewById(charts[k]);
            // The AQHI and risk charts start shown with the up inset; the pollutant charts start
            // GONE with the down inset.
            boolean shown = k < 2;
            // Three taps check the start state, the flipped state and the return to the start, so
            // every tap must flip both the visibility and the button's own background.
            for (int tap = 0; tap < 3; tap++) {
                assertEquals(shown ? View.VISIBLE : View.GONE, chart.getVisibility());
                assertEquals(shown ? R.drawable.inset_up : R.drawable.inset_down, resourceOf(button.getBackground()));
                button.performClick();
                shown = !shown;
            }
        }
    }

    @Test
    public void backgroundFollowsThemeInfoOpensAboutPageAndBackLeaves() throws Exception {
        MainActivity main = AppFlow.startApp(22.3193, 114.1694);
        AppFlow.clickNavigation(main, R.string.nav_map);
        AirDetailActivity map = AppFlow.open(main, AirDetailActivity.class);
        SelectedForecastActivity light = openForecast(map);
        // With the default theme the screen uses the light background drawable.
        assertEquals(R.drawable.background, resourceOf(light.findViewById(R.id.forecast_background).getBackground()));

        AppFlow.clickNavigation(main, R.string.nav_theme);
        // The theme dialog is raised from the main screen, but the map is the one that starts the
        // next forecast screen, which must then use the dark background.
        ShadowDialog.getLatestDialog().findViewById(R.id.forecast_swicth).performClick();
        AppFlow.waitUntil(() -> shadowOf(map).peekNextStartedActivity() != null);
        SelectedForecastActivity dark = AppFlow.open(map, SelectedForecastActivity.class);
        assertEquals(R.drawable.background_dark, resourceOf(dark.findViewById(R.id.forecast_background).getBackground()));

        dark.findViewById(R.id.info).performClick();
        Intent about = shadowOf(dark).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        // The about page opens as a plain ACTION_VIEW, and only the end of its path is checked.
        assertTrue(about.getDataString().endsWith("/index.php/about-praise/"));

        dark.findViewById(R.id.back).performClick();
        // Back must finish this screen.
        AppFlow.waitUntil(dark::isFinishing);
    }

    @Test
    public void barColoursChangeAtTheBandEdges() throws Exception {
        // Each value sits on or just past a band edge: 3 is still low, 3.5 moderate, 6 still
        // moderate, 7 still high, 8 and 10 very high, 11 serious, so an upper edge belongs to the
        // lower band.
        double[] edges = {3, 3.5, 4, 6, 7, 8, 10, 11};
        int[] bands = {0, 1, 1, 1, 2, 3, 3, 4};
        // START_TIME 0 keeps bar i on value i, and the empty share arrays fill every contribution
        // with the level 1.
        SelectedForecastActivity screen = crafted(edges, 1, new double[5][0], 0);
        BarDataSet bars = ((BarChart) screen.findViewById(R.id.AQHIChart)).getData().getDataSets().get(0);
        for (int i = 0; i < edges.length; i++) {
            assertEquals("AQHI " + edges[i], color(bands[i]), bars.getColor(i));
        }
    }

    @Test
    public void rangesHoldValuesAboveNinetyNine() throws Exception {
        double[] aqhi = new double[48];
        Arrays.fill(aqhi, 5);
        // A level of 150 checks that values over two digits are printed whole in every pollutant
        // row, while the AQHI row shows 5.
        SelectedForecastActivity screen = crafted(aqhi, 150, new double[5][0], 0);
        assertThat(text(screen, R.id.AQHI), endsWith("Today (5 - 5) Tomorrow (5 - 5)"));
        for (int row : POLLUTANT_ROWS) {
            assertThat(text(screen, row), endsWith("Today (150 - 150) Tomorrow (150 - 150)"));
        }
    }

    @Test
    public void riskChartStacksContributionsFromStartTime() throws Exception {
        // NO2, O3, PM2.5, PM10 and SO2 contributions for four hours
        double[][] share = {{1, 2, 3, 4}, {10, 20, 30, 40}, {100, 200, 300, 400}, {0.5, 0.5, 0.5, 0.5}, {1000, 0, 1000, 0}};
        // START_TIME 1 skips hour 0, so each set holds three entries at x = 1 to 3.
        SelectedForecastActivity screen = crafted(new double[]{1, 2, 3, 4}, 1, share, 1);

        LineChart riskChart = screen.findViewById(R.id.RiskChart);
        String[] order = {"NO2", "O3", "PM", "SO2"};
        // Row k adds contribution k to everything below it, and PM2.5 and PM10 share the single PM
        // set, so five inputs give four sets. At x = 2: SO2 is 1000, PM is 300 + 0.5 + 1000 =
        // 1300.5, O3 adds 30 to make 1330.5 and NO2 adds 3 to make 1333.5.
        double[][] stacked = {
                {1112.5, 222.5, 1333.5, 444.5},
                {1110.5, 220.5, 1330.5, 440.5},
                {1100.5, 200.5, 1300.5, 400.5},
                {1000, 0, 1000, 0}};
        assertEquals(4, riskChart.getData().getDataSets().size());
        for (int k = 0; k < order.length; k++) {
            LineDataSet set = riskChart.getData().getDataSets().get(k);
            assertEquals(order[k], set.getLabel());
            assertEquals(3, set.getEntryCount());
            for (int i = 0; i < 3; i++) {
                assertEquals(i + 1, set.getEntryForIndex(i).getX(), 0);
                assertEquals(order[k] + " " + (i + 1), stacked[k][i + 1], set.getEntryForIndex(i).getY(), 1e-3);
            }
        }
        // The AQHI bars follow the same start time, so they also begin at x = 1.
        BarDataSet bars = ((BarChart) screen.findViewById(R.id.AQHIChart)).getData().getDataSets().get(0);
        assertEquals(3, bars.getEntryCount());
        assertEquals(1, bars.getEntryForIndex(0).getX(), 0);

        // Without the SO2 contribution the risk chart stays empty and the others are drawn.
        share[4] = null;
        SelectedForecastActivity partial = crafted(new double[]{1, 2, 3, 4}, 1, share, 1);
        assertTrue(((LineChart) partial.findViewById(R.id.RiskChart)).getData().getDataSets().isEmpty());
        // The SO2 line chart is drawn from the SO2 level values rather than the contribution, so
        // it keeps its three entries.
        assertEquals(3, ((LineChart) partial.findViewById(R.id.SO2Chart)).getData().getDataSets().get(0).getEntryCount());
    }

    /**
     * Waits for the map's selection, opens its detail sheet from the info window and taps the
     * sheet's forecast button; returns the forecast screen it opens.
     */
    private static SelectedForecastActivity openForecast(AirDetailActivity map) {
        // A one-element array lets the map callback hand the map out of the lambda.
        final GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(ready -> googleMap[0] = ready);
        // The info window is clicked only after the map shows one.
        AppFlow.waitUntil(() -> googleMap[0] != null && googleMap[0].getInfoWindow() != null);
        googleMap[0].clickInfoWindow();
        AppFlow.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.forecast_swicth).performClick();
        // peekNextStartedActivity leaves the started intent queued, so AppFlow.open can still take
        // it.
        AppFlow.waitUntil(() -> shadowOf(map).peekNextStartedActivity() != null);
        return AppFlow.open(map, SelectedForecastActivity.class);
    }

    /**
     * The screen built with a forecast of the given AQHI values, health risk and every pollutant
     * at level, and the given contributions (NO2, O3, PM2.5, PM10, SO2; empty for all at level,
     * null for none).
     */
    private static SelectedForecastActivity crafted(double[] aqhi, double level, double[][] share, int startTime) throws Exception {
        JSONObject forecast = new JSONObject();
        JSONArray flat = new JSONArray();
        // The flat series matches aqhi in length, so the risk and pollutant series cover the same
        // hours as the bars.
        for (double ignored : aqhi) {
            flat.put(level);
        }
        forecast.put("BN", new JSONArray(aqhi));
        forecast.put("ER", flat);
        JSONObject contribution = new JSONObject();
        for (int k = 0; k < POLLUTANTS.length; k++) {
            forecast.put(POLLUTANTS[k], flat);
            if (share[k] != null) {
                contribution.put("AQHI" + POLLUTANTS[k], share[k].length == 0 ? flat : new JSONArray(share[k]));
            }
        }
        forecast.put("contribution", contribution);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedForecastActivity.class)
                .putExtra("FORECAST_INFO", forecast.toString())
                .putExtra("START_TIME", startTime)
                .putExtra("STREET_NAME", "Nathan Road")
                .putExtra("TIME", "Mon, 01 Jan 2024 10:00");
        // setup() takes the activity through create, start and resume, so the charts are built
        // before it is returned.
        return Robolectric.buildActivity(SelectedForecastActivity.class, intent).setup().get();
    }

    /**
     * "Today (low - high) Tomorrow (low - high)" of the rounded values: today is the hours up to
     * the next midnight in Hong Kong (GMT+8), the first value being the current hour.
     */
    private static String ranges(JSONArray values) throws Exception {
        // These are the hours left today, counting the current one: at 21:00 that is 3, so values
        // 0 to 2 are today and 3 to 26 are tomorrow; the array needs hoursLeft + 24 values, at
        // most 48.
        int hoursLeft = 24 - Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.HOUR_OF_DAY);
        // The extreme starting values make the first value of each day set both its bounds.
        long[] low = {Long.MAX_VALUE, Long.MAX_VALUE}, high = {Long.MIN_VALUE, Long.MIN_VALUE};
        for (int i = 0; i < hoursLeft + 24; i++) {
            int day = i < hoursLeft ? 0 : 1;
            // Math.round rounds halves up, so 4.5 counts as 5 and 4.49 as 4.
            long value = Math.round(values.getDouble(i));
            low[day] = Math.min(low[day], value);
            high[day] = Math.max(high[day], value);
        }
        return "Today (" + low[0] + " - " + high[0] + ") Tomorrow (" + low[1] + " - " + high[1] + ")";
    }

    /** AQHI band: 0 low (up to 3), 1 moderate (to 6), 2 high (to 7), 3 very high (to 10), 4 serious. */
    private static int bandOf(double aqhi) {
        return aqhi <= 3 ? 0 : aqhi <= 6 ? 1 : aqhi <= 7 ? 2 : aqhi <= 10 ? 3 : 4;
    }

    private static int color(int band) {
        // Resolves a band to the colour integer the chart stores, read through the application
        // context.
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), BAND_COLORS[band]);
    }

    private static int resourceOf(Drawable drawable) {
        // Robolectric records which resource a drawable was built from, so backgrounds are
        // compared by resource id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static String text(SelectedForecastActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
