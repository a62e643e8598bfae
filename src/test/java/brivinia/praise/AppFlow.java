package brivinia.praise;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import brivinia.praise.Activity.MainActivity;
import brivinia.praise.Activity.SplashActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way Android would for the tests: from its launcher screen, from screen to
 * screen by the intents each screen starts.
 */
public final class AppFlow {

    private AppFlow() {
    }

    /**
     * Starts the launcher screen with the location permission granted, gives the device one fix at
     * the given point and lets the app run until the main page is open.
     */
    public static MainActivity startApp(double latitude, double longitude) {
        StandInServerProcess.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        giveFix(latitude, longitude);
        waitUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        return open(splash.get(), MainActivity.class);
    }

    /**
     * The device reports one position fix.
     */
    public static void giveFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Builds and shows the activity that the given one started last.
     */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        return openController(from, type).get();
    }

    /**
     * Builds and shows the activity that the given one started last; returns its controller.
     */
    public static <T extends Activity> ActivityController<T> openController(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * The live worker threads of the app's request queues.
     */
    public static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * Clicks the main page's navigation entry that shows the given text.
     */
    public static void clickNavigation(MainActivity main, int textId) {
        ListView list = main.findViewById(R.id.navigation_list);
        String text = main.getString(textId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.contentEquals(((TextView) row.findViewById(R.id.navigation_text)).getText())) {
                row.performClick();
                return;
            }
        }
        fail("no navigation entry " + text);
    }

    /**
     * Runs the main looper, a little of its clock at a time, until the condition holds; replies
     * from the server arrive from worker threads meanwhile.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
