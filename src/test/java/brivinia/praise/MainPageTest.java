/*
 * Robolectric tests that start the app through AppFlow at fixed coordinates and check what the
 * main screen shows and does. The forecast strip is compared with the BN array of the launch
 * intent's FORECAST_INFO extra and with the current hour in GMT+8. The navigation entries are
 * checked against the intents they start, the theme entry against the strip and cover colours, and
 * the opacity entry against the map screen it affects. band gives the expected bar colour and
 * todayTitle finds the first day title among the strip's attached children.
 */
package brivinia.praise;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import brivinia.praise.Activity.AirDetailActivity;
import brivinia.praise.Activity.BookMarkActivity;
import brivinia.praise.Activity.HealthInfoActivity;
import brivinia.praise.Activity.MainActivity;
import brivinia.praise.Activity.VideoActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main page as the launcher screen opens it: the 48-hour AQHI strip, the navigation list and
 * the two settings on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    /**
     * These coordinates start the app, and the navigation test expects the map and bookmark
     * intents to carry exactly them as LATITUDE and LONGITUDE.
     */
    private static final double LATITUDE = 22.3193, LONGITUDE = 114.1694;

    @Test
    public void stripShowsForecastByDayWithBarsColouredByBand() throws Exception {
        MainActivity main = AppFlow.startApp(LATITUDE, LONGITUDE);
        RecyclerView strip = main.findViewById(R.id.forecast_list);
        RecyclerView.Adapter adapter = strip.getAdapter();

        // Today's title and the hours left today (GMT+8), tomorrow's title and its 24 hours, then
        // the day after's title and the rest of the 48 values.
        JSONArray values = new JSONObject(main.getIntent().getStringExtra("FORECAST_INFO")).getJSONArray("BN");
        // The hour in GMT+8 decides where the next two titles fall. At 15:00, tomorrow's title
        // (-3) goes before value 9 and the third day's title (-4) goes before value 33.
        int hour = ZonedDateTime.now(ZoneOffset.ofHours(8)).getHour();
        List<Integer> expected = new ArrayList<>();
        // The loop runs to 48 inclusive so that at hour 0 the third title, due before value 48, is
        // still added after the last value.
        for (int i = 0; i <= 48; i++) {
            if (i == 0) {
                expected.add(-2);
            }
            if (i == 24 - hour) {
                expected.add(-3);
            }
            if (i == 48 - hour) {
                expected.add(-4);
            }
            // The extra pass at i == 48 may add only a title, because values holds 48 entries,
            // indexed 0 to 47.
            if (i < 48) {
                expected.add(values.getInt(i));
            }
        }
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Items of type -1 are left out because the expected list never holds -1.
            if (adapter.getItemViewType(i) != -1) {
                shown.add(adapter.getItemViewType(i));
            }
        }
        assertEquals(expected, shown);

        // The bars on screen, and one bar at each band's edges
        int checked = 0;
        // Only attached children have views to read. Non-negative view types are AQHI values and
        // negative ones are titles, which are skipped here.
        for (int i = 0; i < strip.getChildCount(); i++) {
            int value = adapter.getItemViewType(strip.getChildAdapterPosition(strip.getChildAt(i)));
            if (value >= 0) {
                assertEquals(main.getColor(band(value)), ((ColorDrawable) strip.getChildAt(i).getBackground()).getColor());
                checked++;
            }
        }
        // Without this check, a strip with no bar on screen would pass the colour loop without
        // checking anything.
        assertTrue(checked > 0);
        // The values cover both edges of each band: 1 and 3, 4 and 6, 7, 8 and 10, and 11. Holders
        // are built directly, so bands missing from today's data are still checked.
        for (int value : new int[]{1, 3, 4, 6, 7, 8, 10, 11}) {
            View bar = adapter.createViewHolder(strip, value).itemView;
            assertEquals(main.getColor(band(value)), ((ColorDrawable) bar.getBackground()).getColor());
        }
        int[] titles = {R.string.forecast_today, R.string.forecast_tomorrow, R.string.forecast_after};
        for (int i = 0; i < titles.length; i++) {
            // Here -2 - i gives view type -2 for today, -3 for tomorrow and -4 for the day after,
            // matching the three title strings.
            TextView title = (TextView) adapter.createViewHolder(strip, -2 - i).itemView;
            assertEquals(main.getString(titles[i]), title.getText().toString());
        }
    }

    @Test
    public void navigationOpensEachScreenWithItsExtras() {
        MainActivity main = AppFlow.startApp(LATITUDE, LONGITUDE);
        // Each row holds the entry's label, the activity it must start, and whether that intent
        // must carry the start coordinates.
        Object[][] entries = {{R.string.nav_map, AirDetailActivity.class, true},
                {R.string.nav_bookmark, BookMarkActivity.class, true},
                {R.string.nav_health_info, HealthInfoActivity.class, false},
                {R.string.nav_animation, VideoActivity.class, false},
                {R.string.nav_records, EditActivity.class, false}};
        for (Object[] entry : entries) {
            AppFlow.clickNavigation(main, (Integer) entry[0]);
            // Reading the next started activity also removes it, so each pass sees only the intent
            // from its own click.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            if ((Boolean) entry[2]) {
                assertEquals(LATITUDE, intent.getDoubleExtra("LATITUDE", 0), 0);
                assertEquals(LONGITUDE, intent.getDoubleExtra("LONGITUDE", 0), 0);
            } else {
                // Entries that take no coordinates must start their screen with no extras at all.
                assertNull(intent.getExtras());
            }
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void themeSwitchTurnsStripAndCoverDark() {
        MainActivity main = AppFlow.startApp(LATITUDE, LONGITUDE);
        RecyclerView strip = main.findViewById(R.id.forecast_list);
        RecyclerView cover = main.findViewById(R.id.cover_list);
        // The day titles keep their dimension's size at any density.
        assertEquals(main.getResources().getDimension(R.dimen.forecast_text_today), todayTitle(strip).getTextSize(), 0.01f);
        assertEquals(main.getColor(R.color.forecastSelect), todayTitle(strip).getCurrentTextColor());
        assertEquals(R.drawable.cover_frame_light, shadowOf(cover.getChildAt(0).getBackground()).getCreatedFromResId());

        AppFlow.clickNavigation(main, R.string.nav_theme);
        // Idling the main looper lets any work the theme switch posted run before the colours and
        // frames are read again.
        shadowOf(getMainLooper()).idle();
        assertEquals(main.getColor(R.color.darkForecastTextColor), todayTitle(strip).getCurrentTextColor());
        assertEquals(R.drawable.cover_frame_dark, shadowOf(cover.getChildAt(0).getBackground()).getCreatedFromResId());

    }

    @Test
    public void transparencySettingHidesMapTransparencyBar() {
        MainActivity main = AppFlow.startApp(LATITUDE, LONGITUDE);
        AppFlow.clickNavigation(main, R.string.nav_map);
        // The transparency bar shows by default, before the opacity entry is used.
        assertEquals(View.VISIBLE, AppFlow.open(main, AirDetailActivity.class).findViewById(R.id.transparency).getVisibility());

        // After the opacity entry, a new map screen opened from the main page must hide the bar.
        AppFlow.clickNavigation(main, R.string.nav_opacity);
        AppFlow.clickNavigation(main, R.string.nav_map);
        assertEquals(View.GONE, AppFlow.open(main, AirDetailActivity.class).findViewById(R.id.transparency).getVisibility());
    }

    /** The colour of an AQHI band: below 4, 4 to 6, 7, 8 to 10, above 10. */
    private static int band(int value) {
        // Example: 3 gives green, 6 gives orange, 7 gives red, 10 gives brown and 11 gives black.
        return value < 4 ? R.color.barGreen : value < 7 ? R.color.barOrange : value == 7 ? R.color.barRed
                : value <= 10 ? R.color.barBrown : R.color.barBlack;
    }

    /**
     * Only attached children are searched, so the test fails with an AssertionError if today's
     * title has scrolled out of view.
     */
    private static TextView todayTitle(RecyclerView strip) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getAdapter().getItemViewType(strip.getChildAdapterPosition(strip.getChildAt(i))) == -2) {
                return (TextView) strip.getChildAt(i);
            }
        }
        throw new AssertionError("today's title is not on screen");
    }
}
