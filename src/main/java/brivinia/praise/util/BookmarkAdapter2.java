/*
 * Drives the reorderable bookmark list: each row shows a street name, the current AQHI and today's
 * and tomorrow's forecast range, coloured by band. Rows read from one shared bookmarkList, which
 * update and update_null replace; onItemMove reorders it in place and passes it to
 * Utils.saveBookmark. Taps lead three ways: the name opens AirDetailActivity, and the edit button
 * opens EditBookMarkActivity with the bookmark's settings and position. The forecast area requests
 * forecast data over HTTP with Volley and opens SelectedForecastActivity with the raw response.
 */
package brivinia.praise.util;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import brivinia.praise.Activity.AirDetailActivity;
import brivinia.praise.Activity.EditBookMarkActivity;
import brivinia.praise.Activity.SelectedForecastActivity;
import brivinia.praise.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BookmarkAdapter2 extends RecyclerView.Adapter<BookmarkAdapter2.ViewHolder> implements ItemTouchHelperAdapter {
    private String BookmarkFile="bookmark_file";
    private ArrayList<Bookmark> bookmarkList;
    private Context context;
    private final OnDragStartListener mDragStartListener;
    /**
     * Fixed coordinates, passed unchanged to AirDetailActivity as LONGITUDE and LATITUDE from
     * every row, alongside the tapped bookmark's own coordinates.
     */
    private double longitude;
    private double latitude;
    /**
     * Width of each row's street-name label, in pixels.
     */
    private int location_width;

    /**
     * longitude and latitude are unboxed into double fields here, so passing null throws
     * NullPointerException during construction.
     */
    public BookmarkAdapter2(Context context, ArrayList<Bookmark> bookmarkList, OnDragStartListener mDragStartListener,
                            Double longitude, Double latitude, int locationWidth){
        this.context = context;
        this.bookmarkList = bookmarkList;
        this.mDragStartListener = mDragStartListener;
        this.longitude = longitude;
        this.latitude = latitude;
        this.location_width = locationWidth;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.bookmark_row, parent, false);

        ViewHolder vh = new ViewHolder(rowView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        // the list is cleared to null by update_null()
        return bookmarkList == null ? 0 : bookmarkList.size();
    }

    public class ViewHolder extends  RecyclerView.ViewHolder{
        TextView textView;
        TextView aqhi;
        TextView today_aqhi_min;
        TextView today_aqhi_max;
        TextView tomorrow_aqhi_min;
        TextView tomorrow_aqhi_max;
        RelativeLayout foreacast_area;
        Button edit_bookmark;

        /**
         * Listeners are attached once per holder, not per bind; each reads getAdapterPosition at
         * click time, so a recycled or moved holder acts on the bookmark it currently shows.
         */
        public ViewHolder(View view){
            super(view);
            textView = (TextView) view.findViewById(R.id.label);
            Utils.changeScale(textView, -1, location_width);
            aqhi = (TextView)view.findViewById(R.id.aqhi_num);
            today_aqhi_min = (TextView)view.findViewById(R.id.forecast_today_min);
            today_aqhi_max = (TextView)view.findViewById(R.id.forecast_today_max);
            tomorrow_aqhi_min = (TextView)view.findViewById(R.id.forecast_tomorrow_min);
            tomorrow_aqhi_max = (TextView)view.findViewById(R.id.forecast_tomorrow_max);
            foreacast_area = (RelativeLayout)view.findViewById(R.id.forecast_detail);

            foreacast_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click time is both encoded into the request path and later formatted as
                    // the heading passed to the forecast screen.
                    long currentTime = new Date().getTime();
                    int position = getAdapterPosition();
                    getForecastInfo(currentTime,
                            bookmarkList.get(position).getLatitude(),
                            bookmarkList.get(position).getLongitude(),
                            bookmarkList.get(position).getStreetName());
                }
            });

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    Intent i = new Intent();
                    // Needed because context is only typed as Context, and starting an activity
                    // from a non-Activity context requires a new task flag.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // These are the adapter's fixed coordinates, not the row's; the row's own go
                    // under the BOOKMARK keys below.
                    i.putExtra("LONGITUDE", longitude);
                    i.putExtra("LATITUDE", latitude);
                    i.putExtra("BOOKMARKLONGITUDE", bookmarkList.get(position).getLongitude());
                    i.putExtra("BOOKMARKLATITUDE", bookmarkList.get(position).getLatitude());
                    i.putExtra("BOOKMARK", true);
                    i.setClass(context, AirDetailActivity.class);
                    context.startActivity(i);
                }
            });

            edit_bookmark = (Button)view.findViewById(R.id.edit_bookmark);
            edit_bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    Intent i = new Intent();
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("BOOKMARKLONGITUDE", bookmarkList.get(position).getLongitude());
                    i.putExtra("BOOKMARKLATITUDE", bookmarkList.get(position).getLatitude());
                    i.putExtra("STREETNAME", bookmarkList.get(position).getStreetName());
                    // The list index is passed along, so it only identifies the same bookmark
                    // while bookmarkList keeps its order.
                    i.putExtra("POSITION", position);
                    i.putExtra("THRESHOLD", bookmarkList.get(position).getThreshold());
                    i.putExtra("NOTIFIED", bookmarkList.get(position).getNotified());
                    i.setClass(context, EditBookMarkActivity.class);
                    context.startActivity(i);
                }
            });

        }

        /**
         * The numbers are written only when the current AQHI is above 0; -1 (no reading) shows "-"
         * and no forecast. When the current AQHI is positive, the forecast values are shown as
         * stored.
         */
        public void onBind(int position){
            textView.setText(bookmarkList.get(position).getStreetName());
            int aqhi_num = bookmarkList.get(position).getAqhi();
            int today_max_aqhi = bookmarkList.get(position).getToday_max_aqhi();
            int today_min_aqhi = bookmarkList.get(position).getToday_min_aqhi();
            int tomorrow_max_aqhi = bookmarkList.get(position).getTomorrow_max_aqhi();
            int tomorrow_min_aqhi = bookmarkList.get(position).getTomorrow_min_aqhi();
            // Example: aqhi 5 with today 3 to 6 shows 5 in orange, and each forecast digit is
            // coloured by its own value, 3 green and 6 orange.
            if(aqhi_num>0) {
                aqhi.setText(String.valueOf(aqhi_num));
                today_aqhi_min.setText(String.valueOf(today_min_aqhi));
                today_aqhi_max.setText(String.valueOf(today_max_aqhi));
                tomorrow_aqhi_min.setText(String.valueOf(tomorrow_min_aqhi));
                tomorrow_aqhi_max.setText(String.valueOf(tomorrow_max_aqhi));
                // Colouring comes after setText because setTextViewColor may overwrite the text
                // with "10+"; in the other order an 11 would stay as 11.
                setTextViewColor(aqhi, aqhi_num);
                setTextViewColor(today_aqhi_min, today_min_aqhi);
                setTextViewColor(today_aqhi_max, today_max_aqhi);
                setTextViewColor(tomorrow_aqhi_min, tomorrow_min_aqhi);
                setTextViewColor(tomorrow_aqhi_max, tomorrow_max_aqhi);

            }
            else {
                // No reading: the row looks as its layout does, whatever it showed before.
                for (TextView view : new TextView[]{aqhi, today_aqhi_min, today_aqhi_max, tomorrow_aqhi_min, tomorrow_aqhi_max}) {
                    view.setText(view == aqhi ? "-" : "");
                    view.setTextColor(context.getResources().getColor(R.color.black));
                }
            }
        }

        /**
         * Bands by integer value: below 4 green, 4 to 6 orange, 7 red, 8 to 10 brown, anything
         * above 10 black. Example: 11 fails every test up to <= 10 and gets labelBlack, then the
         * second check replaces its text with "10+".
         */
        private void setTextViewColor(TextView textView, int aqhi_num){
            if (aqhi_num < 4) {
                textView.setTextColor(context.getResources().getColor(R.color.labelGreen));
            } else if (aqhi_num < 7) {
                textView.setTextColor(context.getResources().getColor(R.color.labelOrange));
            } else if(aqhi_num < 8){
                textView.setTextColor(context.getResources().getColor(R.color.labelRed));
            } else if(aqhi_num <= 10 ){
                textView.setTextColor(context.getResources().getColor(R.color.labelBrown));
            }else {
                textView.setTextColor(context.getResources().getColor(R.color.labelBlack));
            }
            if(aqhi_num > 10 ){
                textView.setText("10+");
            }
        }

        /**
         * Builds a GET path of the form forecastInformation/latitude/longitude/time and queues it
         * on the queue from Utils.getRequestQueue. The time is written as ten digits of year,
         * month, day and hour in GMT+8, whatever the device zone.
         */
        private void getForecastInfo(long time, double latitude, double longitude, String streetName){
            final long currentTime = time;
            Log.e("forecastDetail", "test");
            RequestQueue queue = Utils.getRequestQueue(context);

            String server_url = "http://forecast.example:5075/";
            // Locale.US keeps the digits ASCII whatever the device language, and truncating to the
            // hour means all clicks within one hour build the same path.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String localTime = sdf.format(Long.valueOf(time));

            // Latitude comes before longitude in the path; the doubles are written with
            // String.valueOf, so a whole number such as 2 appears as 2.0.
            String detailedServerUrl = server_url + "forecastInformation/" + String.valueOf(latitude) + "/" + String.valueOf(longitude) + "/" + localTime;

            // Copied into a final local so the anonymous listener below can use it.
            final String currentStreet = streetName;

            StringRequest stringRequest = new StringRequest(Request.Method.GET, detailedServerUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Volley delivers this on the main thread once the response arrives; the whole
                    // body goes unparsed as FORECAST_INFO, with START_TIME 0.
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("FORECAST_INFO", response);
                    intent.putExtra("START_TIME", 0);
                    intent.putExtra("STREET_NAME", currentStreet);
                    // The heading uses the device locale for day and month names and prints the
                    // minutes as a literal 00, so a click at 14:37 in GMT+8 reads as 14:00.
                    SimpleDateFormat new_sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:00", Locale.getDefault());
                    new_sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    intent.putExtra("TIME", new_sdf.format(Long.valueOf(currentTime)));
                    intent.setClass(context, SelectedForecastActivity.class);
                    context.startActivity(intent);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof NoConnectionError) {

                    } else if (error instanceof TimeoutError) {

                    }
                }
            });
            queue.add(stringRequest);
        }
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Both indices must lie inside the list; otherwise nothing moves, nothing is redrawn and
        // nothing is saved.
        if (fromPosition < bookmarkList.size() && toPosition < bookmarkList.size()) {
            // Adjacent swaps carry the dragged item step by step. Example: moving 1 to 3 swaps 1
            // with 2, then 2 with 3, so the item lands at 3 and the two items it passed shift up
            // one place.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(bookmarkList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(bookmarkList, i, i - 1);
                }
            }
            // A single notifyItemMoved matches the shift the swaps produced, so the drag animates
            // without rebinding every row.
            notifyItemMoved(fromPosition, toPosition);
            Utils.saveBookmark(context, bookmarkList);
        }
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes show on the next
     * bind.
     */
    public void update(ArrayList<Bookmark> bookmarkList){
        this.bookmarkList = bookmarkList;
        notifyDataSetChanged();
    }

    /**
     * After this, getItemCount reports 0 until update supplies a new list.
     */
    public void update_null(){
        bookmarkList = null;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the host and handed in through the constructor.
     */
    public interface OnDragStartListener {

        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        void onDragStarted(RecyclerView.ViewHolder viewHolder);
    }
}
