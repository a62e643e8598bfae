/*
 * Checks the app's background parts through Robolectric. A messaging intent is resolved to
 * MyFirebaseMessagingService, the HTMLReadService page reader is watched through a local
 * broadcast, the recent-search provider is queried by URI, and the texts of GetAirPolutionImpl are
 * matched against a pattern. Services are built with Robolectric, and the tests call startCommand
 * on them directly, because a started service intent is only recorded. Results are read back from
 * shadows of the notification manager and the application.
 */
package brivinia.praise;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brivinia.praise.Activity.BookMarkActivity;
import brivinia.praise.Service.HTMLReadService;
import brivinia.praise.Service.MyFirebaseMessagingService;
import brivinia.praise.util.MySuggestionProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parts that run without a screen: push notifications, the page reader, the search
 * suggestions and the pollutant texts.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * The body the page reader must broadcast both for a missing page and for an address with no
     * server.
     */
    private static final String FALLBACK = "Cannot get notes, please try later.";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachMessagePostsNotificationThatOpensBookmarks() throws Exception {
        // The action must resolve through the manifest to the messaging service, and the message
        // fields travel as extras.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("from", "push-server").putExtra("loc", "Mong Kok").putExtra("threshold", "7");
        ResolveInfo declared = app.getPackageManager().resolveService(message, 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), declared.serviceInfo.name);
        // Two start commands act as two pushes, which must post two notifications yet leave a
        // single channel.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1).startCommand(0, 2);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        assertEquals(1, manager.getNotificationChannels().size());
        for (Notification notification : posted) {
            // The text joins the location, the first string, the threshold and the second string
            // with nothing added between them.
            assertEquals("Mong Kok" + app.getString(R.string.notification_part1) + "7" + app.getString(R.string.notification_part2),
                    notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Sending each notification's content intent must start the bookmark screen.
            notification.contentIntent.send();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(BookMarkActivity.class.getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void pageReaderBroadcastsThePage() {
        StandInServerProcess.start();
        String body = readPage("http://forecast-server.example:5075/index.php/about-praise/");
        assertTrue(body, body.startsWith("<html>") && body.contains("<h1>About praise</h1>"));
    }

    @Test
    public void pageReaderBroadcastsFallbackWhenThePageCannotBeHad() {
        StandInServerProcess.start();
        assertEquals(FALLBACK, readPage("http://forecast-server.example:5075/no-such-page"));
        assertEquals(FALLBACK, readPage("http://127.0.0.1:1/index.php/about-praise/"));
    }

    @Test
    public void savedQueriesComeBackAsSuggestions() {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(app, MySuggestionProvider.AUTHORITY, MySuggestionProvider.MODE);
        suggestions.saveRecentQuery("Mong Kok", null);
        suggestions.saveRecentQuery("Sha Tin", null);
        Uri uri = Uri.parse("content://" + MySuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> found = new ArrayList<>();
        // The query repeats until both entries show up, because saveRecentQuery writes off the
        // calling thread; an empty search argument asks the provider for every saved query.
        AppFlow.waitUntil(() -> {
            found.clear();
            try (Cursor cursor = app.getContentResolver().query(uri, null, " ?", new String[]{""}, null)) {
                while (cursor.moveToNext()) {
                    found.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
                }
            }
            return found.size() == 2;
        });
        assertTrue(found.containsAll(Arrays.asList("Mong Kok", "Sha Tin")));
    }

    @Test
    public void pollutantTextsGiveLabelAndValue() {
        GetAirPollutions pollutions = new GetAirPolutionImpl();
        String[] labels = {"O3", "NO2", "NOx", "SO2", "CO", "PM10", "PM25"};
        // In each of 100 rounds every text must fit the label format, and its number must be at
        // most 99.
        for (int round = 0; round < 100; round++) {
            String[] texts = {pollutions.getO3Details(114), pollutions.getNO2Details(114), pollutions.getNOxDetails(114),
                    pollutions.getSO2Details(114), pollutions.getCODetails(114), pollutions.getPM10Details(114),
                    pollutions.getPM25Details(114)};
            for (int i = 0; i < texts.length; i++) {
                // matches() needs the whole text to fit, so any trailing text fails.
                Matcher matcher = Pattern.compile("In this area " + labels[i] + " is : (\\d+)").matcher(texts[i]);
                assertTrue(texts[i], matcher.matches() && Integer.parseInt(matcher.group(1)) <= 99);
            }
        }
    }

    /**
     * Asks the page reader for a page, runs the service as Android would and returns the body it
     * broadcasts.
     */
    private String readPage(String url) {
        String[] body = new String[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                body[0] = intent.getStringExtra("body");
            }
        };
        // The receiver is registered before the service runs, so the broadcast cannot come before
        // there is a listener; the action and the extra key are the ones given to startActionGET.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("page"));
        HTMLReadService.startActionGET(app, url, "page", "body");
        // startActionGET only queues the intent, so the test checks where the intent goes and then
        // runs the service itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HTMLReadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(HTMLReadService.class, started).create().startCommand(0, 1);
        AppFlow.waitUntil(() -> body[0] != null);
        // Unregistering stops a later readPage call from writing into this call's array.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        return body[0];
    }
}
