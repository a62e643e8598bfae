/*
 * Shows a looping pager of health information pages with a dot indicator beneath it. The adapter
 * is set on the pager first and the indicator is bound afterwards, since the indicator draws its
 * dots from the pager's adapter.
 */
package brivinia.praise.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import brivinia.praise.R;
import brivinia.praise.page.LoopViewPager;
import brivinia.praise.util.SamplePagerAdapter;

import me.relex.circleindicator.CircleIndicator;

public class HealthInfoActivity extends AppCompatActivity {

    private LoopViewPager loopViewPager;
    private SamplePagerAdapter samplePagerAdapter;
    private CircleIndicator indicator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_info);
        DisplayMetrics dm1 = getApplicationContext().getResources().getDisplayMetrics();
        int screenHeight = dm1.heightPixels;
        int screenWidth = dm1.widthPixels;
        loopViewPager = findViewById(R.id.viewpager);
        indicator = findViewById(R.id.indicator);
        samplePagerAdapter = new SamplePagerAdapter(HealthInfoActivity.this);
        loopViewPager.setAdapter(samplePagerAdapter);
        indicator.setViewPager(loopViewPager);
    }

}
