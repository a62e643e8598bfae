package brivinia.praise;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

import brivinia.praise.Activity.MainActivity;
import brivinia.praise.Activity.SplashActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher screen: its intro, the one location fix, the forecast it fetches for that point and
 * the hand-over to the main page, with and without a server.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void introAsksPermissionTakesFixAndOpensMainPageTwoSecondsAfterForecast() throws Exception {
        // Returns at once if something already answers on the port, for example a server left
        // running by an earlier test.
        StandInServerProcess.start();
        // Only create() runs here, so the permission request made at creation can be inspected
        // before start and resume begin the intro.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        SplashActivity splash = controller.get();
        TextView slogan = splash.findViewById(R.id.slogan);
        assertEquals(0f, slogan.getAlpha(), 0f);

        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // This pops the permission dialog off the started-activity queue, so the assertNull
        // further down sees only what comes after it.
        shadowOf(splash).getNextStartedActivity(); // the permission dialog
        // The permission is granted in the application before the result is delivered, so any
        // permission check made while handling the result finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Shown, the intro plays out: the bar mask ends 700 px to the right and stays there, and
        // the slogan has faded in.
        controller.start().postCreate(null).resume().visible();
        // 1600 ms of looper time lets the slogan fade finish; the slide is then read from its
        // animation object rather than by waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(1f, slogan.getAlpha(), 0f);
        Animation slide = splash.findViewById(R.id.bar_mask).getAnimation();
        Transformation end = new Transformation();
        // Sampling 3000 ms after the animation's start gives its end state; MTRANS_X is the x
        // translation in that matrix.
        slide.getTransformation(slide.getStartTime() + 3000, end);
        float[] matrix = new float[9];
        end.getMatrix().getValues(matrix);
        assertEquals(700f, matrix[Matrix.MTRANS_X], 0f);

        // Once the forecast has arrived, the main page is due two seconds later.
        AppFlow.giveFix(22.3193, 114.1694);
        // This holds once a task is due more than 1.5 s ahead of now, which marks the two-second
        // hand-over posted after the forecast arrived.
        AppFlow.waitUntil(() -> shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis()
                > SystemClock.uptimeMillis() + 1500);
        // If the hand-over is due at t+2000, idling 1900 ms leaves it pending and the extra 200 ms
        // (t+2100) runs it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent main = shadowOf(splash).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void fixInsideHongKongIsUsedAndOneOutsideFallsBack() throws Exception {
        // Launches with this fix and returns the main activity; its intent carries the point and
        // the raw forecast body as extras.
        Intent inside = AppFlow.startApp(22.3193, 114.1694).getIntent();
        assertEquals(22.3193, inside.getDoubleExtra("LATITUDE", 0), 0);
        assertEquals(114.1694, inside.getDoubleExtra("LONGITUDE", 0), 0);
        assertEquals(forecast(22.3193, 114.1694), inside.getStringExtra("FORECAST_INFO"));

        // Shenzhen, north of the area
        Intent outside = AppFlow.startApp(22.62, 114.05).getIntent();
        // The real fix is dropped, and both the extras and the forecast below refer to this fixed
        // point.
        assertEquals(22.371742, outside.getDoubleExtra("LATITUDE", 0), 0);
        assertEquals(114.114538, outside.getDoubleExtra("LONGITUDE", 0), 0);
        assertEquals(forecast(22.371742, 114.114538), outside.getStringExtra("FORECAST_INFO"));

        // The server answers each point with its own values.
        assertNotEquals(new JSONObject(inside.getStringExtra("FORECAST_INFO")).getJSONArray("NO2").toString(),
                new JSONObject(outside.getStringExtra("FORECAST_INFO")).getJSONArray("NO2").toString());
    }

    @Test
    public void withoutServerErrorShowsOnceAndRequestIsRetriedUntilServerAnswers() {
        // No server: the one the tests started is stopped.
        StandInServerProcess.stop();
        // answers() only checks that a TCP connection to the port opens, so any other listener
        // there would make this case meaningless.
        assertFalse("a server the tests did not start answers on 127.0.0.1:5075", StandInServerProcess.answers());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() runs create through resume with the permission already granted.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppFlow.giveFix(22.3193, 114.1694);
        AppFlow.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Error", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(splash.getString(R.string.connection_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Ten seconds of failed retries: still one dialog and no main page.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            sleep(20);
        }
        // getShownDialogs counts every dialog shown in the test, so 1 means the retries raised no
        // second dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        StandInServerProcess.start();
        // After the restart, the pending retry loop succeeds and the main page opens with no
        // further input.
        AppFlow.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        AppFlow.open(splash, MainActivity.class);
    }

    @Test
    public void serverErrorIsRetriedWithTheErrorShownAndClosingTheScreenEndsTheRetries() {
        // The server process is swapped for an in-JVM HttpServer on the same port; answered counts
        // the 500 replies it sends.
        AtomicInteger answered = StandInServerProcess.failEveryRequest();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        AppFlow.giveFix(22.3193, 114.1694);
        // Waiting for at least three answers shows that the request is repeated and not just tried
        // once.
        AppFlow.waitUntil(() -> ShadowDialog.getLatestDialog() != null && answered.get() >= 3);
        assertEquals(controller.get().getString(R.string.connection_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        controller.pause().stop().destroy();
        // Real time for a request already in flight to land before the count is taken.
        sleep(500);
        int atClose = answered.get();
        // 6 s of looper time plus real sleeps, during which a still-running retry would raise the
        // count.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            sleep(20);
        }
        assertEquals(atClose, answered.get());
        // start() first stops the failing server and then relaunches the process, so later tests
        // find a server.
        StandInServerProcess.start();
    }

    /** The forecast the server gives for the point at the current hour (GMT+8). */
    private static String forecast(double latitude, double longitude) throws IOException {
        // The current hour in UTC+8 in the form yyyyMMddHH forms the last path part.
        String hour = DateTimeFormatter.ofPattern("yyyyMMddHH").format(ZonedDateTime.now(ZoneOffset.ofHours(8)));
        // Coordinates are written with Double.toString, for example 22.3193, in the order latitude
        // then longitude.
        URL url = new URL("http://forecast-server.example:5075/forecastInformation/" + latitude + "/" + longitude + "/" + hour);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown as unchecked so the tests need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
