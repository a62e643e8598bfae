/*
 * These tests open the health screens, directly or through AppFlow and the map, and check what
 * they show for each AQHI band. assertBand does the check for all of them. It compares the
 * number's text and colour, the image's drawable resource and four advice texts with the resources
 * named after the band. band() maps an AQHI to an index that serves for both BANDS and COLOURS, so
 * the two arrays must stay in the same order. The pager test turns pages with fake drags and finds
 * the shown page by its scroll position.
 */
package brivinia.praise;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import brivinia.praise.Activity.AirDetailActivity;
import brivinia.praise.Activity.HealthAdviceActivity;
import brivinia.praise.Activity.HealthInfoActivity;
import brivinia.praise.Activity.MainActivity;
import brivinia.praise.Fragment.UserRecordsFragment;
import brivinia.praise.page.LoopViewPager;

import me.relex.circleindicator.CircleIndicator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The health screens: the advice for a place's AQHI, the five band pages and the records list.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

    /** The bands from low to serious: the name of their image and advice, their colour. */
    private static final String[] BANDS = {"low", "moderate", "high", "very_high", "serious"};
    /**
     * Same order as BANDS.
     */
    private static final int[] COLOURS = {R.color.labelGreen, R.color.labelOrange, R.color.labelRed,
            R.color.labelBrown, R.color.labelBlack};

    @Test
    public void adviceOpensFromTheMapSheetForThePlacesAqhi() {
        MainActivity main = AppFlow.startApp(22.3193, 114.1694);
        AppFlow.clickNavigation(main, R.string.nav_map);
        AirDetailActivity map = AppFlow.open(main, AirDetailActivity.class);
        AtomicReference<GoogleMap> googleMap = new AtomicReference<>();
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap::set);
        // Waits until the map is ready and an info window is open, since the click below needs
        // one.
        AppFlow.waitUntil(() -> googleMap.get() != null && googleMap.get().getInfoWindow() != null);

        googleMap.get().clickInfoWindow();
        AppFlow.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        String aqhi = ((TextView) sheet.findViewById(R.id.aqhi)).getText().toString();
        String risk = ((TextView) sheet.findViewById(R.id.risk)).getText().toString();
        sheet.findViewById(R.id.advice).performClick();

        HealthAdviceActivity advice = AppFlow.open(map, HealthAdviceActivity.class);
        String percentage = ((TextView) advice.findViewById(R.id.percentage)).getText().toString();
        // The sheet's risk text ends in a space and a number followed by one character. For
        // example " 7.25%" gives 7.25, which must match the advice screen's percentage.
        assertEquals(Double.parseDouble(risk.substring(risk.lastIndexOf(' ') + 1, risk.length() - 1)),
                Double.parseDouble(percentage.substring(0, percentage.length() - 1)), 0);
        // The advice screen shows the sheet's AQHI in the band that band() works out from it.
        assertBand(advice.findViewById(android.R.id.content), aqhi, band(aqhi));
    }

    @Test
    public void adviceFollowsTheBandOfTheAqhi() {
        String[] values = {"1", "3", "4", "6", "7", "8", "10", "11", "10+"};
        // Bands run 1 to 3, 4 to 6, 7, 8 to 10, and above 10. For example "11" falls in band 4 and
        // is shown as "10+".
        int[] bands = {0, 0, 1, 1, 2, 3, 3, 4, 4};
        for (int i = 0; i < values.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthAdviceActivity.class)
                    .putExtra("HEALTHRISK", values[i]).putExtra("ER", 7.25);
            HealthAdviceActivity advice = Robolectric.buildActivity(HealthAdviceActivity.class, intent).setup().get();
            String shown = bands[i] == 4 ? "10+" : values[i];
            assertBand(advice.findViewById(android.R.id.content), shown, bands[i]);
            // The ER extra is shown with a percent sign, whatever the band.
            assertEquals("7.25%", ((TextView) advice.findViewById(R.id.percentage)).getText().toString());
        }
    }

    @Test
    public void healthInfoPagesWrapAround() {
        MainActivity main = AppFlow.startApp(22.3193, 114.1694);
        AppFlow.clickNavigation(main, R.string.nav_health_info);
        HealthInfoActivity info = AppFlow.open(main, HealthInfoActivity.class);
        LoopViewPager pager = info.findViewById(R.id.viewpager);
        CircleIndicator indicator = info.findViewById(R.id.indicator);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, indicator.getChildCount());
        assertEquals(0, pager.getCurrentItem());
        // The first page is the lowest band, shown as its range "1 - 3".
        assertBand(shownPage(pager), "1 - 3", 0);

        // Back from the first page is the last, forward from the last is the first; the pages go
        // on from there.
        String[] numbers = {"1 - 3", "4 - 6", "7", "8-10", "10+"};
        int[] directions = {1, 1, -1, -1, -1};
        // Starting at 0, two swipes back give 4 and then 3, and three forward give 4, 0 and 1. The
        // pager wraps at both ends.
        int[] pages = {4, 3, 4, 0, 1};
        for (int i = 0; i < pages.length; i++) {
            swipe(pager, directions[i]);
            assertEquals(pages[i], pager.getCurrentItem());
            assertBand(shownPage(pager), numbers[pages[i]], pages[i]);
        }
    }

    @Test
    public void recordsListShowsTheHealthIndexOnceLoaded() {
        MainActivity main = AppFlow.startApp(22.3193, 114.1694);
        AppFlow.clickNavigation(main, R.string.nav_records);
        EditActivity records = AppFlow.open(main, EditActivity.class);
        UserRecordsFragment fragment = (UserRecordsFragment) records.getSupportFragmentManager().findFragmentById(R.id.user_records);
        RecyclerView list = (RecyclerView) fragment.getView();
        AppFlow.waitUntil(() -> list.getChildCount() > 0);
        // The records list holds the ten records the server returns for this app.
        assertEquals(10, list.getAdapter().getItemCount());
        TextView index = list.getChildAt(0).findViewById(R.id.praise_tv_user_health_index);
        assertEquals("98.0", index.getText().toString());
    }

    /** The band of an AQHI as the map sheet shows it: 1-3, 4-6, 7, 8-10, above 10. */
    private static int band(String aqhi) {
        // "10+" is read as 11 so that it falls in the top band.
        int value = aqhi.equals("10+") ? 11 : Integer.parseInt(aqhi);
        return value <= 3 ? 0 : value <= 6 ? 1 : value == 7 ? 2 : value <= 10 ? 3 : 4;
    }

    private static void assertBand(View page, String number, int band) {
        Resources resources = page.getResources();
        TextView riskNum = page.findViewById(R.id.risk_num);
        assertEquals(number, riskNum.getText().toString());
        assertEquals(resources.getColor(COLOURS[band]), riskNum.getCurrentTextColor());
        ImageView image = page.findViewById(R.id.risk_image);
        // The image's background must have been made from the drawable named "aqhi_" plus the
        // band.
        assertEquals(resources.getIdentifier("aqhi_" + BANDS[band], "drawable", page.getContext().getPackageName()),
                shadowOf(image.getBackground()).getCreatedFromResId());
        int[] advice = {R.id.people1_advice, R.id.people2_advice, R.id.people3_advice, R.id.people4_advice};
        for (int i = 0; i < 4; i++) {
            // Advice strings are named by group number 1 to 4 and band, for example
            // people_advice2_high.
            String name = "people_advice" + (i + 1) + "_" + BANDS[band];
            assertEquals(resources.getString(resources.getIdentifier(name, "string", page.getContext().getPackageName())),
                    ((TextView) page.findViewById(advice[i])).getText().toString());
        }
    }

    /** A finger drags the pager one page width (1: to the page before, -1: to the page after). */
    private static void swipe(ViewPager pager, int direction) {
        pager.beginFakeDrag();
        for (int i = 0; i < 4; i++) {
            // Four drags of a quarter width each add up to one page width. Positive moves go to
            // the page before.
            pager.fakeDragBy(direction * pager.getWidth() / 4f);
        }
        pager.endFakeDrag();
        // Idles the looper so the pager settles on its new page before it is read.
        shadowOf(getMainLooper()).idle();
    }

    /** The page that fills the pager now. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one filling it.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }
}
