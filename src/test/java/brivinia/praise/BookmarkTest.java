package brivinia.praise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import brivinia.praise.Activity.AirDetailActivity;
import brivinia.praise.Activity.BookMarkActivity;
import brivinia.praise.Activity.EditBookMarkActivity;
import brivinia.praise.Activity.MainActivity;
import brivinia.praise.Activity.SelectedForecastActivity;
import brivinia.praise.util.Bookmark;
import brivinia.praise.util.BookmarkAdapter2;
import brivinia.praise.util.Utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookmark list opened from the main page: each bookmark's AQHI now and its lowest and highest
 * today and tomorrow, reordering, opening a bookmark, and editing it with its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    /**
     * A fixed offset, so hour() and day() cut the forecast into days the same way all year.
     */
    private static final ZoneId HONG_KONG = ZoneId.of("GMT+8");
    /**
     * Formats the hour sent to the server, for example 2 pm on a day as that date followed by
     * "14".
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHH");
    private static final String SERVER = "http://127.0.0.1:5075/";
    /**
     * Volley's cache key for the app's list request: the POST method number, a dash and the URL.
     * The finished-request listener is matched against it, and answerListFromCache stores under
     * it.
     */
    private static final String LIST_REQUEST = Request.Method.POST + "-http://aqhi-server.example:5075/BookmarkAQHIListForecastJson";

    @Test
    public void listShowsEachBookmarkWithItsRangesForTodayAndTomorrow() throws InterruptedException {
        // The server reply fetched further down is asked for hour(), so the app's request must
        // fall in the same hour.
        awayFromHourChange();
        MainActivity main = AppFlow.startApp(22.3, 114.17);
        AppFlow.clickNavigation(main, R.string.nav_bookmark);
        ActivityController<BookMarkActivity> screen = AppFlow.openController(main, BookMarkActivity.class);
        BookMarkActivity empty = screen.get();
        // With nothing saved yet, the list shows its tips and hides the empty list.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tips).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.bookmark_list).getVisibility());

        // Bookmarks added meanwhile show when the screen comes back.
        save(main, "Harbour Road", "Tai Po Road");
        // The bookmarks are saved while the list is open, so the screen has to go through restart
        // and resume before it reads them. The looper is then idled to run the work it posts.
        screen.pause().stop().restart().resume();
        shadowOf(getMainLooper()).idle();
        BookMarkActivity list = screen.visible().get();
        waitForNumbers(list);
        // The points are the first two of save(), so the reply's rows are in the same order as the
        // list.
        String reply = fetch("BookmarkAQHIListForecastJson", "lats", "[22.2801,22.4501]", "lons", "[114.1723,114.1688]",
                "time", hour().format(STAMP));
        int[][] rows = new Gson().fromJson(new JsonParser().parse(reply).getAsJsonObject().get("AQHI"), int[][].class);
        assertEquals(2, rows.length);
        assertRow(list, 0, "Harbour Road", rows[0]);
        assertRow(list, 1, "Tai Po Road", rows[1]);

        // Later requests, the list's and a row's, start no more worker threads.
        long threads = AppFlow.requestThreads();
        AtomicBoolean listAnswered = new AtomicBoolean();
        // Sets a flag once the list request, found by its cache key, has finished, so the wait
        // below can cover both the list reload and the row's forecast request.
        RequestQueue.RequestFinishedListener<Object> listener = request -> {
            if (LIST_REQUEST.equals(request.getCacheKey())) {
                listAnswered.set(true);
            }
        };
        Utils.getRequestQueue(list).addRequestFinishedListener(listener);
        screen.pause().stop().restart().resume();
        row(list, 0).findViewById(R.id.forecast_detail).performClick();
        // Clicking the forecast button fetches first and starts the forecast screen only
        // afterwards, hence the wait for a started activity.
        AppFlow.waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null && listAnswered.get());
        Utils.getRequestQueue(list).removeRequestFinishedListener(listener);
        assertEquals(threads, AppFlow.requestThreads());

        // Rows bound again to bookmarks with no reading show none.
        ((BookmarkAdapter2) ((RecyclerView) list.findViewById(R.id.bookmark_list)).getAdapter()).update(Utils.getBookmark(list));
        shadowOf(getMainLooper()).idle();
        assertEquals("-", ((TextView) row(list, 0).findViewById(R.id.aqhi_num)).getText().toString());
        assertEquals("", ((TextView) row(list, 1).findViewById(R.id.forecast_tomorrow_max)).getText().toString());
        assertEquals(list.getColor(R.color.black), ((TextView) row(list, 1).findViewById(R.id.forecast_today_min)).getCurrentTextColor());
    }

    @Test
    public void longPressAndDragReordersTheRowsAndSavesTheOrder() {
        MainActivity main = AppFlow.startApp(22.3, 114.17);
        // Three rows, so that the drag has two rows to pass.
        save(main, "Harbour Road", "Tai Po Road", "Ferry Street");
        AppFlow.clickNavigation(main, R.string.nav_bookmark);
        BookMarkActivity list = AppFlow.open(main, BookMarkActivity.class);
        waitForNumbers(list);

        View first = row(list, 0);
        // Three row heights from the first row's centre takes it past both other rows, making it
        // last. The new order must also be written back to storage.
        drag(list.findViewById(R.id.bookmark_list), first, 3 * first.getHeight());
        List<String> reordered = Arrays.asList("Tai Po Road", "Ferry Street", "Harbour Road");
        assertEquals(reordered, labels(list));
        assertEquals(reordered, savedNames(main));

        // Moves at or past the end are ignored.
        BookmarkAdapter2 adapter = (BookmarkAdapter2) ((RecyclerView) list.findViewById(R.id.bookmark_list)).getAdapter();
        // Index 3 is one past the last of three rows, so neither move changes the saved order.
        adapter.onItemMove(0, 3);
        adapter.onItemMove(3, 0);
        assertEquals(reordered, savedNames(main));

        // A freshly opened list reads the order back from storage.
        AppFlow.clickNavigation(main, R.string.nav_bookmark);
        BookMarkActivity again = AppFlow.open(main, BookMarkActivity.class);
        waitForNumbers(again);
        assertEquals(reordered, labels(again));
    }

    @Test
    public void rowOpensTheMapTheForecastAndTheEditor() throws InterruptedException {
        awayFromHourChange();
        MainActivity main = AppFlow.startApp(22.3, 114.17);
        save(main, "Harbour Road", "Tai Po Road");
        AppFlow.clickNavigation(main, R.string.nav_bookmark);
        BookMarkActivity list = AppFlow.open(main, BookMarkActivity.class);
        waitForNumbers(list);

        // Row 1 is the second point of save(), so the map gets its coordinates with the bookmark
        // flag set.
        row(list, 1).findViewById(R.id.label).performClick();
        Intent map = AppFlow.open(list, AirDetailActivity.class).getIntent();
        assertTrue(map.getBooleanExtra("BOOKMARK", false));
        assertEquals(22.4501, map.getDoubleExtra("BOOKMARKLATITUDE", 0), 0);
        assertEquals(114.1688, map.getDoubleExtra("BOOKMARKLONGITUDE", 0), 0);

        row(list, 1).findViewById(R.id.forecast_detail).performClick();
        AppFlow.waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent forecast = AppFlow.open(list, SelectedForecastActivity.class).getIntent();
        assertEquals("Tai Po Road", forecast.getStringExtra("STREET_NAME"));
        // The forecast passed on must be exactly the server's reply for this bookmark and hour,
        // which is why awayFromHourChange ran first.
        assertEquals(fetch("forecastInformation/22.4501/114.1688/" + hour().format(STAMP)), forecast.getStringExtra("FORECAST_INFO"));

        row(list, 1).findViewById(R.id.edit_bookmark).performClick();
        EditBookMarkActivity edit = AppFlow.open(list, EditBookMarkActivity.class);
        assertEquals("Tai Po Road", ((EditText) edit.findViewById(R.id.edit_name)).getText().toString());
        assertEquals("Latitude: 22.4501", ((TextView) edit.findViewById(R.id.bookmark_latitude)).getText().toString());
        // The editor is told which list position it edits.
        assertEquals(1, edit.getIntent().getIntExtra("POSITION", -1));
    }

    @Test
    public void editRenamesPicksTheThresholdAndRegistersTheNotification() {
        MainActivity main = AppFlow.startApp(22.3, 114.17);
        save(main, "Harbour Road", "Tai Po Road");
        AppFlow.clickNavigation(main, R.string.nav_bookmark);
        // The list is built from main's started intent rather than through AppFlow.open, so that
        // its controller is kept. This lets the list be paused while the editor is shown and
        // resumed afterwards.
        ActivityController<BookMarkActivity> shown = Robolectric.buildActivity(BookMarkActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        BookMarkActivity list = shown.get();
        waitForNumbers(list);
        row(list, 1).findViewById(R.id.edit_bookmark).performClick();
        EditBookMarkActivity edit = AppFlow.open(list, EditBookMarkActivity.class);
        shown.pause().stop();

        RecyclerView thresholds = edit.findViewById(R.id.threshold);
        // A saved bookmark starts at threshold 7. With the switch off, scrolling the picker must
        // not move it.
        assertEquals("7", centred(thresholds));
        scroll(thresholds, 2);
        assertEquals("7", centred(thresholds));
        edit.findViewById(R.id.notification_switch).performClick();
        scroll(thresholds, 2);
        // With the switch on, two rows down from 7 gives 9.
        assertEquals("9", centred(thresholds));
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Home");
        edit.findViewById(R.id.edit).performClick();

        String device = deviceId(edit);
        // The server lists the registration as "latitude,longitude threshold name" with the new
        // name and threshold.
        AppFlow.waitUntil(() -> registrations(device).equals("22.4501,114.1688 9 Home\n"));
        AppFlow.waitUntil(edit::isFinishing);
        Bookmark saved = Utils.getBookmark(main).get(1);
        assertEquals(9, saved.getThreshold());
        assertTrue(saved.getNotified());
        assertEquals(Arrays.asList("Harbour Road", "Home"), savedNames(main));

        // Coming back, the list must show the renamed bookmark.
        shown.restart().resume();
        AppFlow.waitUntil(() -> labels(list).equals(Arrays.asList("Harbour Road", "Home")));
    }

    @Test
    public void rangesSplitAtHongKongMidnightAndShortRowsAreDropped() throws InterruptedException {
        awayFromHourChange();
        MainActivity main = AppFlow.startApp(22.3, 114.17);
        save(main, "Harbour Road", "Tai Po Road", "Ferry Street");
        // By the hour's day: today, tomorrow, the day after.
        int[] first = new int[48];
        // Each hour's value depends only on its Hong Kong day. The first row is 7 today and 4
        // tomorrow, and the third row is 3 today and 8 tomorrow. Both are 11 on the day after,
        // which assertRow ignores.
        int[] third = new int[48];
        for (int j = 0; j < 48; j++) {
            first[j] = new int[]{7, 4, 11}[day(j)];
            third[j] = new int[]{3, 8, 11}[day(j)];
        }
        // The first hour becomes 11, so the third row shows "10+" now and has a today's maximum of
        // 11. Its minimum stays 3 unless the current hour is the day's last.
        third[0] = 11;
        // 47 zeros, one hour short of 48. Spaces are taken out so the row reads "[0,0,…]". The
        // list must drop this bookmark.
        String shortRow = Arrays.toString(new int[47]).replace(" ", "");
        answerListFromCache(main, "{\"AQHI\":[" + Arrays.toString(first) + "," + shortRow + "," + Arrays.toString(third) + "]}");

        AppFlow.clickNavigation(main, R.string.nav_bookmark);
        BookMarkActivity list = AppFlow.open(main, BookMarkActivity.class);
        waitForNumbers(list);
        // The cached reply never expires on its own, so it is removed once the list has used it.
        Utils.getRequestQueue(main).getCache().remove(LIST_REQUEST);
        assertEquals(Arrays.asList("Harbour Road", "Ferry Street"), labels(list));
        assertRow(list, 0, "Harbour Road", first);
        assertRow(list, 1, "Ferry Street", third);
    }

    @Test
    public void connectionFailureShowsTheErrorDialog() throws IOException {
        MainActivity main = AppFlow.startApp(22.3, 114.17);
        save(main, "Harbour Road");
        ProxySelector direct = ProxySelector.getDefault();
        // Binding to port 0 gets a free port, and closing the socket leaves nothing listening
        // there. Any connection made through it as a proxy is then refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", closed.getLocalPort())));
        try {
            AppFlow.clickNavigation(main, R.string.nav_bookmark);
            AppFlow.open(main, BookMarkActivity.class);
            AppFlow.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            // The default proxy selector belongs to the whole JVM, so it is put back even if the
            // wait fails.
            ProxySelector.setDefault(direct);
        }
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog shows the app's connection error text.
        assertEquals(main.getString(R.string.connection_error), message.getText().toString());
    }

    @Test
    public void eachSwitchChangeSendsItsRequestAndDeleteUnregisters() {
        MainActivity main = AppFlow.startApp(22.3, 114.17);
        String device = deviceId(main);
        // Off to on adds the registration, on to on updates it, on to off unregisters it.
        edit(main, false, true, 7, R.id.edit);
        AppFlow.waitUntil(() -> registrations(device).equals("22.3,114.17 7 Home\n"));
        edit(main, true, true, 4, R.id.edit);
        AppFlow.waitUntil(() -> registrations(device).equals("22.3,114.17 4 Home\n"));
        edit(main, true, false, 4, R.id.edit);
        AppFlow.waitUntil(() -> registrations(device).isEmpty());
        // Off to off sends nothing.
        fetch("addBookmark", "cur_lat", "22.3", "cur_lon", "114.17", "device_id", device, "device_type", "1",
                "threshold", "7", "name", "Home");
        edit(main, false, false, 2, R.id.edit);
        // Waits a second of wall-clock time to give any request a chance to arrive before the
        // registration is checked unchanged.
        long later = System.currentTimeMillis() + 1000;
        AppFlow.waitUntil(() -> System.currentTimeMillis() > later);
        assertEquals("22.3,114.17 7 Home\n", registrations(device));
        // Delete removes the bookmark and unregisters it.
        edit(main, true, true, 7, R.id.delete);
        AppFlow.waitUntil(() -> registrations(device).isEmpty());
        assertTrue(Utils.getBookmark(main).isEmpty());
    }

    @Test
    public void aServerErrorIsShownAndOnlyDoneSendsAgain() {
        MainActivity main = AppFlow.startApp(22.3, 114.17);
        String device = deviceId(main);
        EditBookMarkActivity add = edit(main, false, true, 7, 0);
        // The server answers every request with an error until start() is called again.
        StandInServerProcess.failEveryRequest();
        add.findViewById(R.id.edit).performClick();
        // After the failure one error dialog is shown and Done is enabled again, so it can be
        // pressed to retry.
        AppFlow.waitUntil(() -> ShadowDialog.getShownDialogs().size() == 1 && add.findViewById(R.id.edit).isEnabled());
        StandInServerProcess.start();
        add.findViewById(R.id.edit).performClick();
        AppFlow.waitUntil(() -> registrations(device).equals("22.3,114.17 7 Home\n"));

        // A failed delete is shown; the bookmark is gone, so nothing can be sent for it again.
        EditBookMarkActivity delete = edit(main, true, true, 7, 0);
        StandInServerProcess.failEveryRequest();
        delete.findViewById(R.id.delete).performClick();
        AppFlow.waitUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
        StandInServerProcess.start();
        // Both buttons stay disabled after a failed delete, and storage is already empty.
        assertFalse(delete.findViewById(R.id.edit).isEnabled());
        assertFalse(delete.findViewById(R.id.delete).isEnabled());
        assertTrue(Utils.getBookmark(main).isEmpty());
    }

    /** Saves bookmarks as the map's sheet does, at fixed points in list order. */
    private static void save(Context context, String... names) {
        // Only three points, so at most three names can be passed. The Bookmark constructor takes
        // longitude before latitude.
        double[][] points = {{22.2801, 114.1723}, {22.4501, 114.1688}, {22.3001, 114.1701}};
        ArrayList<Bookmark> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            list.add(new Bookmark(points[i][1], points[i][0], names[i]));
        }
        Utils.saveBookmark(context, list);
    }

    /**
     * Saves one bookmark with that flag and threshold, opens its editor once the list shows its
     * numbers, sets the switch, presses the button (none for 0); returns the editor.
     */
    private static EditBookMarkActivity edit(MainActivity main, boolean notified, boolean notify, int threshold, int button) {
        ArrayList<Bookmark> saved = new ArrayList<>();
        // Readings are -1, so the list shows "-" until the server answers. The threshold and the
        // notified flag are the ones being tested.
        saved.add(new Bookmark(114.17, 22.3, "Home", -1, -1, -1, -1, -1, threshold, notified));
        Utils.saveBookmark(main, saved);
        AppFlow.clickNavigation(main, R.string.nav_bookmark);
        BookMarkActivity list = AppFlow.open(main, BookMarkActivity.class);
        waitForNumbers(list);
        row(list, 0).findViewById(R.id.edit_bookmark).performClick();
        EditBookMarkActivity edit = AppFlow.open(list, EditBookMarkActivity.class);
        SwitchCompat notification = edit.findViewById(R.id.notification_switch);
        // The switch is clicked only when it differs, since each click flips it.
        if (notification.isChecked() != notify) {
            notification.performClick();
        }
        if (button != 0) {
            edit.findViewById(button).performClick();
        }
        return edit;
    }

    /**
     * The row shows the name, the first hour's AQHI and the lowest and highest of today and of
     * tomorrow, days in Hong Kong, each as its number ("10+" above 10) in its band's colour.
     */
    private static void assertRow(BookMarkActivity list, int position, String name, int[] hourly) {
        // Minimums start at 99 and maximums at -1, so the first hour of each day replaces both.
        // Even slots hold minimums and odd slots maximums, for today (0, 1) and tomorrow (2, 3).
        int[] ranges = {99, -1, 99, -1};
        for (int j = 0; j < hourly.length; j++) {
            // Hours on the day after are skipped. For example, at 22:00 hours 0 to 1 are today,
            // hours 2 to 25 are tomorrow, and hours 26 and later are left out.
            if (day(j) < 2) {
                ranges[2 * day(j)] = Math.min(ranges[2 * day(j)], hourly[j]);
                ranges[2 * day(j) + 1] = Math.max(ranges[2 * day(j) + 1], hourly[j]);
            }
        }
        View row = row(list, position);
        assertEquals(name, ((TextView) row.findViewById(R.id.label)).getText().toString());
        int[] ids = {R.id.aqhi_num, R.id.forecast_today_min, R.id.forecast_today_max,
                R.id.forecast_tomorrow_min, R.id.forecast_tomorrow_max};
        int[] expected = {hourly[0], ranges[0], ranges[1], ranges[2], ranges[3]};
        for (int i = 0; i < ids.length; i++) {
            int aqhi = expected[i];
            TextView view = row.findViewById(ids[i]);
            assertEquals(aqhi > 10 ? "10+" : String.valueOf(aqhi), view.getText().toString());
            // Colour bands are 1 to 3 green, 4 to 6 orange, 7 red, 8 to 10 brown and above 10
            // black.
            int band = aqhi <= 3 ? R.color.labelGreen : aqhi <= 6 ? R.color.labelOrange : aqhi == 7 ? R.color.labelRed
                    : aqhi <= 10 ? R.color.labelBrown : R.color.labelBlack;
            assertEquals(list.getResources().getColor(band), view.getCurrentTextColor());
        }
    }

    /** The current hour in Hong Kong, where the forecast starts. */
    private static ZonedDateTime hour() {
        // Truncated to the hour, so that minutes do not shift hour j across midnight.
        return ZonedDateTime.now(HONG_KONG).truncatedTo(ChronoUnit.HOURS);
    }

    /** 0 when the forecast's hour j falls today in Hong Kong, 1 tomorrow, 2 the day after. */
    private static int day(int j) {
        // Counts calendar days between local dates. At 22:00, hour 2 is midnight, giving 1.
        return (int) ChronoUnit.DAYS.between(hour().toLocalDate(), hour().plusHours(j).toLocalDate());
    }

    /** Waits until the list's rows show the numbers of the server's reply. */
    private static void waitForNumbers(BookMarkActivity list) {
        // The row is null until the list lays it out. It shows "-" until the server's numbers are
        // bound.
        AppFlow.waitUntil(() -> row(list, 0) != null
                && !"-".contentEquals(((TextView) row(list, 0).findViewById(R.id.aqhi_num)).getText()));
    }

    private static View row(BookMarkActivity list, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) list.findViewById(R.id.bookmark_list))
                .findViewHolderForAdapterPosition(position);
        // The holder is null for positions that are not laid out, or that are past the end. The
        // loop in labels relies on this to stop.
        return holder == null ? null : holder.itemView;
    }

    private static List<String> labels(BookMarkActivity list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; row(list, i) != null; i++) {
            labels.add(((TextView) row(list, i).findViewById(R.id.label)).getText().toString());
        }
        return labels;
    }

    private static List<String> savedNames(Context context) {
        List<String> names = new ArrayList<>();
        for (Bookmark bookmark : Utils.getBookmark(context)) {
            names.add(bookmark.getStreetName());
        }
        return names;
    }

    /** Long-presses the row, then drags it down by the given distance in small steps and lets go. */
    private static void drag(RecyclerView list, View row, float distance) {
        long down = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A second held still exceeds the long-press timeout, so the drag starts before any move.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Twelve moves of distance/12 each, with 50 ms between them for the list to react. A drag
        // of three row heights moves a quarter row per step.
        for (int step = 1; step <= 12; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y + distance * step / 12, 0));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + distance, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Scrolls the threshold list by whole rows as a fling would, and lets it settle. */
    private static void scroll(RecyclerView thresholds, int rows) {
        // Scrolls by whole rows, using the height of the first child row.
        thresholds.smoothScrollBy(0, rows * thresholds.getChildAt(0).getHeight());
        // Waits for the scroll to stop, then idles a second more for any snapping to finish.
        AppFlow.waitUntil(() -> thresholds.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The text of the threshold row at the middle of the list. */
    private static String centred(RecyclerView thresholds) {
        int middle = thresholds.getHeight() / 2;
        for (int i = 0; i < thresholds.getChildCount(); i++) {
            View child = thresholds.getChildAt(i);
            // Only a row strictly straddling the middle counts. If none does, the result is null.
            if (child.getTop() < middle && child.getBottom() > middle) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    /** This install's id, as the app gets it to name the device to the server. */
    private static String deviceId(Activity activity) {
        String[] token = new String[1];
        // The token is set in the success callback, so the looper is idled before it is read. It
        // stays null if the task has not succeeded by then.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(activity, result -> token[0] = result.getToken());
        shadowOf(getMainLooper()).idle();
        return token[0];
    }

    /** The stand-in server's registrations of the device, a line each: "latitude,longitude threshold name". */
    private static String registrations(String device) {
        return fetch("registrations/" + device);
    }

    /** The app's request cache answers the list's requests with this reply, until removed. */
    private static void answerListFromCache(Context context, String reply) {
        Cache cache = Utils.getRequestQueue(context).getCache();
        Cache.Entry entry = new Cache.Entry();
        entry.data = reply.getBytes(StandardCharsets.UTF_8);
        // The maximum ttl and soft ttl keep the entry from ever going stale or being refreshed.
        entry.ttl = Long.MAX_VALUE;
        entry.softTtl = Long.MAX_VALUE;
        // The header fields are given empty collections rather than left unset.
        entry.responseHeaders = new HashMap<>();
        entry.allResponseHeaders = new ArrayList<>();
        cache.put(LIST_REQUEST, entry);
    }

    /** Asks the stand-in server directly: a GET, or a POST of the given form fields (plain characters). */
    private static String fetch(String path, String... form) {
        try {
            // NO_PROXY keeps these calls off whatever default proxy a test has set.
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection(Proxy.NO_PROXY);
            if (form.length > 0) {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < form.length; i += 2) {
                    // Pairs of name and value are joined with "&" without URL encoding, so values
                    // must need no escaping.
                    body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(form[i + 1]);
                }
                // Writing a body makes HttpURLConnection send a POST. Without form fields the
                // request stays a GET.
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Unchecked, so the method can be called from the lambdas passed to AppFlow.waitUntil.
            throw new UncheckedIOException(e);
        }
    }

    /** Waits out the last seconds of an hour, so that the app and the test reckon with the same hour. */
    private static void awayFromHourChange() throws InterruptedException {
        // The milliseconds left in the current hour. At xx:59:50, 10 000 are left, so the method
        // sleeps 10.1 s into the next hour.
        long left = 3600_000 - System.currentTimeMillis() % 3600_000;
        if (left < 20_000) {
            Thread.sleep(left + 100);
        }
    }
}
