/*
 * Builds a strip of hour cells for a RecyclerView: blank -1 cells fill each end, and the middle
 * holds 48 consecutive integers starting at the current GMT+8 hour. Each value is also the view
 * type, and onCreateViewHolder picks a layout by range: below 24 today, 24 to 47 tomorrow, 48 and
 * above the day after. No data is bound, so cells differ only by the layout inflated. updateList
 * rebuilds the list for the current hour.
 */
package brivinia.praise.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import brivinia.praise.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class MapForecastAdapter extends RecyclerView.Adapter<MapForecastAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void onBind(int position) {

        }
    }

    private int elementWidth = 16;
    private int elementMargin = 0;

    private Context context;
    private List<Integer> appList;

    private int height;

    public MapForecastAdapter(Context c) {
        context = c;
        appList = new ArrayList<>();

        Calendar time_calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        int check_hour = time_calendar.get(Calendar.HOUR_OF_DAY);

        // Screen width over the pixel size of one 16 dp cell, passed through Math.ceil; half of
        // that, rounded up again, is the blank count per side.
        Double centerElementNum = Math.ceil(context.getResources().getDisplayMetrics().widthPixels / Utils.convertDpToPixels(elementWidth + elementMargin * 2));

        int elementNum = (int) Math.ceil(centerElementNum / 2);

        int total = elementNum * 2 + 24 * 2;

        int counter = 0;

        // At hour 10 the middle values run from 10 to 57: 14 today cells, 24 tomorrow cells and 10
        // day-after cells, which makes 48 for any hour.
        for (int i = 0; i < total; i++) {
            if (i < elementNum) {
                appList.add(-1);
            } else if (i >= (total - elementNum)) {
                appList.add(-1);
            } else {
                appList.add(check_hour + counter);
                counter++;
            }
        }
    }

    public void updateList() {
        appList = new ArrayList<>();
        Calendar time_calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        int check_hour = time_calendar.get(Calendar.HOUR_OF_DAY);

        Double centerElementNum = Math.ceil(context.getResources().getDisplayMetrics().widthPixels / Utils.convertDpToPixels(elementWidth + elementMargin * 2));
        int elementNum = (int) Math.ceil(centerElementNum / 2);

        int total = elementNum * 2 + 24 * 2;

        int counter = 0;

        for (int i = 0; i < total; i++) {
            if (i < elementNum) {
                appList.add(-1);
            } else if (i >= (total - elementNum)) {
                appList.add(-1);
            } else {
                appList.add(check_hour + counter);
                counter++;
            }
        }

        // The list object was replaced and the starting hour may have moved, so every cell is
        // rebound.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        if (viewType == -1) {
            view = LayoutInflater.from(context).inflate(R.layout.map_empty, parent, false);
        } else if (viewType < 24) {
            view = LayoutInflater.from(context).inflate(R.layout.map_today, parent, false);
        } else if (viewType >= 24 && viewType < 48) {
            view = LayoutInflater.from(context).inflate(R.layout.map_tomorrow, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.map_day_after, parent, false);
        }

        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MapForecastAdapter.ViewHolder holder, int position) {

        holder.onBind(position);

        Integer item = appList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each hour value is its own view type, so a cell is reused only for the same hour.
        return appList.get(position);
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

}
