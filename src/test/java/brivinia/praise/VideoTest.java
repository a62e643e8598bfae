/*
 * Tests the pollutant animations screen reached from the main page's navigation. Seven tabs each
 * set a video path under the animations URL and start playback, and only the chosen tab is
 * highlighted. The about button opens a web page, the chosen tab survives a stop and restart, and
 * close finishes the screen. The video and tab strip are sized as fractions of the display in
 * portrait and landscape. Both tests start from AppFlow.startApp, so they rely on the forecast
 * server.
 */
package brivinia.praise;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;
import java.net.URL;

import brivinia.praise.Activity.MainActivity;
import brivinia.praise.Activity.VideoActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pollutant animations screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Each tab's video path is this prefix followed by the tab's name.
     */
    private static final String ANIMATIONS = "http://forecast-server.example:5075/AQHIAnimations/";

    @Test
    public void tabsChooseTheAnimationAndCloseLeaves() throws IOException {
        MainActivity main = AppFlow.startApp(22.3193, 114.1694);
        AppFlow.clickNavigation(main, R.string.nav_animation);
        ActivityController<VideoActivity> controller = AppFlow.openController(main, VideoActivity.class);
        VideoActivity video = controller.get();
        LinearLayout tabs = video.findViewById(R.id.options);
        VideoView view = video.findViewById(R.id.video_view);
        assertEquals(7, tabs.getChildCount());
        assertChosen(tabs, 0);
        assertEquals(ANIMATIONS + "AQHI", shadowOf(view).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

        // Names in tab order; index i matches child i of the tab strip.
        String[] names = {"AQHI", "AR", "NO2", "O3", "PM2.5", "PM10", "SO2"};
        // Moves forward, to the last tab and back again; ending on tab 1 (AR) is what the restart
        // check below relies on.
        for (int i : new int[]{4, 6, 1}) {
            // Suspending first means the START state checked below must come from the click
            // restarting playback.
            view.suspend();
            tabs.getChildAt(i).performClick();
            assertChosen(tabs, i);
            assertEquals(ANIMATIONS + names[i], shadowOf(view).getVideoPath());
            // Asks the server for the path and checks that it serves an mp4.
            assertEquals("video/mp4", new URL(shadowOf(view).getVideoPath()).openConnection().getContentType());
            assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        }

        video.findViewById(R.id.info_b).performClick();
        Intent about = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals(Uri.parse("http://project-site.example/index.php/about-praise/"), about.getData());
        // Back from the about page, the chosen tab's animation plays again.
        view.suspend();
        // Stop, restart and resume mimic returning from the browser.
        controller.pause().stop().restart().resume();
        assertChosen(tabs, 1);
        assertEquals(ANIMATIONS + "AR", shadowOf(view).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

        video.findViewById(R.id.video_close).performClick();
        // The screen may finish from a posted action, so the test polls.
        AppFlow.waitUntil(video::isFinishing);
    }

    @Test
    public void videoAndTabsAreSizedByOrientation() {
        MainActivity main = AppFlow.startApp(22.3193, 114.1694);
        AppFlow.clickNavigation(main, R.string.nav_animation);
        VideoActivity portrait = AppFlow.open(main, VideoActivity.class);
        DisplayMetrics dm = portrait.getResources().getDisplayMetrics();
        ViewGroup.MarginLayoutParams video = params(portrait, R.id.video_view);
        // With a height of 800 px, the video is 400 px tall with a 200 px bottom margin; integer
        // division truncates.
        assertEquals(dm.heightPixels / 2, video.height);
        assertEquals(dm.heightPixels / 4, video.bottomMargin);
        assertEquals(dm.widthPixels * 4 / 5, params(portrait, R.id.options).width);

        // Turning the device builds the screen again from the same intent.
        RuntimeEnvironment.setQualifiers("+land");
        VideoActivity landscape = Robolectric.buildActivity(VideoActivity.class, portrait.getIntent()).setup().get();
        dm = landscape.getResources().getDisplayMetrics();
        video = params(landscape, R.id.video_view);
        // Landscape uses 90% of the height, so 480 px gives 432 px.
        assertEquals(dm.heightPixels * 9 / 10, video.height);
        assertEquals(video.leftMargin, video.rightMargin);
        // The width beside a span equal to the video height is split evenly: 800 − 432 = 368, so
        // 184 on each side; the delta of 1 absorbs an odd pixel.
        assertEquals(dm.widthPixels - video.height, video.leftMargin * 2, 1);
        assertEquals(dm.widthPixels * 2 / 5, params(landscape, R.id.options).width);
    }

    /** Only the given tab is highlighted: blue ground, white text. */
    private static void assertChosen(LinearLayout tabs, int chosen) {
        int blue = ContextCompat.getColor(tabs.getContext(), R.color.holo_blue);
        int white = ContextCompat.getColor(tabs.getContext(), R.color.white);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            // A background that is not a ColorDrawable counts as not highlighted.
            boolean blueGround = tab.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) tab.getBackground()).getColor() == blue;
            assertEquals(i == chosen, blueGround);
            // The text colour inverts: white on the chosen tab, blue on the others.
            assertEquals(i == chosen ? white : blue, ((TextView) tab.getChildAt(0)).getCurrentTextColor());
        }
    }

    private static ViewGroup.MarginLayoutParams params(VideoActivity activity, int id) {
        // The cast requires the parent to give margin layout params.
        return (ViewGroup.MarginLayoutParams) activity.findViewById(id).getLayoutParams();
    }
}
