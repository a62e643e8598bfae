/*
 * Builds a horizontal strip of forecast cells for a RecyclerView, where each Integer in appList is
 * both the item and its view type. The list holds blank cells (-1) at both ends, three title cells
 * (-2, -3, -4) placed by the current hour in GMT+8, and 48 values taken in order from the caller's
 * list. onCreateViewHolder turns a title type into a themed text cell and any other value into a
 * colored bar sized in elevenths of height. ViewHolder.onBind re-tints title text from lightFlag,
 * and updateList rebuilds the same layout for new data and the current hour.
 */
package brivinia.praise.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import brivinia.praise.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Adapter to collect forecast info
 */

public class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.ViewHolder> {

    /**
     * Cell width in dp; with elementMargin on each side, one cell counts as 14 dp when working out
     * how many cover the screen width.
     */
    private int elementWidth = 10;
    private int elementMargin = 2;

    private Context context;
    /**
     * Entry meanings: -1 blank, -2 to -4 titles, zero or more a bar value.
     */
    private List<Integer> appList;

    /**
     * Pixel height of a full bar; a value v up to 10 draws height * v / 11, and anything above 10
     * uses the whole height.
     */
    private int height;

    /**
     * Boxed, and unboxed whenever a holder is created or bound, so it must be set before the list
     * has items; the one-argument constructor leaves it null but also leaves the list empty.
     */
    private Boolean lightFlag;

    private boolean tabletSize;

    /**
     * Construction method
     *
     * @param context Context
     */
    public ForecastAdapter(Context context) {
        this.context = context;
        appList = new ArrayList<>();

        // Leaves appList empty and height at 0, so nothing is drawn until updateList fills the
        // list.
        tabletSize = context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Construction method
     *
     * @param context Context
     * @param data    Forecast data
     * @param h       Height needed for each item
     * @param b       Flag to identify light or dark theme
     */
    public ForecastAdapter(Context context, List<Integer> data, int h, Boolean b) {
        this.context = context;
        height = h;

        lightFlag = b;

        int i;
        appList = new ArrayList<>();
        tabletSize = context.getResources().getBoolean(R.bool.isTablet);

        // The hour comes from a fixed GMT+8 zone rather than the device zone, so title positions
        // follow that clock.
        Calendar time_calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        int check_hour = time_calendar.get(Calendar.HOUR_OF_DAY);

        // Screen width in pixels over the pixel size of one 14 dp cell, passed through Math.ceil;
        // elementNum, half of that rounded up, is the blank count per side. A quotient of 27 gives
        // 14.
        Double centerElementNum = Math.ceil(context.getResources().getDisplayMetrics().widthPixels / Utils.convertDpToPixels(elementWidth + elementMargin * 2));
        int elementNum = (int) Math.ceil(centerElementNum / 2);

        Log.e("adapter", "centerElementNum " + centerElementNum);

        // Both blank runs plus 48 values plus 3 titles; with elementNum 14 this is 79.
        int total = elementNum * 2 + 24 * 2 + 3;
        Log.e("total", "total is " + total);

        int counter = 0;

        // At hour 10, offsets from elementNum run: -2 at 0, data 1 to 14, -3 at 15, data 16 to 39,
        // -4 at 40, data 41 to 50. For any hour 0 to 23, -3 lands between offsets 2 and 25 and -4
        // between 27 and 50, so titles never collide and exactly 48 values are read; data needs at
        // least 48 entries or get throws.
        for (i = 0; i < total; i++) {
            if (i < elementNum) {
                appList.add(-1);
            } else if (i >= (total - elementNum)) {
                appList.add(-1);
            } else if (i == 0 + elementNum) {
                appList.add(-2);
            } else if (i == (24 - check_hour + elementNum + 1)) {
                appList.add(-3);
            } else if (i == 24 * 2 - check_hour + elementNum + 2) {
                appList.add(-4);
            } else {
                appList.add(data.get(counter));
                counter++;
            }
        }
    }

    /**
     * Update list
     *
     * @param data Data in new list
     */
    public void updateList(List<Integer> data) {
        int i;
        // Same layout as the constructor, with the hour and screen width read again; height and
        // lightFlag keep their earlier values.
        appList = new ArrayList<>();
        Calendar time_calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        int check_hour = time_calendar.get(Calendar.HOUR_OF_DAY);

        Double centerElementNum = Math.ceil(context.getResources().getDisplayMetrics().widthPixels / Utils.convertDpToPixels(elementWidth + elementMargin * 2));
        int elementNum = (int) Math.ceil(centerElementNum / 2);

        Log.e("adapter", "centerElementNum " + centerElementNum);

        int total = elementNum * 2 + 24 * 2 + 3;
        Log.e("total", "total is " + total);

        int counter = 0;

        for (i = 0; i < total; i++) {
            if (i < elementNum) {
                appList.add(-1);
            } else if (i >= (total - elementNum)) {
                appList.add(-1);
            } else if (i == 0 + elementNum) {
                appList.add(-2);
            } else if (i == (24 - check_hour + elementNum + 1)) {
                appList.add(-3);
            } else if (i == 24 * 2 - check_hour + elementNum + 2) {
                appList.add(-4);
            } else {
                appList.add(data.get(counter));
                counter++;
            }
        }

        // The list object was replaced and the titles may have moved with the hour, so every cell
        // is rebound.
        notifyDataSetChanged();
    }

    /**
     * Adjust for theme change
     *
     * @param flag ID for light and dark theme
     */
    public void updateStyle(Boolean flag) {
        // No refresh is triggered; existing title cells change color when next bound through
        // ViewHolder.onBind.
        lightFlag = flag;
    }


    /**
     * Holds a title's text view; blank and bar cells leave dateText null and are fully styled in
     * onCreateViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        VerticalTextView dateText;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            // Only title cells get dateText, so item_text must inflate a VerticalTextView. All
            // other holders keep it null, and onBind checks for that.
            if (viewType < -1) {
                dateText = (VerticalTextView) itemView;
                if (lightFlag) {
                    dateText.setTextColor(context.getResources().getColor(R.color.forecastSelect));
                } else {
                    dateText.setTextColor(context.getResources().getColor(R.color.darkForecastTextColor));
                }
            }
        }

        /**
         * Re-applies the theme color on each bind so reused title cells follow updateStyle;
         * position is not used.
         */
        public void onBind(int position) {
            if (lightFlag) {
                if (dateText != null) dateText.setTextColor(context.getResources().getColor(R.color.forecastSelect));
            } else {
                if (dateText != null) dateText.setTextColor(context.getResources().getColor(R.color.darkForecastTextColor));
            }
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        Log.e("data_change", "test " + viewType);

        if (viewType == -1){
            view = LayoutInflater.from(context).inflate(R.layout.item_empty, parent, false);
        } else if (viewType < -1) {
            // titles of each part, shown in a text view
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_text, parent, false);
            view = textView;

            if (lightFlag) {
                textView.setTextColor(context.getResources().getColor(R.color.forecastSelect));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.darkForecastTextColor));
            }

            // Text and size are set once per holder, which holds up because each title has its own
            // view type and a holder is reused only for that same title.
            switch (viewType) {
                case -2:
                    textView.setText(context.getResources().getText(R.string.forecast_today));

                    if (tabletSize) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.forecast_text_today_pad));
                    } else {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.forecast_text_today));
                    }

                    break;
                case -3:
                    textView.setText(context.getResources().getText(R.string.forecast_tomorrow));

                    if (tabletSize) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.forecast_text_tomorrow_pad));
                    } else {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.forecast_text_tomorrow));
                    }

                    break;
                case -4:
                    textView.setText(context.getResources().getText(R.string.forecast_after));

                    if (tabletSize) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.forecast_text_after_pad));
                    } else {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.forecast_text_after));
                    }

                    break;
            }
        } else {
            float d = context.getResources().getDisplayMetrics().density;
            view = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);


            ViewGroup.LayoutParams params = view.getLayoutParams();
            RecyclerView.LayoutParams marginParams = (RecyclerView.LayoutParams) params;

            // Height and top margin add up to about height, so bars share a baseline: height 110
            // and value 3 give a 30 px bar under an 80 px margin. Bands: 0 to 3 green, 4 to 6
            // orange, 7 red, 8 to 10 brown, above 10 black.
            if (viewType < 4) {
                view.setBackgroundColor(context.getResources().getColor(R.color.barGreen));
                marginParams.height = height * viewType / 11;
                marginParams.topMargin = height * (11 - viewType) / 11;
            } else if (viewType >= 4 && viewType < 7) {
                view.setBackgroundColor(context.getResources().getColor(R.color.barOrange));
                marginParams.height = height*viewType/11;
                marginParams.topMargin = height*(11-viewType)/11;
            }  else if (viewType == 7) {
                view.setBackgroundColor(context.getResources().getColor(R.color.barRed));
                marginParams.height = height*viewType/11;
                marginParams.topMargin = height*(11-viewType)/11;
            } else if (viewType >= 8 && viewType <= 10) {
                view.setBackgroundColor(context.getResources().getColor(R.color.barBrown));
                marginParams.height = height*viewType/11;
                marginParams.topMargin = height*(11-viewType)/11;
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.barBlack));
                marginParams.height = height;
            }

            Utils.changeScale(view, height, -1);
        }


        ViewHolder holder = new ViewHolder(view, viewType);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.onBind(position);

        Integer item = appList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each distinct value becomes its own view type, so a bar holder is reused only for the
        // same value and its creation-time size stays right.
        return appList.get(position);
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

}
