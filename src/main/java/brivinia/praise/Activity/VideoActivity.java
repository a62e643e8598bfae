/*
 * Shows air-quality animation videos streamed from a server, one for each of seven pollutant tabs,
 * with a close button and an info link. The name array, layoutList and textList share one index
 * order, so tab i selects name[i] as the video path suffix. onCreate finds the views in setLayout,
 * sizes them for portrait in adjustLayout, then resizes everything for the current orientation.
 * Tapping a tab resets every tab's colours, highlights the tapped one, stores its index in chosen
 * and starts its video. onStart plays the video for chosen, so a return to the screen reloads that
 * animation.
 */
package brivinia.praise.Activity;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import brivinia.praise.R;
import brivinia.praise.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class VideoActivity extends AppCompatActivity {

    private VideoView video;
    private ImageView close;
    private Button info;
    private ArrayList<RelativeLayout> layoutList;
    private ArrayList<TextView> textList;
    private RelativeLayout aqhi;
    private RelativeLayout ar;
    private RelativeLayout no2;
    private RelativeLayout o3;
    private RelativeLayout pm25;
    private RelativeLayout pm10;
    private RelativeLayout so2;
    private TextView aqhi_text;
    private TextView ar_text;
    private TextView no2_text;
    private TextView o3_text;
    private TextView pm25_text;
    private TextView pm10_text;
    private TextView so2_text;
    LinearLayout options;

    /**
     * The order must match layoutList and textList in setLayout, because one index picks the tab
     * and the video path suffix together.
     */
    private String[] name = new String[]{"AQHI", "AR", "NO2", "O3", "PM2.5", "PM10", "SO2"};
    // The highlighted tab, AQHI until another is chosen.
    private int chosen = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video);

        setLayout();
        adjustLayout();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One back key only, however often the button is tapped.
                v.setEnabled(false);
                // Simulate a back key press off the UI thread
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Instrumentation inst = new Instrumentation();
                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://project-site.example/index.php/about-praise/");
                // ACTION_VIEW with an http URI leaves the page to whatever app handles web links.
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setData(uri);
                startActivity(it);
            }
        });

        MediaController controller = new MediaController(VideoActivity.this);
        video.setMediaController(controller);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set again each time a new path is prepared, so every tab's animation
                // repeats.
                mp.setLooping(true);
            }
        });

        for (int i = 0; i < layoutList.size(); i++) {
            final int finalI = i;
            layoutList.get(finalI).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing all seven tabs first ensures only the tapped tab ends up
                    // highlighted.
                    reset(layoutList, textList);
                    layoutList.get(finalI).setBackgroundColor(getResources().getColor(R.color.holo_blue));
                    textList.get(finalI).setTextColor(getResources().getColor(R.color.white));
                    chosen = finalI;
                    // For example, tapping the fifth tab (index 4) requests the path ending in
                    // PM2.5.
                    video.setVideoPath("http://forecast-server.example:5075/AQHIAnimations/" + name[finalI]);
                    video.start();
                }
            });
        }

        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int hp = dm.heightPixels;
        int wp = dm.widthPixels;

        // This branch overrides the portrait sizes that adjustLayout already applied.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int video_h = (int) (hp * 0.9);
            // The cast applies before the division, so it is integer division. With hp 1080 and wp
            // 1920, video_h is 972 and video_s is (int)(948)/2, which is 474.
            int video_s = (int) (wp - hp * 0.9) / 2;
            Utils.changeScaleAndMargin(video, video_h, ViewGroup.LayoutParams.MATCH_PARENT, video_s, video_s, 0, 0);
            // With the same display, options become 60 high and 768 wide, and each tab 54 by
            // (int)(768/7), which is 109. The truncation leaves a few pixels of the strip
            // unfilled.
            Utils.changeScale(options, hp / 18, (int) (wp * 0.4));
            for (int i = 0; i < layoutList.size(); i++) {
                Utils.changeScale(layoutList.get(i), hp / 20, (int) ((wp * 0.4) / 7));
            }
            for (int i = 0; i < textList.size(); i++) {
                Utils.changeScale(textList.get(i), hp / 20, (int) ((wp * 0.4) / 7));
            }

            // setTextSize(float) uses scaled-pixel units, so 10 here and 12 in portrait follow the
            // user's font scale.
            aqhi_text.setTextSize(10);
            ar_text.setTextSize(10);
            no2_text.setTextSize(10);
            o3_text.setTextSize(10);
            pm25_text.setTextSize(10);
            pm10_text.setTextSize(10);
            so2_text.setTextSize(10);
        }
        else {
            // For a 1080 by 1920 portrait display, this passes a video value of 960, a last margin
            // argument of 480, and tabs 96 high by 123 wide.
            Utils.changeScaleAndMargin(video, (int) (hp*0.5), ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, (int) (hp * 0.25));
            Utils.changeScale(options, hp / 20, (int) (wp * 0.8));
            for (int i = 0; i < layoutList.size(); i++) {
                Utils.changeScale(layoutList.get(i), hp / 20, (int) ((wp*0.8) / 7));
            }
            for (int i = 0; i < textList.size(); i++) {
                Utils.changeScale(textList.get(i), hp / 20, (int) ((wp*0.8) / 7));
            }

            aqhi_text.setTextSize(12);
            ar_text.setTextSize(12);
            no2_text.setTextSize(12);
            o3_text.setTextSize(12);
            pm25_text.setTextSize(12);
            pm10_text.setTextSize(12);
            so2_text.setTextSize(12);
        }

    }

    @Override
    protected void onStart() {
        // Every start plays the animation of the highlighted tab.
        video.setVideoPath("http://forecast-server.example:5075/AQHIAnimations/" + name[chosen]);
        video.start();
        super.onStart();
    }

    private void setLayout() {
        close = (ImageView) findViewById(R.id.video_close);
        info = (Button) findViewById(R.id.info_b);
        video = (VideoView) findViewById(R.id.video_view);
        aqhi = (RelativeLayout) findViewById(R.id.video_aqhi);
        ar = (RelativeLayout) findViewById(R.id.video_ar);
        no2 = (RelativeLayout) findViewById(R.id.video_no2);
        o3 = (RelativeLayout) findViewById(R.id.video_o3);
        pm25 = (RelativeLayout) findViewById(R.id.video_pm25);
        pm10 = (RelativeLayout) findViewById(R.id.video_pm10);
        so2 = (RelativeLayout) findViewById(R.id.video_so2);
        aqhi_text = (TextView) findViewById(R.id.video_aqhi_text);
        ar_text = (TextView) findViewById(R.id.video_ar_text);
        no2_text = (TextView) findViewById(R.id.video_no2_text);
        o3_text = (TextView) findViewById(R.id.video_o3_text);
        pm25_text = (TextView) findViewById(R.id.video_pm25_text);
        pm10_text = (TextView) findViewById(R.id.video_pm10_text);
        so2_text = (TextView) findViewById(R.id.video_so2_text);
        // The HTML markup renders the digits as small subscripts. The AQHI and AR labels keep the
        // text from the layout.
        pm25_text.setText(Html.fromHtml("PM<sub><small>2.5</small></sub>"));
        no2_text.setText(Html.fromHtml("NO<sub><small>2</small></sub>"));
        o3_text.setText(Html.fromHtml("O<sub><small>3</small></sub>"));
        pm10_text.setText(Html.fromHtml("PM<sub><small>10</small></sub>"));
        so2_text.setText(Html.fromHtml("SO<sub><small>2</small></sub>"));

        // The initial highlight matches chosen's starting value of 0.
        aqhi.setBackgroundColor(getResources().getColor(R.color.holo_blue));
        aqhi_text.setTextColor(getResources().getColor(R.color.white));

        // These lists are read by the click handlers, adjustLayout and the orientation code, so
        // setLayout must run before any of them.
        layoutList = new ArrayList<>(Arrays.asList(aqhi, ar, no2, o3, pm25, pm10, so2));
        textList = new ArrayList<>(Arrays.asList(aqhi_text, ar_text, no2_text, o3_text, pm25_text, pm10_text, so2_text));

        options = (LinearLayout) findViewById(R.id.options);
    }

    private void adjustLayout() {
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int hp = dm.heightPixels;
        int wp = dm.widthPixels;
        // Applies the same tab sizing as the portrait branch in onCreate, but does not touch the
        // video.
        Utils.changeScale(options, hp / 20, (int) (wp * 0.8));
        for (int i = 0; i < layoutList.size(); i++) {
            Utils.changeScale(layoutList.get(i), hp / 20, (int) ((wp * 0.8) / 7));
        }
        for (int i = 0; i < textList.size(); i++) {
            Utils.changeScale(textList.get(i), hp / 20, (int) ((wp * 0.8) / 7));
        }
    }

    private void reset(ArrayList<RelativeLayout> layoutList, ArrayList<TextView> textList) {
        for (int i = 0; i < layoutList.size(); i++) {
            layoutList.get(i).setBackgroundColor(getResources().getColor(R.color.white));
            textList.get(i).setTextColor(getResources().getColor(R.color.holo_blue));
            // The outline drawable replaces the white colour set just above, so each tab rests on
            // the rectangle drawable until it is highlighted again.
            layoutList.get(i).setBackground(getResources().getDrawable(R.drawable.rectangle_holo_blue));
        }
    }
}
