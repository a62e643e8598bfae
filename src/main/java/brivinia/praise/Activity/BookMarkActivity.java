package brivinia.praise.Activity;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import brivinia.praise.R;
import brivinia.praise.util.Bookmark;
import brivinia.praise.util.BookmarkAdapter2;
import brivinia.praise.util.SimpleItemTouchHelperCallback;
import brivinia.praise.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The BookMarkActivity
 * The activity is the display the bookmark list
 * Also the user can drag to reorder the bookmark
 */
public class BookMarkActivity extends AppCompatActivity implements BookmarkAdapter2.OnDragStartListener {

    /**
     * Created only when onCreate finds bookmarks, the same case in which the adapter that calls
     * onDragStarted exists.
     */
    private ItemTouchHelper mItemTouchHelper;
    String Content;
    private AlertDialog.Builder normalDialog;
    /**
     * Stops repeated connection-error dialogs. It is cleared in onStart and set in onStop, so
     * nothing pops up while the screen is hidden.
     */
    private Boolean alertFlag = false;
    private String BookmarkFile = "bookmark_file";

    private TextView tips;
    private Thread bookmarkAQHIThread;
    private RecyclerView bookmarkListView;
    /**
     * Stays null until a non-empty list is loaded; getBookmarkAQHI returns early while it is null.
     */
    private ArrayList<Bookmark> bookmarkListLocal = null;
    private double longitude = -1;
    private double latitude = -1;
    private BookmarkAdapter2 bookmarkAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_mark);

        //Set the view
        int swidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        normalDialog = new AlertDialog.Builder(this);
        bookmarkListView = (RecyclerView) findViewById(R.id.bookmark_list);
        tips = (TextView) findViewById(R.id.tips);

        //Handle the back button
        final Button bookmarkReturnButton = (Button) findViewById(R.id.back);
        bookmarkReturnButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One back key only, however often the button is tapped.
                view.setEnabled(false);
                //Finish this activity by make the back key
                new Thread() {
                    // sendKeyDownUpSync cannot run on the main thread, so the back key is injected
                    // from a worker thread.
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

        //Get the coordinate position
        Intent intent = getIntent();
        // These defaults apply when the launching intent carries no coordinates.
        longitude = intent.getDoubleExtra("LONGITUDE", 114.114538);
        latitude = intent.getDoubleExtra("LATITUDE", 22.371742);

        //Set the layout by scale
        adjustLayout();

        //Get the bookmark list
        ArrayList<Bookmark> bookmarkList = Utils.getBookmark(
                getApplicationContext());
        // With no bookmarks, the adapter and touch helper are never created and the views keep
        // their layout visibility.
        if(bookmarkList == null || bookmarkList.size() == 0){
        }
        else {
            bookmarkListLocal = bookmarkList;

            // size()-1 is a valid index here because the list is known to be non-empty.
            Log.e("bokkmark", "bookamrk list lon " + bookmarkListLocal.get(bookmarkListLocal.size()-1).
                    getLongitude() + " lat " + bookmarkListLocal.get(bookmarkListLocal.size()-1).getLatitude());
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            bookmarkListView.setLayoutManager(mLayoutManager);
            //Init the bookmark list
            bookmarkAdapter = new BookmarkAdapter2(getApplicationContext(), bookmarkList, this, longitude, latitude,swidth-(int)Utils.convertDpToPixels(235));
            bookmarkListView.setAdapter(bookmarkAdapter);
            tips.setVisibility(View.GONE);
            bookmarkListView.setVisibility(View.VISIBLE);

            //Set the drag listener
            ItemTouchHelper.Callback callback =
                    new SimpleItemTouchHelperCallback(bookmarkAdapter);
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(bookmarkListView);
        }
    }

    /**
     * Set the widget size by use scale
     */
    private void adjustLayout(){
        //Init the dimension
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int sHeight = dm.heightPixels;
        int sWidth = dm.widthPixels;

        //Adjust the layout and set the size by different scale
        TextView location = (TextView) findViewById(R.id.location);
        TextView forecast = (TextView) findViewById(R.id.forecast);
        TextView bookmark_today = (TextView) findViewById(R.id.bookmark_today);
        TextView bookmark_tomorrow = (TextView) findViewById(R.id.bookmark_tomorrow);
        Utils.changeScale(location,-1,sWidth-(int)Utils.convertDpToPixels(235));
    }

    /**
     * Activity start
     */
    @Override
    protected void onStart() {
        super.onStart();
        alertFlag = false;

        //Get the bookmark list and update the local list
        ArrayList<Bookmark> bookmarkList = Utils.getBookmark(getApplicationContext());
        // Runs on every return to the screen, so the list is re-read and refreshed each time.
        if(bookmarkList == null || bookmarkList.size() == 0){
            //Clear the shown list when there is no bookmark
            if (bookmarkAdapter != null) {
                bookmarkAdapter.update(new ArrayList<Bookmark>());
            }
        }
        else {
            this.bookmarkListLocal = bookmarkList;
            // Opened with no bookmarks, the screen has no list yet: it is built again with them.
            if (bookmarkAdapter == null) {
                recreate();
                return;
            }

            //Update the AQHI forecast of the bookmark list
            getBookmarkAQHI();
        }
    }

    /**
     * Activity stop
     */
    @Override
    protected void onStop() {
        super.onStop();
        alertFlag = true;
    }

    /**
     * Drag listener
     * @param viewHolder
     */
    @Override
    public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     *Get bookamrk AQHI by carry the http request to the server
     */
    public void  getBookmarkAQHI(){
        //Init the http request
        RequestQueue queue = Utils.getRequestQueue(this);
        // Coordinates go out as two parallel arrays in list order; rows in the reply are matched
        // back by index.
        JSONArray latsJson = new JSONArray();
        JSONArray lonsJson = new JSONArray();
        Log.e("bookmark", "bookmark local " + bookmarkListLocal);
        if(bookmarkListLocal != null) {
            for (int i = 0; i < bookmarkListLocal.size(); i++) {
                try {
                    latsJson.put(bookmarkListLocal.get(i).getLatitude());
                    lonsJson.put(bookmarkListLocal.get(i).getLongitude());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else return;
        //Setup the request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://aqhi-server.example:5075/BookmarkAQHIListForecastJson",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("bookmark", "bookmark aqhi list" + response);
                        //Get the json from the server and set to the map
                        Map map = new Gson().fromJson(response, Map.class);
                        // Expects one row of hourly AQHI values per bookmark, in request order.
                        int[][] willAQHI = new Gson().fromJson(map.get("AQHI").toString(), int[][].class);

                        //Build the updated bookmark list
                        ArrayList<Bookmark> bookmarkReupdate = new ArrayList<Bookmark>();
                        int max = -1;
                        int min = 99;

                        //Get the current time
                        long curTime = new Date().getTime();
                        SimpleDateFormat formatter = new SimpleDateFormat("HH", Locale.getDefault());
                        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                        int H = Integer.parseInt(formatter.format(curTime));
                        // H is the current hour in GMT+8, the hour the forecast starts at. At
                        // 15:xx, indices 0..8 count as today and 9..32 as tomorrow.
                        int todayHours = 24-H;
                        int tomorrowHours = 24;

                        //Loop all the items in the bookmark list
                        for (int i = 0; i < willAQHI.length && i < bookmarkListLocal.size(); i++) {
                            // These are reset for each bookmark; -1 and 99 remain if no hour falls
                            // in the window.
                            max = -1;
                            min = 99;
                            int maxT = -1;
                            int minT = 99;
                            // Rows under 48 values are skipped, and that bookmark drops out of the
                            // updated list. 48 covers the widest case: at H=0, tomorrow spans
                            // indices 24..47.
                            if(willAQHI[i].length < 48) continue;
                            //Loop for every hour in the bookmark list
                            for (int j = 0; j < willAQHI[i].length; j++) {
                                if (willAQHI[i][j] > max && j < todayHours) max = willAQHI[i][j];
                                if (willAQHI[i][j] < min && j < todayHours) min = willAQHI[i][j];
                                if (willAQHI[i][j] > maxT && j >= todayHours && j < todayHours+tomorrowHours) maxT = willAQHI[i][j];
                                if (willAQHI[i][j] < minT && j >= todayHours && j < todayHours+tomorrowHours) minT = willAQHI[i][j];
                            }
                            //Add to the local bookmark list
                            bookmarkReupdate.add(new Bookmark(bookmarkListLocal.
                                    get(i).getLongitude(), bookmarkListLocal.get(i).getLatitude(),
                                    bookmarkListLocal.get(i).getStreetName(), willAQHI[i][0],
                                    max, min, maxT, minT, bookmarkListLocal.get(i).getThreshold(),
                                    bookmarkListLocal.get(i).getNotified()));
                        }
                        //Update the list
                        bookmarkAdapter.update(bookmarkReupdate);
                    }
                }, new Response.ErrorListener() {
            //Error
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("bookmark", "error " + error.toString());
                // Only timeouts and missing connections raise a dialog; any other error is just
                // logged.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Content = getResources().getString(R.string.connection_error);
                    if (!alertFlag)
                        Utils.showNormalDialog(Content, normalDialog, "Error");

                    // Set even when no dialog was shown, so later failures stay silent until
                    // onStart clears it.
                    alertFlag = true;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Set the param
                Map<String, String> params = new HashMap<String, String>();
                params.put("lats", latsJson.toString());
                params.put("lons", lonsJson.toString());
                // This gives ten digits from year to hour, always in GMT+8.
                SimpleDateFormat hourFormatter = new SimpleDateFormat("yyyyMMddHH", Locale.US);
                hourFormatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                params.put("time", hourFormatter.format(new Date().getTime()));
                return params;
            }
        };
        queue.add(stringRequest);
    }
}
