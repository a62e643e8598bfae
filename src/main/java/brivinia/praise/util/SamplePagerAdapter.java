/*
 * Serves mSize health pages to a ViewPager, each inflated from R.layout.health in instantiateItem
 * and filled by position. Positions 0 to 3 each get their own range text, color, drawable,
 * percentage text and four advice strings, and position 4 or higher gets the last set. Each page's
 * close button sends a back key press, and the description and percentage views are sized from the
 * screen width. addItem and removeItem change only the page count.
 */
package brivinia.praise.util;

import android.app.Instrumentation;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brivinia.praise.R;

import java.util.Random;

/**
 * Health page
 */

public class SamplePagerAdapter extends PagerAdapter {

    private final Random random = new Random();

    /**
     * Reassigned on every instantiateItem, so these point to the views of the page built most
     * recently, which may be a neighbor the pager built ahead rather than the page on screen.
     */
    private TextView riskDescription;
    private ImageView riskImage;
    private TextView riskPercentage;

    private Context context;
    /**
     * instantiateItem dereferences context and this inflater, so only the Context constructor
     * gives an adapter that can build pages.
     */
    private LayoutInflater layoutInflater;

    private boolean tabletSize;
    /**
     * Page count returned by getCount; removeItem keeps it at zero or above.
     */
    private int mSize;

    /**
     * Construction method
     *
     * @param count Overall page numbers
     */
    public SamplePagerAdapter(int count) {
        // Leaves context and layoutInflater null.
        mSize = count;
    }

    /**
     * Construction method
     *
     * @param c Context
     */
    public SamplePagerAdapter(Context c) {
        // Five pages, one for each branch in instantiateItem.
        mSize = 5;
        context = c;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because the key is the view added in instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = layoutInflater.inflate(R.layout.health, container, false);

        // Read on each page build; when true, riskImage is also resized below.
        tabletSize = context.getResources().getBoolean(R.bool.isTablet);

        riskDescription = (TextView) itemView.findViewById(R.id.risk_description);
        riskImage = (ImageView) itemView.findViewById(R.id.risk_image);
        riskPercentage = (TextView) itemView.findViewById(R.id.percentage);

        ImageView close = (ImageView) itemView.findViewById(R.id.health_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // close health view
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Runs on a new thread because Instrumentation's synchronous key calls
                            // cannot run on the main thread; any failure is only printed.
                            Instrumentation inst = new Instrumentation();
                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });

        // Every position above 3 takes the last branch, so pages added by addItem repeat that set.
        if (position == 0) { //low
            TextView risk_num = (TextView) itemView.findViewById(R.id.risk_num);
            risk_num.setText("1 - 3");

            risk_num.setTextColor(itemView.getResources().getColor(R.color.labelGreen));

            ImageView risk_image = (ImageView) itemView.findViewById(R.id.risk_image);
            risk_image.setBackground(itemView.getResources().getDrawable(R.drawable.aqhi_low));

            riskPercentage.setText("0%~5.64%");

            TextView people1Advice = (TextView) itemView.findViewById(R.id.people1_advice);
            people1Advice.setText(itemView.getResources().getString(R.string.people_advice1_low));

            TextView people2Advice = (TextView) itemView.findViewById(R.id.people2_advice);
            people2Advice.setText(itemView.getResources().getString(R.string.people_advice2_low));

            TextView people3Advice = (TextView) itemView.findViewById(R.id.people3_advice);
            people3Advice.setText(itemView.getResources().getString(R.string.people_advice3_low));

            TextView people4Advice = (TextView) itemView.findViewById(R.id.people4_advice);
            people4Advice.setText(itemView.getResources().getString(R.string.people_advice4_low));

        } else if (position == 1) { //moderate
            TextView risk_num = (TextView) itemView.findViewById(R.id.risk_num);
            risk_num.setText("4 - 6");

            risk_num.setTextColor(itemView.getResources().getColor(R.color.labelOrange));

            ImageView risk_image = (ImageView) itemView.findViewById(R.id.risk_image);
            risk_image.setBackground(itemView.getResources().getDrawable(R.drawable.aqhi_moderate));

            riskPercentage.setText("5.65%~11.29%");

            TextView people1Advice = (TextView) itemView.findViewById(R.id.people1_advice);
            people1Advice.setText(itemView.getResources().getString(R.string.people_advice1_moderate));

            TextView people2Advice = (TextView) itemView.findViewById(R.id.people2_advice);
            people2Advice.setText(itemView.getResources().getString(R.string.people_advice2_moderate));

            TextView people3Advice = (TextView) itemView.findViewById(R.id.people3_advice);
            people3Advice.setText(itemView.getResources().getString(R.string.people_advice3_moderate));

            TextView people4Advice = (TextView) itemView.findViewById(R.id.people4_advice);
            people4Advice.setText(itemView.getResources().getString(R.string.people_advice4_moderate));

        } else if (position == 2) { //high
            TextView risk_num = (TextView) itemView.findViewById(R.id.risk_num);
            risk_num.setText("7");

            risk_num.setTextColor(itemView.getResources().getColor(R.color.labelRed));

            ImageView risk_image = (ImageView) itemView.findViewById(R.id.risk_image);
            risk_image.setBackground(itemView.getResources().getDrawable(R.drawable.aqhi_high));

            riskPercentage.setText("11.30%~12.91%");

            TextView people1Advice = (TextView) itemView.findViewById(R.id.people1_advice);
            people1Advice.setText(itemView.getResources().getString(R.string.people_advice1_high));

            TextView people2Advice = (TextView) itemView.findViewById(R.id.people2_advice);
            people2Advice.setText(itemView.getResources().getString(R.string.people_advice2_high));

            TextView people3Advice = (TextView) itemView.findViewById(R.id.people3_advice);
            people3Advice.setText(itemView.getResources().getString(R.string.people_advice3_high));

            TextView people4Advice = (TextView) itemView.findViewById(R.id.people4_advice);
            people4Advice.setText(itemView.getResources().getString(R.string.people_advice4_high));

        } else if (position == 3) { //very high
            TextView risk_num = (TextView) itemView.findViewById(R.id.risk_num);
            risk_num.setText("8-10");

            risk_num.setTextColor(itemView.getResources().getColor(R.color.labelBrown));

            ImageView risk_image = (ImageView) itemView.findViewById(R.id.risk_image);
            risk_image.setBackground(itemView.getResources().getDrawable(R.drawable.aqhi_very_high));

            riskPercentage.setText("12.91%~19.37%");

            TextView people1Advice = (TextView) itemView.findViewById(R.id.people1_advice);
            people1Advice.setText(itemView.getResources().getString(R.string.people_advice1_very_high));

            TextView people2Advice = (TextView) itemView.findViewById(R.id.people2_advice);
            people2Advice.setText(itemView.getResources().getString(R.string.people_advice2_very_high));

            TextView people3Advice = (TextView) itemView.findViewById(R.id.people3_advice);
            people3Advice.setText(itemView.getResources().getString(R.string.people_advice3_very_high));

            TextView people4Advice = (TextView) itemView.findViewById(R.id.people4_advice);
            people4Advice.setText(itemView.getResources().getString(R.string.people_advice4_very_high));

        } else { //serious
            TextView risk_num = (TextView) itemView.findViewById(R.id.risk_num);
            risk_num.setText("10+");

            risk_num.setTextColor(itemView.getResources().getColor(R.color.labelBlack));

            ImageView risk_image = (ImageView) itemView.findViewById(R.id.risk_image);
            risk_image.setBackground(itemView.getResources().getDrawable(R.drawable.aqhi_serious));

            riskPercentage.setText(">19.37%");

            TextView people1Advice = (TextView) itemView.findViewById(R.id.people1_advice);
            people1Advice.setText(itemView.getResources().getString(R.string.people_advice1_serious));

            TextView people2Advice = (TextView) itemView.findViewById(R.id.people2_advice);
            people2Advice.setText(itemView.getResources().getString(R.string.people_advice2_serious));

            TextView people3Advice = (TextView) itemView.findViewById(R.id.people3_advice);
            people3Advice.setText(itemView.getResources().getString(R.string.people_advice3_serious));

            TextView people4Advice = (TextView) itemView.findViewById(R.id.people4_advice);
            people4Advice.setText(itemView.getResources().getString(R.string.people_advice4_serious));

        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Sizes come from the screen width: on a 1080 px screen, width * 2 / 5 is 432, width / 10
        // is 108 and width / 6 is 180.
        Utils.changeScale(riskDescription, -1, width * 2 / 5);

        if (tabletSize)
            Utils.changeScaleAndMargin(riskImage, -1, -1, -1, width / 6, -1, -1);

        Utils.changeScaleAndMargin(riskPercentage, -1, width * 2 / 5, -1, width / 10, -1, -1);

        // Fills the pager; the returned view is the key that isViewFromObject compares.
        container.addView(itemView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        return itemView;
    }

    /**
     * Add a page
     */
    public void addItem() {
        // Pages already built are kept, since getItemPosition is not overridden and defaults to
        // unchanged; only new positions go through instantiateItem.
        mSize++;
        notifyDataSetChanged();
    }

    /**
     * Remove a page
     */
    public void removeItem() {
        mSize--;
        // Clamps at 0 so repeated removal never makes getCount negative.
        mSize = mSize < 0 ? 0 : mSize;

        notifyDataSetChanged();
    }
}
