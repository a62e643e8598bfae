/*
 * Drives a map screen that shows air-quality data for a chosen point, plus a pollution contour
 * overlay for a chosen forecast hour. The selection pin follows the camera centre. Each time the
 * camera settles on a new target inside the region, onCameraIdle queues a reverse-geocode request
 * and an AQHI request, and the pin's info window opens once both handlers have run. Tapping the
 * window fetches fuller figures into a bottom sheet. The hour strip sets point, an offset of 0 to
 * 47 hours from Time that every request and label uses. Contour images are downloaded on worker
 * threads into slots chosen by zoom level, merged, and passed to the main thread through
 * Draw_handler to become one ground overlay.
 */
package brivinia.praise.Activity;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SnapHelper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jaeger.library.StatusBarUtil;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;

import brivinia.praise.GetAirPollutions;
import brivinia.praise.R;
import brivinia.praise.util.Bookmark;
import brivinia.praise.util.CustomInfoWindowGoogleMap;
import brivinia.praise.util.HistoryAdapter;
import brivinia.praise.util.MapCoverAdapter;
import brivinia.praise.util.MapForecastAdapter;
import brivinia.praise.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself for map clicks, marker clicks, info-window clicks and camera idle in
 * onMapReady. Location handling comes from LocationRequestActivity, which supplies the callback
 * fields used in createLocationCallback.
 */
public class AirDetailActivity extends LocationRequestActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnInfoWindowClickListener {
    private GoogleMap mMap;
    private TextView Date;
    private TextView SelectedAddress;
    /**
     * Camera zoom at the last idle. The values 11 and 13.5 split it into display levels 0, 1 and
     * 2.
     */
    float current_zoom;
    /**
     * Zoom at the idle before. A value of 13.5 or below forces a detail reload at level 2, so
     * entering detail view from a coarser level always fetches tiles.
     */
    float previous_zoom;
    private TextView DateForecast;
    /**
     * Downloaded image bytes per slot: 0 is the whole region, 1 to 4 the four quarters, and 5 to 8
     * the current 2 by 2 detail block. Worker threads write it, and drawThreadLevel reads it after
     * joining them.
     */
    private byte[][] contour;
    /**
     * Running horizontal pixel offset of the hour strip, summed from onScrolled dx and zeroed on
     * the first idle. Divided by the item width, it gives point.
     */
    private int scrollDis;
    private Thread drawThread;
    private Thread drawThread1;
    private Thread drawThread2;
    /**
     * Download state per slot: 0 pending, 1 done, -1 failed. GetContour writes it, and
     * drawThreadLevel checks it after the joins.
     */
    private int[] contour_mark;
    /**
     * File names of the four detail tiles in the order north-west, north-east, south-west,
     * south-east, written by AssignImage and matching corner slots 5 to 8.
     */
    private String[] detail_name;
    private Boolean loopFlag = false;
    /**
     * South-west corners for the nine slots of contour. Slots 0 to 4 are fixed in setLayout; slots
     * 5 to 8 are replaced with new LatLng objects on each AssignImage call.
     */
    private LatLng[] South_West_Corner;
    /**
     * Snapshot of the latest request's corners, taken by update_contour. Draw code compares its
     * own corner objects with this array by identity, so a draw whose detail corners were replaced
     * by a later AssignImage sees a mismatch and draws nothing.
     */
    private LatLng[] South_West_Corner_temp;
    private LatLng[] North_East_Corner;
    private LatLng[] North_East_Corner_temp;
    /**
     * Centres of the 8 by 8 detail grid, stored as {longitude, latitude}, row by row from the
     * north-west, so index = row * 8 + column.
     */
    private Double[][] grid_center;
    /**
     * True until the hour strip first comes to rest. While it is true, onScrolled keeps point at 0
     * and never reloads.
     */
    private Boolean firstOnScroll = true;
    /**
     * Set by any scroll of the strip. The next idle at detail level then forces a tile reload and
     * clears the flag.
     */
    private Boolean scrollFlag = false;
    /**
     * Overlay transparency from 0 (opaque) to 1 (invisible). It starts at 0.5 and is applied to
     * each new overlay.
     */
    private float transparency_ratio;
    private RelativeLayout forecastLayout;
    private RelativeLayout rightButtonLayout;
    private RecyclerView mapForecastRecyclerView;
    private RecyclerView mapForecastCover;
    private GroundOverlay imageOverlayAll;
    private MapForecastAdapter mapForecastAdapter;
    private MapCoverAdapter coverAdapter;

    /**
     * Width of one hour-strip item in dp. With elementMargin 0, one item is 16 dp, and every pixel
     * calculation for the strip converts this sum.
     */
    private int elementWidth = 16;
    private int elementMargin = 0;
    private SeekBar Transparency;
    private TextView NO2;
    private TextView O3;
    private TextView PM10;
    private TextView PM25;
    private TextView SO2;
    private TextView NO2_v;
    private TextView O3_v;
    private TextView PM10_v;
    private TextView PM25_v;
    private TextView SO2_v;
    private TextView risk;
    private TextView Label;
    private TextView AQHI;
    private TextView select_location;
    private RelativeLayout AQHI_table;
    private ImageView arrowImage;
    private GetAirPollutions getAirPollutions;
    private View infoView;
    /**
     * Current clock in milliseconds, refreshed each second by update_time and used as hour 0 of
     * the forecast.
     */
    private long Time;
    /**
     * Once true, connection errors show no further dialog. onStart clears it and onStop sets it.
     */
    private Boolean alertFlag = false;
    /**
     * True while drawAllContour hands the merged bitmap to the map. Worker code checks it before
     * recycling combinedImageBitmap.
     */
    private Boolean drawingFlag = false;
    private Boolean newRequest = false;
    private HistoryAdapter historyAdapter;
    private ListView historyListView;
    private Button Switch;
    private Button back;
    private Button bookmark;
    private Button find;
    private Marker myPositionMarker;
    /**
     * Static, so it is shared by all instances. It starts at (0, 0); a zero latitude or longitude
     * makes the find button do nothing.
     */
    static LatLng myPosition = new LatLng(0, 0);
    private Button advice;
    private Button infoButton;
    private Button[] right_button;
    private Drawable[] blue_list;
    private Drawable[] white_list;
    private Button dismiss;
    private SearchView searchView;
    private RelativeLayout loading;
    /**
     * Request code that ties autocomplete launches to onActivityResult.
     */
    private final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    private int[] top_list;
    /**
     * Pollutant path segments for contour URLs, indexed by current_top in the same order as
     * blue_list, white_list and color_bar_bgs.
     */
    private String[] pollution_list;
    private int pollutionStatus;
    private AlertDialog.Builder normalDialog;
    private ImageView color_bar;
    private int[] color_bar_bgs;
    /**
     * The single selection pin. onMapClick or moveMarkerTo creates it on first use; after that it
     * is only moved.
     */
    private Marker selectedMarker;
    double latitude;
    double longitude;
    /**
     * Whether the pin is shown. onMarkerClick toggles it, and any camera move sets it back to
     * true.
     */
    private boolean markerShowing = true;
    private Boolean removing = false;
    private Boolean removing2 = false;
    /**
     * Pin position saved when a marker tap hides the pin, reused when the next tap brings it back.
     */
    private double prevMarkerLatitude = 0;
    private double prevMarkerLongitute = 0;
    String Content;
    private String currentStreet;
    /**
     * Street and AQHI replies arrive in either order. Each handler sets its own flag and opens the
     * info window only if the other flag is already set. onMapClick clears both.
     */
    private Boolean gotStreetFlag =false;
    private Boolean gotAQHIFlag =false;
    /**
     * File name passed to Utils to load and save the search history list.
     */
    private String HistoryFile = "search_history_file";
    private String BookmarkFile = "bookmark_file";
    JSONObject Street_info;
    JSONObject AQHI_info;
    JSONObject Single_AQHI_info;
    private LatLng select;
    /**
     * Camera target at the last idle. onCameraIdle fetches data only when the new target differs,
     * so setting this to null forces a fetch.
     */
    private LatLng currentPosition = null;
    /**
     * True until the pin marker exists.
     */
    private Boolean FirstSelect = true;
    double bookmarkLatitude;
    double bookmarkLongitude;
    private LatLng intentPosition = null;
    private Boolean bookmarkFlag = false;
    /**
     * Set to 0 in onCreate and passed unchanged to the forecast screen.
     */
    private int start_time;
    /**
     * Whether buttons 1 to 5 are hidden. It starts true to match their initial alpha of 0.
     */
    private Boolean hide = true;
    /**
     * Whether the contour overlay should be shown. It is false until the end of onCreate and is
     * flipped by toggleOverlay.
     */
    private Boolean display = false;
    /**
     * Index of the selected pollutant, 0 to 5, into pollution_list and the drawable and colour-bar
     * arrays.
     */
    private int current_top = 0;
    /**
     * 0 for zoom up to 11, 1 up to 13.5, 2 above that. onCameraIdle sets it before GetPollution
     * and update_contour read it.
     */
    private int display_level = 1;
    /**
     * Level last sent to update_contour. A value of -1 means nothing is current, so the next
     * GetPollution starts a download.
     */
    private int past_display_level = -1;
    String Forecast_info;
    /**
     * Selected forecast hour, 0 to 47. It is added to Time as point hours in every request and
     * date label.
     */
    private int point = 0;
    /**
     * Strip position at the last rest, or -1 after a reset. It shows whether the strip came to the
     * padding before hour 0 from hour 0 itself.
     */
    private int currentForecast = -1;
    private int markerClickCounter = 0;
    private Boolean my;
    private Double center_latitude;
    private Double center_lontitude;
    private Double[][] current_center;
    private byte[] combinedImage;
    private String[] past_detail_name;
    /**
     * Merged overlay image built by a worker and consumed by drawAllContour, which recycles it
     * after adding the overlay.
     */
    private Bitmap combinedImageBitmap;
    private ArrayList<byte[]> contourBytes;
    /**
     * Main-thread handler used to post update_contour. onStop removes pending posts.
     */
    Handler Contour_handler = new Handler();
    /**
     * Starts one download-and-draw for the current display_level. It recycles an unused merged
     * bitmap, clears completion marks, and snapshots detail names and corners, so the worker and
     * the later draw work from this request's values. Level 0 uses slot 0, level 1 slots 1 to 4,
     * and level 2 slots 5 to 8 (startIndex 5).
     */
    final Runnable update_contour = new Runnable() {
        public void run() {
            if(!drawingFlag&&combinedImageBitmap!=null) {
                combinedImageBitmap.recycle();
                combinedImageBitmap = null;
            }
            // Marks of slots 0 to 7 go back to pending, so the sum check in drawThreadLevel counts
            // only this round's downloads.
            for (int j=0;j<8;j++){
                contour_mark[j]=0;
            }
            String[] detail_name_temp = detail_name.clone();
            // These are fresh arrays but hold the same LatLng objects as the live corners.
            // drawThreadLevel and drawAllContour test those objects by identity to detect a newer
            // request.
            South_West_Corner_temp = South_West_Corner.clone();
            North_East_Corner_temp = North_East_Corner.clone();

            // The worker gets its own copies, so later reassignments of the _temp arrays do not
            // change what it holds.
            LatLng[] sw_snapshot = South_West_Corner_temp.clone();
            LatLng[] ne_snapshot = North_East_Corner_temp.clone();
            loopFlag = true;

            switch (display_level) {
                case 0:
                    drawThread = new Thread(new drawThreadLevel(sw_snapshot, ne_snapshot, 0, detail_name_temp));
                    drawThread.start();
                    break;
                case 1:
                    drawThread1 = new Thread(new drawThreadLevel(sw_snapshot, ne_snapshot, 1, detail_name_temp));
                    drawThread1.start();
                    break;
                case 2:
                    drawThread2 = new Thread(new drawThreadLevel(sw_snapshot, ne_snapshot, 5, detail_name_temp));
                    drawThread2.start();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives the worker's result on the main thread, where the map may be changed. arg1 is the
     * start slot, obj holds the south-west and north-east snapshots, and the bundle carries the
     * detail names.
     */
    @SuppressLint("HandlerLeak")
    Handler Draw_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LatLng[][] array_2d = (LatLng[][]) msg.obj;
            String[] detail_name = msg.getData().getStringArray("detail");
            Log.e("detail_test", "testing " + detail_name[0]);
            drawAllContour(msg.arg1, array_2d[0], array_2d[1], detail_name);
        }

    };

    /**
     * Lets worker threads raise the connection error dialog on the main thread. The dialog appears
     * only while alertFlag is false; the loading view is hidden either way.
     */
    @SuppressLint("HandlerLeak")
    Handler Alert_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(!alertFlag){
                Utils.showNormalDialog(Content, normalDialog, "Error");
            }
            alertFlag = true;
            super.handleMessage(msg);
            loading.setVisibility(View.GONE);
        }
    };

    /**
     * Takes a single fix and stops further updates. A fix inside the slot 0 region box becomes
     * myPosition; any other fix falls back to the same default point onCreate uses when the intent
     * has no coordinates.
     */
    @Override
    protected void createLocationCallback(){
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if(mRequestingLocationUpdates) {
                    stopLocationUpdates();
                    super.onLocationResult(locationResult);
                    location = locationResult.getLastLocation();
                    if (location.getLatitude() > South_West_Corner[0].latitude && location.getLatitude() < North_East_Corner[0].latitude && location.getLongitude() > South_West_Corner[0].longitude && location.getLongitude() < North_East_Corner[0].longitude) {
                        myPosition = new LatLng(location.getLatitude(), location.getLongitude());
                    } else {
                        myPosition = new LatLng(22.371742, 114.114538);
                    }
                    Log.e("location call back", "location is " + location);
                }
            }
        };
    }

    /**
     * Reads the start point and an optional bookmark from the intent, adds the map fragment (whose
     * map arrives later in onMapReady), and starts the one-second clock. setLayout must run first,
     * because every setup call after it uses the views and arrays it creates. setButtonOrder runs
     * while display is still false, so button 0 starts blue; display then becomes true, so the
     * first camera idle loads the overlay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("air detail","on create");
        StatusBarUtil.setColor(this,getResources().getColor(R.color.statusBarcolor));
        Intent intent = getIntent();
        // These defaults apply when the caller passes no coordinates.
        longitude = intent.getDoubleExtra("LONGITUDE",114.114538);
        latitude = intent.getDoubleExtra("LATITUDE",22.371742);
        center_latitude = latitude;
        center_lontitude = latitude;
        current_zoom = 16;
        previous_zoom = current_zoom;

        bookmarkFlag = intent.getBooleanExtra("BOOKMARK",false);
        if(bookmarkFlag){
            bookmarkLatitude = intent.getDoubleExtra("BOOKMARKLATITUDE",0);
            bookmarkLongitude = intent.getDoubleExtra("BOOKMARKLONGITUDE",0);
        }
        // Both the camera's first position and the first selection come from this value in
        // onMapReady.
        myPosition = new LatLng(latitude,longitude);
        setContentView(R.layout.activity_air_detail);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.map);
        SupportMapFragment mapFragment = new SupportMapFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.map, mapFragment).commit();
        mapFragment.getMapAsync(this);

        setTitle("map");

        start_time = 0;



        Time = new Date().getTime();
        Up_Time.post(update_time);
        setLayout();
        adjustLayout();
        setUpForecastRecyclerView();
        setUpForecastCoverView();
        setUpSearchView();
        setUpSearchViewHistory();
        setListener();
        setButtonOrder();
        display = true;


    }

    @Override
    public void onStart(){
        super.onStart();
        Log.e("air detail","on start");
        // Each return to the screen may show one error dialog again.
        alertFlag = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("air detail","on resume");
    }
    @Override
    protected void onStop(){
        super.onStop();
        Log.e("air detail","on stop");
        alertFlag = true;
        Contour_handler.removeCallbacks(update_contour);

    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.e("air detail","on destroy");
        Up_Time.removeCallbacks(update_time);
        if(imageOverlayAll!=null) {
            imageOverlayAll.remove();
            imageOverlayAll = null;
        }
    }

    /**
     * Wires every control found by setLayout, so it must run after that method.
     */
    private void setListener() {

        Transparency.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);
        Transparency.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        Transparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 30 gives 0.7. The value is kept even when no overlay is shown
                // and is used for the next overlay added.
                transparency_ratio = 1 - (float) progress * 1.0f/ 100;//设置透明度，进度条的进度值为0~100，范围是0~1.0
                if(display&&imageOverlayAll!=null) {
                    imageOverlayAll.setTransparency(transparency_ratio);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Simulate a back key press off the main thread
                new Thread(){
                    public void run() {
                        try {

                            // Instrumentation's synchronous key injection may not run on the main
                            // thread, hence the new thread. The back press then reaches this
                            // activity as an ordinary key event.
                            Instrumentation inst = new Instrumentation();
                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the about page in whichever app handles the link.
                Uri uri = Uri.parse("http://project.example/index.php/about/");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), BookMarkActivity.class);
                startActivity(intent);
            }
        });

        // Re-selects the device position. A zero latitude or longitude means no position has been
        // set, and the tap is ignored.
        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myPosition.longitude!=(double)0&&myPosition.latitude!=(double)0) {
                    onMapClick(myPosition);
                }

            }
        });
        // Shows or hides the overlay for the selected pollutant, refreshes the colour bar and
        // folds the other buttons away.
        right_button[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide=true;
                toggleOverlay();
                setColorBar();

                hideButton();
                System.out.println(current_top);

            }
        });
        // Buttons 1 to 5 pick another pollutant. setButtonOrder lists the other five in order,
        // skipping current_top, so button i shows pollutant i - 1 when that is below current_top
        // and pollutant i otherwise. Example with current_top 2: button 1 picks 0, button 2 picks
        // 1, button 3 picks 3.
        for (int i = 1; i < right_button.length; i++)
        {
            final int index = i;
            right_button[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(current_top<index){
                        current_top = index;
                    }
                    else{
                        current_top = index-1;
                    }
                    // Forces a fresh download for the new pollutant. display is cleared so that
                    // toggleOverlay turns the overlay back on.
                    past_display_level = -1;
                    hide = true;
                    display = false;
                    toggleOverlay();
                    setColorBar();
                    hideButton();
                    System.out.println(current_top);
                }
            });
        }

        // Toggles buttons 1 to 5 between shown and hidden, tracked by hide.
        Switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hide){
                    showButton();
                    hide = false;
                }
                else {
                    hideButton();
                    hide = true;
                }
            }
        });

        // Buttons 1 to 5 start fully transparent, matching hide = true, so the first Switch tap
        // fades them in.
        for(int i=1;i<6;i++){
            right_button[i].animate().alpha(0).setDuration(500).setListener(null);
        }
    }

    /**
     * Finds the views and fills the fixed tables: drawable arrays in pollutant order, the nine
     * slot boxes and the detail grid.
     */
    private void setLayout() {
        Transparency = (SeekBar) findViewById(R.id.transparency);

        if(!Utils.getOpacity(getApplicationContext())){
            Transparency.setVisibility(View.GONE);
        }
        arrowImage = (ImageView) findViewById(R.id.arrow_image);
        Switch = (Button) findViewById(R.id.hide_switch);
        right_button = new Button[6];
        right_button[0] = (Button) findViewById(R.id.button1);
        right_button[1] = (Button) findViewById(R.id.button2);
        right_button[2] = (Button) findViewById(R.id.button3);
        right_button[3] = (Button) findViewById(R.id.button4);
        right_button[4] = (Button) findViewById(R.id.button5);
        right_button[5] = (Button) findViewById(R.id.button6);
        rightButtonLayout = (RelativeLayout) findViewById(R.id.right_button);
        top_list = new int[6];
        top_list[0] = 1;
        top_list[1] = 0;
        top_list[2] = 0;
        top_list[3] = 0;
        top_list[4] = 0;
        top_list[5] = 0;
        pollution_list = new String[]{"AQHIER","AQHIBN","AQHINO2","AQHIO3","AQHIPM","AQHISO2"};
        Resources r = this.getResources();
        blue_list = new Drawable[]{r.getDrawable(R.drawable.arxhdpi), r.getDrawable(R.drawable.aqhi_b), r.getDrawable(R.drawable.no2_b), r.getDrawable(R.drawable.o3_b), r.getDrawable(R.drawable.pmxhdpi), r.getDrawable(R.drawable.so2_b)};
        white_list = new Drawable[]{r.getDrawable(R.drawable.ar_wxhdpi), r.getDrawable(R.drawable.aqhi_w), r.getDrawable(R.drawable.no2_w), r.getDrawable(R.drawable.o3_w), r.getDrawable(R.drawable.pm_wxhdpi), r.getDrawable(R.drawable.so2_w)};
        color_bar = (ImageView) findViewById(R.id.color_bar_image);
        // Pollutants 2 to 5 share one colour bar; the first two each have their own.
        color_bar_bgs = new int[]{R.drawable.ar_color_bar, R.drawable.aqhi_color_bar, R.drawable.pollutants_color_bar,R.drawable.pollutants_color_bar,R.drawable.pollutants_color_bar,R.drawable.pollutants_color_bar};

        searchView = (SearchView) findViewById(R.id.search_bar);

        currentStreet = getResources().getString(R.string.unnamed);

        mapForecastRecyclerView = (RecyclerView) findViewById(R.id.map_forecast_view);
        mapForecastCover = (RecyclerView) findViewById(R.id.forecast_cover);
        DateForecast = (TextView) findViewById(R.id.time);
        infoButton = (Button) findViewById(R.id.info_b);
        find = (Button) findViewById(R.id.find);
        bookmark = (Button) findViewById(R.id.bookmark);
        contour = new byte[9][];
        // Slot 0 is the whole region. Slots 1 to 4 split it at latitude 22.3575687 and longitude
        // 114.1241302 into north-west, north-east, south-west and south-east quarters. Slots 5 to
        // 8 stay null until AssignImage fills them, and drawThreadLevel checks for that before
        // fetching.
        South_West_Corner = new LatLng[9];
        South_West_Corner[0] = new LatLng(22.14010238647461,113.82381439208984);

        South_West_Corner[1] = new LatLng(22.357568740844727,113.82381439208984);
        South_West_Corner[2] = new LatLng(22.357568740844727,114.12413024902344);

        South_West_Corner[3] = new LatLng(22.14010238647461,113.82381439208984);
        South_West_Corner[4] = new LatLng(22.14010238647461,114.12413024902344);

        North_East_Corner = new LatLng[9];
        North_East_Corner[0] = new LatLng(22.575035095214844,114.4244384765625);

        North_East_Corner[1] = new LatLng(22.575035095214844,114.12413024902344);
        North_East_Corner[2] = new LatLng(22.575035095214844,114.4244384765625);

        North_East_Corner[3] = new LatLng(22.357568740844727,114.12413024902344);
        North_East_Corner[4] = new LatLng(22.357568740844727,114.4244384765625);


        transparency_ratio = (float) 0.5;
        detail_name = new String[4];
        past_detail_name = new String[4];
        current_center = new Double[4][];
        // Eight rows run north to south and eight columns west to east, spaced 0.0750777 degrees
        // of longitude and 0.0543664 of latitude. Half those steps are the offsets used in
        // AssignImage. The outer cell edges line up with the slot 0 box to within a few millionths
        // of a degree, so the grid tiles the whole region.
        grid_center = new Double[][]{{113.861355251,22.5478509789125},
                {113.936432991,22.5478509789125},{114.011510731,22.5478509789125},
                {114.086588471,22.5478509789125},{114.16166621100001,22.5478509789125},
                {114.23674395100001,22.5478509789125},{114.311821691,22.5478509789125},
                {114.386899431,22.5478509789125},

                {113.861355251,22.4934845335375},
                {113.936432991,22.4934845335375},{114.011510731,22.4934845335375},
                {114.086588471,22.4934845335375},{114.16166621100001,22.4934845335375},
                {114.23674395100001,22.4934845335375},{114.311821691,22.4934845335375},
                {114.386899431,22.4934845335375},

                {113.861355251,22.4391180881625},
                {113.936432991,22.4391180881625},{114.011510731,22.4391180881625},
                {114.086588471,22.4391180881625},{114.16166621100001,22.4391180881625},
                {114.23674395100001,22.4391180881625},{114.311821691,22.4391180881625},
                {114.386899431,22.4391180881625},

                {113.861355251,22.3847516427875},
                {113.936432991,22.3847516427875},{114.011510731,22.3847516427875},
                {114.086588471,22.3847516427875},{114.16166621100001,22.3847516427875},
                {114.23674395100001,22.3847516427875},{114.311821691,22.3847516427875},
                {114.386899431,22.3847516427875},

                {113.861355251,22.330385197412497},
                {113.936432991,22.330385197412497},{114.011510731,22.330385197412497},
                {114.086588471,22.330385197412497},{114.16166621100001,22.330385197412497},
                {114.23674395100001,22.330385197412497},{114.311821691,22.330385197412497},
                {114.386899431,22.330385197412497},

                {113.861355251,22.276018752037498},
                {113.936432991,22.276018752037498},{114.011510731,22.276018752037498},
                {114.086588471,22.276018752037498},{114.16166621100001,22.276018752037498},
                {114.23674395100001,22.276018752037498},{114.311821691,22.276018752037498},
                {114.386899431,22.276018752037498},

                {113.861355251,22.2216523066625},
                {113.936432991,22.2216523066625},{114.011510731,22.2216523066625},
                {114.086588471,22.2216523066625},{114.16166621100001,22.2216523066625},
                {114.23674395100001,22.2216523066625},{114.311821691,22.2216523066625},
                {114.386899431,22.2216523066625},

                {113.861355251,22.167285861287496},
                {113.936432991,22.167285861287496},{114.011510731,22.167285861287496},
                {114.086588471,22.167285861287496},{114.16166621100001,22.167285861287496},
                {114.23674395100001,22.167285861287496},{114.311821691,22.167285861287496},
                {114.386899431,22.167285861287496},
        };
        Log.e("air detail","draw mark 0 loop");
        // All nine slots start pending.
        contour_mark = new int[9];
        for (int i=0;i<9;i++){

            contour_mark[i] = 0;
        }
        Date = (TextView) findViewById(R.id.Date);
        SelectedAddress = (TextView) findViewById(R.id.location);
        back = (Button) findViewById(R.id.back);
        normalDialog = new AlertDialog.Builder(this);
        forecastLayout = (RelativeLayout) findViewById(R.id.forecast_layout);
        loading = (RelativeLayout) findViewById(R.id.loading);

    }

    /**
     * Sizes controls as fractions of the screen: 8 percent of the width for the info and bookmark
     * buttons, 12 percent for the round buttons, and values derived from 12 percent of the height
     * for the forecast band, its date label and its arrow.
     */
    private void adjustLayout() {
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int HEIGHT = dm.heightPixels;
        int WIDTH = dm.widthPixels;

        Utils.changeScaleAndMarginFragment((FrameLayout) findViewById(R.id.map), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, 0);
        Utils.changeScaleAndMargin(rightButtonLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, 0);
        Utils.changeScale(infoButton, (int)(WIDTH * 0.08), (int)(WIDTH * 0.08));
        Utils.changeScale(bookmark, (int)(WIDTH * 0.08), (int)(WIDTH * 0.08));
        for (int i = 0; i < right_button.length; i++)
        {
            Utils.changeScale(right_button[i], (int)(WIDTH * 0.12), (int)(WIDTH * 0.12));
        }
        Utils.changeScale(find, (int)(WIDTH * 0.12), (int)(WIDTH * 0.12));
        Utils.changeScale(Switch, (int)(WIDTH * 0.12), (int)(WIDTH * 0.12));
        Utils.changeScaleAndMargin(Transparency, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, -1, -1, -1, -1);
        Utils.changeScale(forecastLayout, (int)(HEIGHT * 0.12), ViewGroup.LayoutParams.MATCH_PARENT);
        Utils.changeScale(DateForecast,(int) (HEIGHT * 0.12 * 0.35), ViewGroup.LayoutParams.MATCH_PARENT);
        Utils.changeScale(arrowImage, (int) (HEIGHT * 0.12 * 0.20), (int) (HEIGHT * 0.12 * 0.4));

    }

    /**
     * Scrolls the strip back into range after it reaches the padding. scrollDisNeed is the pixel
     * offset of item paddingItems and endPosition is the right edge of item currentSize; both are
     * compared with half the screen width to choose last or med as the target. Example with 48 px
     * items, WIDTH 1080, paddingItems 12 and currentSize 23: startDisNeed = 576 - 540 = 36 and
     * endDisNeed = 1104 - 540 - 576 = -12, so it scrolls to med.
     */
    private void bondBack(int last, int med, int paddingItems, int currentSize, int WIDTH, LinearLayoutManager scrollCenterLLM){
        double scrollDisNeed = paddingItems*(Utils.convertDpToPixels(elementWidth+elementMargin*2));
        float endPosition = (currentSize-1)*(Utils.convertDpToPixels(elementWidth+elementMargin*2))+Utils.convertDpToPixels(elementWidth+elementMargin);
        double endDisNeed = endPosition-WIDTH/2-scrollDisNeed;
        double startDisNeed = scrollDisNeed-WIDTH/2;
        if(startDisNeed<0){
            Log.e("require2","auto fix");
            scrollCenterLLM.smoothScrollToPosition(mapForecastRecyclerView, null, last);
        }
        else if(endDisNeed<0){
            Log.e("require2","cant reach");
            scrollCenterLLM.smoothScrollToPosition(mapForecastRecyclerView, null, med);
        }
        else if(endDisNeed==0){
            if (startDisNeed==0) {
                Log.e("require2","cant move");
                scrollCenterLLM.smoothScrollToPosition(mapForecastRecyclerView, null, med);
            }
            else{
                Log.e("require2","can reach dis 0");
                scrollCenterLLM.smoothScrollToPosition(mapForecastRecyclerView, null, last);
            }
        }
        else{
            Log.e("require2","can reach");
            scrollCenterLLM.smoothScrollToPosition(mapForecastRecyclerView, null, last);
        }
    }

    /**
     * Builds the hour strip, a row of small items that snaps to the centre. half padding items sit
     * before hour 0 and after hour 47, so either end can reach the middle. Example with 48 px
     * items on a 1080 px screen: currentSize 23, half 12, total 72, and positions 12 to 59 are
     * hours 0 to 47.
     */
    private void setUpForecastRecyclerView() {
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int HEIGHT = dm.heightPixels;
        int WIDTH = dm.widthPixels;

        LinearLayoutManager scrollCenterLLM =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mapForecastRecyclerView.setLayoutManager(scrollCenterLLM);
        mapForecastAdapter = new MapForecastAdapter(this);
        mapForecastRecyclerView.setAdapter(mapForecastAdapter);

        SnapHelper snapHelperCenter = new LinearSnapHelper();
        snapHelperCenter.attachToRecyclerView(mapForecastRecyclerView);
        // Number of items that fit across the screen, rounded up: 1080 / 48 = 22.5 gives 23.
        final Double currentSize = Math.ceil(WIDTH/Utils.convertDpToPixels((float) (elementWidth+elementMargin*2)));
        final int half = (int) Math.ceil(currentSize/2);
        final int total = half*2+48;
        int initPos = (int) (currentSize-1);
        // Positions the strip at start-up. The scroll this causes is undone by the reset at the
        // first idle.
        bondBack(initPos,currentSize.intValue(),half,currentSize.intValue(),WIDTH,scrollCenterLLM);
        String time;
        // Chinese locales get a month-day label, others an upper-case day-month label. Both are
        // shown to the hour in GMT+8.
        if(Locale.getDefault().getLanguage().equals("zh")){
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:00", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            time = sdf.format(Time);
        }

        else{
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM HH:00", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            time = sdf.format(Time).toUpperCase();
        }

        DateForecast.setText(time);
        mapForecastRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //当停止滚动时
                if(newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    View view = snapHelperCenter.findSnapView(scrollCenterLLM);
                    int pos = scrollCenterLLM.getPosition(view);
                    Log.e("center", "center current element " + pos);


                    // Coming to rest on the last padding item before hour 0 scrolls back. If the
                    // strip had rested on hour 0 just before, the cover list is also shown and its
                    // first item refreshed.
                    if(pos==(half-1)){
                        if(currentForecast==half){
                            Log.e("forecast","appear");
                            bondBack(initPos,currentSize.intValue(),half,currentSize.intValue(),WIDTH,scrollCenterLLM);
                            mapForecastCover.setVisibility(View.VISIBLE);
                            coverAdapter.notifyItemChanged(0);
                            currentForecast = -1;
                        }
                        else {
                            bondBack(initPos,currentSize.intValue(),half,currentSize.intValue(),WIDTH,scrollCenterLLM);
                        }
                    }
                    else if(pos==(total-half)){
                        bondBack((int)(total-currentSize),(int)(total-currentSize-1),half,currentSize.intValue(),WIDTH,scrollCenterLLM);
                    }
                    else {
                            // The first idle ends bondBack's automatic scroll from setup, which
                            // counts as no hour: scrollDis is zeroed now, so the snap that follows
                            // (under half an item) stays on hour 0, and again one second later,
                            // with the label, so that position counts as hour 0. Until the first
                            // idle onScrolled neither moves the hour nor reloads pollution.
                            if (firstOnScroll) {
                                scrollDis = 0;
                                Handler handler=new Handler();

                                Runnable runnable=new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollDis = 0;
                                        String time;
                                        if (Locale.getDefault().getLanguage().equals("zh")) {
                                            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:00", Locale.getDefault());
                                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                                            time = sdf.format(Time);
                                        } else {
                                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM HH:00", Locale.getDefault());
                                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                                            time = sdf.format(Time).toUpperCase();
                                        }

                                        DateForecast.setText(time);
                                        Log.e("Scrolling", "scroll dis first " + scrollDis);

                                    }
                                };
                                handler.postDelayed(runnable, 1000);
                                firstOnScroll = false;
                            }

                            Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                            int time_point = ca.get(Calendar.HOUR_OF_DAY);
                            // Only real hour positions change point. Example: pos 20 with half 12
                            // gives hour 8.
                            if (pos >= half && pos < (total - half)) {
                                point = pos - half;
                            }
                            // Remembered so a later rest on the padding before hour 0 can tell
                            // whether it came from hour 0.
                            currentForecast = pos;
                        }

                    }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollFlag = true;
                // Width of one item in pixels. The divisions below cast it to int, so a width such
                // as 47.25 px counts as 47.
                float scrollWidth = Utils.convertDpToPixels((float) (elementWidth+elementMargin*2));
                scrollDis += dx;

                Log.e("Scrolling", "scroll dis " + scrollDis);
                String time;

                // scrollDis is the total horizontal offset since the reset. Each full item width
                // is one hour, clamped to 0..47. Example: 48 px items and scrollDis 240 give point
                // 5, shown as Time plus 5 hours. The setup's positioning scroll leaves it at 0.
                int interval = scrollDis/(int)(scrollWidth);
                Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                int oldTime = ca.get(Calendar.HOUR_OF_DAY);
                Log.e("Scrolling", "time interval " + interval);

                if (interval > 0 && !firstOnScroll)
                {
                    if (interval > 47){
                        interval = 47;
                    }
                    point = interval;
                }
                else {
                    point = 0;
                }
                Log.e("scroll",  "scroll w is " + ((scrollDis%(int)(scrollWidth) == 0)?true:false));
                Log.e("scroll", "point is " + point);
                // A reload happens only when the offset is an exact multiple of the item width. A
                // scroll that stops between multiples keeps the current overlay and selection.
                // Example with 48 px items: 240 reloads hour 5, but 250 does not.
                if(scrollDis%(int)(scrollWidth) == 0&&!firstOnScroll&&point<=47){
                    Log.e("loop","start get pollution");
                    // Drops the old overlay and resets past_display_level, so the next
                    // GetPollution downloads the new hour.
                    RemovePollution();

                    if (!removing2) {
                        // The camera stays where it is, so onCameraIdle fetches the selection for
                        // the new hour only once currentPosition no longer matches it.
                        currentPosition = null;
                        onMapClick(selectedMarker.getPosition());
                    }
                    else{
                        GetPollution();
                    }


                }
                if(Locale.getDefault().getLanguage().equals("zh")){
                        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:00", Locale.getDefault());
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                        // point is at most 47, so point * 3,600,000 stays within int range
                        // (169,200,000 at most).
                        time = sdf.format(Time+point*60*60*1000);
                }

                else{
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM HH:00", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    time = sdf.format(Time+point*60*60*1000).toUpperCase();
                }

                DateForecast.setText(time);
            }
        });
    }

    /**
     * A vertical list laid over the strip. Its adapter gets sizes of 6.5 percent of the screen
     * height and 10 percent of the width, plus a zero offset.
     */
    private void setUpForecastCoverView() {
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int HEIGHT = dm.heightPixels;
        int WIDTH = dm.widthPixels;

        LinearLayoutManager mapForecastCoverLLM = new LinearLayoutManager(getApplicationContext());
        mapForecastCover.setLayoutManager(mapForecastCoverLLM);
        coverAdapter = new MapCoverAdapter(this,(int)(HEIGHT * 0.065),(int)(WIDTH * 0.1),(int)(HEIGHT * 0.12 * 0.0));
        mapForecastCover.setAdapter(coverAdapter);
    }

    private void setUpSearchView() {
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    searchView.setQuery("", false);
                    Log.e("file", "list is" + Utils.getListFromFile(getApplicationContext(), HistoryFile));
                    Utils.getListFromFile(getApplicationContext(), HistoryFile);


                }
                else{
                    historyListView.setVisibility(View.GONE);
                }
            }
        });
        // Gaining focus opens the place autocomplete overlay, limited to Hong Kong. The result
        // returns through onActivityResult under PLACE_AUTOCOMPLETE_REQUEST_CODE. Play services
        // errors are only logged, and the search bar stays focused.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i("search bar focus change", "" + hasFocus);
                if (hasFocus) {
                    Log.i("search bar focus", "" + hasFocus);
                    // Start the autocomplete intent.
                    try {
                        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                                .setCountry("HK")
                                .build();

                        Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                                .setFilter(typeFilter)
                                .build(AirDetailActivity.this);
                        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                    } catch (GooglePlayServicesRepairableException e) {
                        Log.e("google", "error " + e);

                    } catch (GooglePlayServicesNotAvailableException e) {
                        Log.e("google", "error " + e);

                    }
                }
            }
        });
    }

    /**
     * The list gets an adapter only when a history file exists at start-up. onActivityResult
     * replaces the adapter after each search.
     */
    private void setUpSearchViewHistory() {
        historyListView = (ListView) findViewById(R.id.history_list);
        ArrayList<String> list =  Utils.getListFromFile(getApplicationContext(), HistoryFile);
        if(list != null) {
            historyAdapter = new HistoryAdapter(getApplicationContext(), list);


            historyListView.setAdapter(historyAdapter);
        }
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("history","click " + position);
                searchView.clearFocus();
                // Rereads the file and takes the entry at the tapped position, so the list order
                // must match the file order. The entry is passed to the autocomplete as the
                // initial_query extra.
                String str = Utils.getListFromFile(getApplicationContext(), HistoryFile).get(position);
                try {
                    AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                            .setCountry("HK")
                            .build();

                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                            .setFilter(typeFilter)
                            .build(AirDetailActivity.this);
                    intent.putExtra("initial_query",str);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException e) {
                    Log.e("google", "error " + e);

                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.e("google", "error " + e);

                }
            }
        });
    }

    /**
     * Reads the geocode reply on the main thread. The first result's first address component whose
     * primary type is route names the pin. Names meaning an unnamed road, in English or Chinese,
     * leave the title blank and use the local unnamed string. A reply with no results still counts
     * as received, so the AQHI reply can open the window.
     */
    @SuppressLint("HandlerLeak")
    Handler Street_UI_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            TextView tv_address = (TextView) findViewById(R.id.location);//地址
            try {
                if(Street_info.getJSONArray("results").length()!=0) {
                    JSONArray address_component = Street_info.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
                    for(int i = 0;i<address_component.length();i++){
                        if(address_component.getJSONObject(i).getJSONArray("types").getString(0).equals("route")){
                            Log.e("street", "street name is " + address_component.getJSONObject(i).getString("long_name"));
                            if(address_component.getJSONObject(i).getString("long_name").equals("Unnamed Road")||address_component.getJSONObject(i).getString("long_name").equals("未命名")){
                                selectedMarker.setTitle("");
                                currentStreet = getResources().getString(R.string.unnamed);
                            }
                            else{
                                selectedMarker.setTitle(address_component.getJSONObject(i).getString("long_name"));
                                currentStreet = address_component.getJSONObject(i).getString("long_name");
                            }
                            break;
                        }
                    }
                }
                // Set even when no route was found; only a JSON error leaves it false and keeps
                // the window closed.
                gotStreetFlag = true;
                if(gotAQHIFlag){
                    selectedMarker.showInfoWindow();
                    Log.e("draw", "window is shown");
                }

            } catch (JSONException e) {
                Log.e("street", "json exception " + e);
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Puts the BN value from the point reply into the pin's snippet. Whichever of this handler and
     * Street_UI_handler runs second opens the info window. A missing BN key throws and leaves
     * gotAQHIFlag false, so the window stays closed.
     */
    @SuppressLint("HandlerLeak")
    Handler AQHI_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                selectedMarker.setSnippet(Single_AQHI_info.getString("BN"));
                gotAQHIFlag = true;
                Log.e("street","street flag after aqhi "+gotStreetFlag);
                if(gotStreetFlag){
                    selectedMarker.showInfoWindow();
                    Log.e("street", "aqhi window shown " + selectedMarker.getTitle());
                    Log.e("draw", "window is shown");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds and shows the bottom sheet from AQHI_info once the request from onInfoWindowClick
     * returns: time label, street name, AQHI band, health risk, pollutant values and shares,
     * bookmark state and buttons. The views are inflated fresh each time, and fields such as
     * Label, AQHI, risk, the pollutant TextViews and dismiss are repointed to this sheet.
     */
    @SuppressLint("HandlerLeak")
    Handler AQHI_UI_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            Log.e("bookmarkTest","test begin");
            LayoutInflater inflater = LayoutInflater.from(AirDetailActivity.this);
            infoView = inflater.inflate(R.layout.location_info, null, false);
            DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
            int HEIGHT = dm.heightPixels;
            int WIDTH = dm.widthPixels;

            advice = (Button) infoView.findViewById(R.id.advice);

            final TextView localtime = (TextView) infoView.findViewById(R.id.local_time);
            String time;
            if(Locale.getDefault().getLanguage().equals("zh")){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 EEE HH:00", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                // Same hour as the request, shown with the weekday and year.
                time = sdf.format(Time+point*60L*60L*1000L);
            }
            else{
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:00", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                time = sdf.format(Time+point*60L*60L*1000L).toUpperCase();
            }
            localtime.setText(time);

            Button forecastSwitch = (Button) infoView.findViewById(R.id.forecast_swicth);
            Label = (TextView) infoView.findViewById(R.id.label);
            select_location = (TextView) infoView.findViewById(R.id.select_location);
            // Bookmarks are matched on coordinates rounded to seven decimals. A match's saved
            // street name replaces the geocoded one.
            ArrayList<Bookmark> currentList = Utils.getBookmark(getApplicationContext());
            if(currentList!=null&&currentList.size()!=0){
                for (int i=0;i<currentList.size();i++){
                    if(currentList.get(i).getLatitude()==Utils.roundMath(latitude,7)&&currentList.get(i).getLongitude()==Utils.roundMath(longitude,7)){
                        currentStreet = currentList.get(i).getStreetName();
                        break;
                    }
                }
            }

            select_location.setText(currentStreet);
            AQHI = (TextView) infoView.findViewById(R.id.aqhi);
            risk = (TextView) infoView.findViewById(R.id.risk);
            NO2 = (TextView) infoView.findViewById(R.id.NO2);
            O3 = (TextView) infoView.findViewById(R.id.O3);
            PM10 = (TextView) infoView.findViewById((R.id.PM25_10));
            PM25 = (TextView) infoView.findViewById((R.id.PM25));
            SO2 = (TextView) infoView.findViewById((R.id.SO2));
            NO2_v = (TextView) infoView.findViewById(R.id.NO2_v);
            O3_v = (TextView) infoView.findViewById(R.id.O3_v);
            PM10_v = (TextView) infoView.findViewById((R.id.PM25_10_v));
            PM25_v = (TextView) infoView.findViewById((R.id.PM25_v));
            SO2_v = (TextView) infoView.findViewById((R.id.SO2_v));
            TextView line2 = (TextView) infoView.findViewById(R.id.line2);
            line2.setText(Html.fromHtml("NO<sub><small>2</small></sub>"));
            TextView line3 = (TextView) infoView.findViewById(R.id.line3);
            line3.setText(Html.fromHtml("O<sub><small>3</small></sub>"));
            TextView line4 = (TextView) infoView.findViewById(R.id.line4);
            line4.setText(Html.fromHtml("PM<sub><small>2.5</small></sub>"));
            TextView line5 = (TextView) infoView.findViewById(R.id.line5);
            line5.setText(Html.fromHtml("PM<sub><small>2.5-10</small></sub>"));
            TextView line6 = (TextView) infoView.findViewById(R.id.line6);
            line6.setText(Html.fromHtml("SO<sub><small>2</small></sub>"));

            TextView NO2_v_modifier = (TextView) infoView.findViewById(R.id.NO2_v_modifier);
            TextView O3_v_modifier = (TextView) infoView.findViewById(R.id.O3_v_modifier);
            TextView PM25_10_v_modifier = (TextView) infoView.findViewById(R.id.PM25_10_v_modifier);
            TextView PM25_v_modifier = (TextView) infoView.findViewById(R.id.PM25_v_modifier);
            TextView SO2_v_modifier = (TextView) infoView.findViewById(R.id.SO2_v_modifier);
            TextView[] textViewList = new TextView[]{NO2_v_modifier,O3_v_modifier,PM25_10_v_modifier,PM25_v_modifier,SO2_v_modifier};
            for (int i=0;i<textViewList.length;i++){
                // Each unit label reads micrograms per cubic metre with a raised 3.
                textViewList[i].setText(Html.fromHtml("\u00b5g/m<sup><small>3</small></sup>"));
            }



            // dismiss stays non-null while the sheet is open. onNewIntent clicks it to close the
            // sheet before moving to a bookmark.
            dismiss = (Button) infoView.findViewById(R.id.dismiss);
            dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("dismiss_click","test");
                    // Simulate a back key press off the main thread
                    new Thread() {
                        public void run() {
                            try {
                                // Cleared at once, so the delayed check in onNewIntent sees the
                                // sheet as closing.
                                dismiss = null;
                                Instrumentation inst = new Instrumentation();
                                inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                }
            });
            // Passes the shown AQHI text, and ER as a double, to the health advice screen.
            advice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("HEALTHRISK",AQHI.getText().toString());
                        intent.putExtra("ER",Double.valueOf(AQHI_info.getString("ER")));
                        intent.setClass(getApplicationContext(),HealthAdviceActivity.class);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Opens the forecast screen through getForecastInfo for the sheet's point.
            forecastSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getForecastInfo();
                }
            });

            try {
                // BN is read as an integer and banded: below 4 is low in green, 4 to 6 mid in
                // orange, 7 high in red, 8 to 10 very high in brown, and above 10 serious in
                // black, shown as 10+. Example: BN 11 shows 10+ in black with the serious label.
                int aqhiIndex = Integer.valueOf(AQHI_info.getString("BN"));
                if (aqhiIndex > 10){
                    AQHI.setText("10+");
                }
                else{
                    AQHI.setText(String.valueOf(aqhiIndex));
                }
                if (aqhiIndex < 4) {
                    Label.setTextColor(getApplicationContext().getResources().getColor(R.color.labelGreen));
                    AQHI.setTextColor(getApplicationContext().getResources().getColor(R.color.labelGreen));
                    Label.setText(R.string.low);
                }
                else if (aqhiIndex >= 4 && aqhiIndex < 7) {
                    Label.setTextColor(getApplicationContext().getResources().getColor(R.color.labelOrange));
                    AQHI.setTextColor(getApplicationContext().getResources().getColor(R.color.labelOrange));
                    Label.setText(R.string.mid);
                }
                else if (aqhiIndex == 7) {
                    Label.setTextColor(getApplicationContext().getResources().getColor(R.color.labelRed));
                    AQHI.setTextColor(getApplicationContext().getResources().getColor(R.color.labelRed));
                    Label.setText(R.string.high);
                }
                else if (aqhiIndex >=8 && aqhiIndex<=10) {
                    Label.setTextColor(getApplicationContext().getResources().getColor(R.color.labelBrown));
                    AQHI.setTextColor(getApplicationContext().getResources().getColor(R.color.labelBrown));
                    Label.setText(R.string.veryhigh);
                }
                else {
                    Label.setTextColor(getApplicationContext().getResources().getColor(R.color.labelBlack));
                    AQHI.setTextColor(getApplicationContext().getResources().getColor(R.color.labelBlack));
                    Label.setText(R.string.serious);
                }
                risk.setText(getResources().getString(R.string.health_risk_indicator) + " " + AQHI_info.getString("ER") + '%');
                setDetailNum(AQHI_info, "NO2", NO2_v);
                setDetailNum(AQHI_info, "O3", O3_v);
                setDetailNum(AQHI_info, "PM10", PM10_v);
                setDetailNum(AQHI_info, "PM25", PM25_v);
                setDetailNum(AQHI_info, "SO2", SO2_v);
                // Each pollutant's share of the summed percentages is scaled to ER. Example:
                // percentages NO2 2, O3 1, PM10 1, PM25 0 and SO2 0 with ER 8 give NO2 4.00%, O3
                // 2.00%, PM10 2.00% and the others 0.00%.
                double no2 = Double.valueOf(AQHI_info.getJSONObject("percentage").getString("NO2"));
                double o3 = Double.valueOf(AQHI_info.getJSONObject("percentage").getString("O3"));
                double pm10 = Double.valueOf(AQHI_info.getJSONObject("percentage").getString("PM10"));
                double pm25 = Double.valueOf(AQHI_info.getJSONObject("percentage").getString("PM25"));
                double so2 = Double.valueOf(AQHI_info.getJSONObject("percentage").getString("SO2"));
                double all = no2+o3+pm10+pm25+so2;
                double health_risk = Double.valueOf(AQHI_info.getString("ER"));
                NO2.setText(String.format("%.2f%%",no2/all*health_risk));
                O3.setText(String.format("%.2f%%",o3/all*health_risk));
                PM10.setText(String.format("%.2f%%",pm10/all*health_risk));
                PM25.setText(String.format("%.2f%%",pm25/all*health_risk));
                SO2.setText(String.format("%.2f%%",so2/all*health_risk));

                ImageView image = (ImageView) infoView.findViewById(R.id.modify_bookmark);

                // A matching bookmark ends the loop with the filled icon. Otherwise the last entry
                // checked leaves the outline icon.
                if(currentList!=null&&currentList.size()!=0){
                    for(int i=0;i<currentList.size();i++){
                        if(currentList.get(i).getLatitude()==Utils.roundMath(latitude,7)&&currentList.get(i).getLongitude()==Utils.roundMath(longitude,7)){
                            image.setBackgroundResource(R.drawable.bookmark);
                            Log.e("bookmarkTest","bookmarked");
                            break;
                        }
                        else image.setBackgroundResource(R.drawable.bookmark_w);

                    }
                }
                else {
                    image.setBackgroundResource(R.drawable.bookmark_w);
                }
                // onSheetDismissed clears dismiss, so onNewIntent knows no sheet is open.
                new BottomSheet.Builder(AirDetailActivity.this).
                        setView(infoView).setListener(new BottomSheetListener() {

                    @Override
                    public void onSheetShown(@NonNull BottomSheet bottomSheet, @Nullable Object o) {
                    }

                    @Override
                    public void onSheetItemSelected(@NonNull BottomSheet bottomSheet, MenuItem menuItem, @Nullable Object o) {

                    }

                    @Override
                    public void onSheetDismissed(@NonNull BottomSheet bottomSheet, @Nullable Object o, int i) {
                        dismiss = null;
                    }
                }).show();
                // Resizes the sheet after show() on tall screens. When 60 percent of the screen
                // height exceeds 500 dp, the sheet takes that height, and the advice button gets a
                // margin of half the room left above 420 dp. Example at 3 px per dp and 2800 px:
                // need_h 1680 exceeds 1500, x = (1680 - 1260) / 2 = 210, and the forecast button
                // gets 360.
                RelativeLayout top_view = (RelativeLayout) infoView.findViewById(R.id.top);
                double fix_top_h = Utils.convertDpToPixels(500);
                double fix_button_h = Utils.convertDpToPixels(420);
                double need_h = HEIGHT*0.6;
                double min_need = need_h-fix_button_h;
                int x = (int)min_need/2;
                if(fix_top_h<need_h){
                    Utils.changeScale(infoView,(int)need_h,ViewGroup.LayoutParams.MATCH_PARENT);
                    Utils.changeScale(top_view,(int)need_h,ViewGroup.LayoutParams.MATCH_PARENT);

                    Utils.changeScaleAndMargin(advice,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,0,0,0,x);
                    Utils.changeScaleAndMargin(forecastSwitch,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,0,0,0,(int)(x+Utils.convertDpToPixels(50)));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Flips display and removes or requests the overlay. setButtonOrder runs before the flip, so
     * it colours button 0 for the state being entered.
     */
    public void toggleOverlay(){
        setButtonOrder();
        if(display){
            display = false;
            RemovePollution();
        }
        else {
            display = true;
            GetPollution();
        }

    }
    /**
     * current_top indexes color_bar_bgs directly, so both share the 0 to 5 pollutant order.
     */
    public void setColorBar(){
        color_bar.setImageResource(color_bar_bgs[current_top]);
    }

    /**
     * Button 0 shows the selected pollutant (current_top). Buttons 1..5 show the other five in
     * index order, skipping current_top; for example, current_top 2 gives 0, 1, 3, 4, 5. The click
     * handlers in setListener rely on this layout. Button 0's colour is taken from display before
     * toggleOverlay flips it, so after the flip blue marks the overlay as shown and white as
     * hidden.
     */
    private void setButtonOrder(){
        int pos = 0;
        if(display) {
            right_button[0].setBackground(white_list[current_top]);
        }
        else{
            right_button[0].setBackground(blue_list[current_top]);
        }
        int i = 1;
        if(current_top==0){
            pos = 1;
        }
        else{
            pos = 0;
        }
        while(i<=5){
            if (pos==current_top){
                pos ++;
                right_button[i].setBackground(white_list[pos]);
                pos++;
            }
            else {
                right_button[i].setBackground(white_list[pos]);
                pos++;
            }
            i++;
        }
    }
    /**
     * The fade-out starts, but GONE takes effect at once, removing the buttons from the layout.
     */
    private void hideButton(){
        for(int i=1;i<6;i++){
            right_button[i].animate().alpha(0).setDuration(500).setListener(null);
            right_button[i].setVisibility(View.GONE);
        }
    }

    /**
     * Visibility is restored before the fade-in, so the animation can be seen.
     */
    private void showButton(){
        for(int i=1;i<6;i++){
            right_button[i].setVisibility(View.VISIBLE);
            right_button[i].animate().alpha(1).setDuration(500).setListener(null);
        }
    }


    /**
     * Handles a place chosen in the autocomplete overlay. Its name is saved to history, which
     * keeps at most four entries by dropping the oldest once four are stored; then the place is
     * selected on the map. Example: with four saved names, the first is removed and the new one
     * appended, leaving four.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, intent);
                ArrayList<String> list =  Utils.getListFromFile(getApplicationContext(), HistoryFile);
                if(list != null) {
                    if (list.size() > 3) {
                        list.remove(0);
                    }
                }
                else{
                    list = new ArrayList<>();
                }
                list.add(place.getName().toString());
                Utils.saveListToFile(getApplicationContext(),HistoryFile,list);
                historyAdapter =new HistoryAdapter(getApplicationContext(),list);
                historyListView.setAdapter(historyAdapter);
                onMapClick(place.getLatLng());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, intent);
                Log.i("google", status.getStatusMessage());
                // Clearing focus lets the next tap on the search bar gain focus again and reopen
                // the overlay.
                searchView.clearFocus();
            } else if (resultCode == RESULT_CANCELED) {
                // The user canceled the operation.
                Log.i("google","cancelled");
                searchView.clearFocus();
            }
        }
    }

    /**
     * Runs once the fragment's map exists; mMap is null until then. It sets up the custom info
     * window, the listeners and the start camera, then selects either the bookmark from the intent
     * or myPosition.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        CustomInfoWindowGoogleMap customInfoWindow = new CustomInfoWindowGoogleMap(this);
        mMap.setInfoWindowAdapter(customInfoWindow);
        // setMyLocationEnabled throws SecurityException without location permission. The map then
        // works without the location dot.
        try {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
        catch (SecurityException e){
            Log.e("location",e.toString());
        }
        my = true;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, current_zoom));
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnCameraIdleListener(this);
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
            }
        });
        // While the camera moves, the pin follows its centre and its info window closes.
        // onCameraIdle then fetches data for where the camera stops.
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                markerShowing = true;
                moveMarkerTo(mMap.getCameraPosition().target);
            }
        });
        if(bookmarkFlag){
            Log.e("bookmarkFlag","bookmarkFlag");
            onMapClick(new LatLng(bookmarkLatitude,bookmarkLongitude));
            // Cleared so later paths do not reuse the intent's bookmark.
            bookmarkFlag = false;
        }
        else{
            Log.e("bookmarkFlag","bookmarkFlag no");
            onMapClick(myPosition);
        }

    }

    /**
     * Selects a point: reuses or creates the pin, resets the street name and both reply flags, and
     * animates the camera to the point at the current zoom. The data requests come from the
     * onCameraIdle that follows, not from this method.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        searchView.clearFocus();
        gotAQHIFlag = false;
        gotStreetFlag = false;

        Log.e("marker","map click add marker");
        if(FirstSelect){
            selectedMarker = mMap.addMarker(new MarkerOptions().position(latLng).draggable(false));
            selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin2)));
            selectedMarker.setVisible(true);
            markerShowing = true;
            FirstSelect = false;
        }
        else{
            selectedMarker.setPosition(latLng);
            selectedMarker.setVisible(true);
            markerShowing = true;
        }

        selectedMarker.setTitle("");
        Log.e("street","street name set unnamed");
        currentStreet = getResources().getString(R.string.unnamed);
        latitude = latLng.latitude;
        longitude = latLng.longitude;
        my = false;
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mMap.getCameraPosition().zoom));
        Log.e("draw", "click end");
    }

    /**
     * Keeps the pin at the camera centre during moves and closes its info window, since the shown
     * data no longer fits the point.
     */
    public void moveMarkerTo(LatLng latLng){
        if(FirstSelect){
            selectedMarker = mMap.addMarker(new MarkerOptions().position(latLng).draggable(false));
            selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin2)));
            if(!removing)
            selectedMarker.setVisible(true);
            FirstSelect = false;
        }
        else{
            selectedMarker.setPosition(latLng);
            if(!removing)
            selectedMarker.setVisible(true);

        }
        selectedMarker.hideInfoWindow();
    }

    /**
     * The first tap hides the pin and saves its position; the next tap shows it and reselects that
     * position. Returning true keeps the map from doing its default marker handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.e("marker","marker click event");
        if(markerShowing){
            searchView.clearFocus();
            LatLng position = marker.getPosition();
            prevMarkerLatitude = position.latitude;
            prevMarkerLongitute = position.longitude;
            Log.e("marker", "record position: " + position);
            selectedMarker.setVisible(false);
            markerShowing = false;
        }
        else {
            selectedMarker.setVisible(true);
            markerShowing = true;
            Log.e("marker", "set previous position: " + new LatLng(prevMarkerLatitude, prevMarkerLongitute));
            // The extra 0.000001 degrees of latitude, about 0.1 m, makes the new target differ
            // from currentPosition, so onCameraIdle fetches again.
            onMapClick(new LatLng(prevMarkerLatitude + 0.000001, prevMarkerLongitute));
        }

        return true;
    }

    /**
     * Uses the pin position for the detail request. Its reply opens the bottom sheet through
     * AQHI_UI_handler.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        Log.e("window","window clicked");
        select = marker.getPosition();
        latitude = marker.getPosition().latitude;
        longitude = marker.getPosition().longitude;
        getAQHIInfo();

    }
    /**
     * Clears the overlay and past_display_level, so the next GetPollution downloads even at the
     * same level.
     */
    public void RemovePollution(){

        past_display_level = -1;
        if(display_level!=-1&&imageOverlayAll!=null) {
            imageOverlayAll.remove();
            imageOverlayAll = null;
        }
    }
    /**
     * Posts update_contour only when the level differs from the last one requested, so idles at an
     * unchanged level 0 or 1 reuse the overlay. Example: idling at zoom 12 and then 13 posts once.
     * Level 2 does not record past_display_level, so every call at that level posts; onCameraIdle
     * decides when to call.
     */
    public void GetPollution(){
        Log.e("loading", "show loading page");
        Log.e("air detail", "main get pollution ");
        switch(display_level)
        {
            case 0:
                if(past_display_level!=0) {
                    past_display_level = 0;
                    Contour_handler.post(update_contour);
                }
                break;
            case 1:
                if(past_display_level!=1) {
                    past_display_level = 1;
                    Contour_handler.post(update_contour);
                }
                break;
            case 2:
                if(past_display_level!=2) {
                    Contour_handler.post(update_contour);
                }
            default :
                break;

        }
    }

    /**
     * Classifies a grid index (row * 8 + column) by edge: 0 for the top row, 1 the right column, 2
     * the bottom row, 3 the left column, -1 inside. Corners fall under the column tests, but
     * onCameraIdle checks getCornerType first. Examples: 15 gives 1, 56 gives 3, 27 gives -1.
     */
    private int getBorderType(int index){
        if (index>0&&index<7){
            return 0;
        }
        else if ((index+1)%8==0){
            return 1;
        }
        else if (index>56&&index<63){
            return 2;
        }
        else if (index%8==0){
            return 3;
        }
        else {
            return -1;
        }
    }
    /**
     * Decides whether the 2 by 2 block takes the row above the nearest cell. lat is the camera
     * latitude minus the cell centre. North of the centre, the block goes up unless the cell is in
     * the top row; south of it, the block goes down unless the cell is in the bottom row, which
     * has no row below.
     */
    private Boolean getDrawUpFlag(Double lat, int border){
        if (lat>0){
            if(border!=0){
                return true;
            }
            else {
                return false;
            }
        }
        else {
            if(border!=2){
                return false;
            }
            else {
                return true;
            }
        }
    }
    /**
     * Same rule for columns. lon is the camera longitude minus the cell centre. East of it, the
     * block takes the next column unless the cell is in the right column; west of it, the block
     * takes the previous column unless the cell is in the left column.
     */
    private Boolean getDrawRightFlag(Double lon, int border){
        if (lon>0){
            if(border!=1){
                return true;
            }
            else {
                return false;
            }
        }
        else {
            if(border!=3){
                return false;
            }
            else {
                return true;
            }
        }
    }
    /**
     * Fills slots 5 to 8 with the four chosen cells in the order north-west, north-east,
     * south-west, south-east. File names count from 1, so cell 19 becomes detail_level20.png. Each
     * box is the cell centre plus and minus half a cell, built as new objects on every call, which
     * the identity checks rely on.
     */
    private void AssignImage(int index0,int index1,int index2,int index3){
        detail_name[0] = "detail_level"+(index0+1)+".png";
        detail_name[1] = "detail_level"+(index1+1)+".png";
        detail_name[2] = "detail_level"+(index2+1)+".png";
        detail_name[3] = "detail_level"+(index3+1)+".png";
        South_West_Corner[5] = new LatLng((grid_center[index0][1]-0.0271832226875), grid_center[index0][0]-0.03753887);
        North_East_Corner[5] = new LatLng((grid_center[index0][1]+0.0271832226875), grid_center[index0][0]+0.03753887);

        South_West_Corner[6] = new LatLng((grid_center[index1][1]-0.0271832226875), grid_center[index1][0]-0.03753887);
        North_East_Corner[6] = new LatLng((grid_center[index1][1]+0.0271832226875), grid_center[index1][0]+0.03753887);

        South_West_Corner[7] = new LatLng((grid_center[index2][1]-0.0271832226875), grid_center[index2][0]-0.03753887);
        North_East_Corner[7] = new LatLng((grid_center[index2][1]+0.0271832226875), grid_center[index2][0]+0.03753887);

        South_West_Corner[8] = new LatLng((grid_center[index3][1]-0.0271832226875), grid_center[index3][0]-0.03753887);
        North_East_Corner[8] = new LatLng((grid_center[index3][1]+0.0271832226875), grid_center[index3][0]+0.03753887);

    }

    Handler Up_Time = new Handler();
    /**
     * Keeps Time at the current clock, refreshed every second until onDestroy. Requests and labels
     * use Time + point hours, formatted to the hour in GMT+8.
     */
    final Runnable update_time = new Runnable() {
        @Override
        public void run() {
            Time = new Date().getTime();
            Up_Time.postDelayed(update_time, 1000);
        }
    };



    /**
     * Runs after every camera move. A new target inside the slot 0 box gets fresh street and AQHI
     * data. The zoom then picks the display level. At level 2, the nearest grid cell and the
     * camera's side of it choose a 2 by 2 block, downloaded only when more than one tile name
     * changed, the hour strip moved, or the previous zoom was 13.5 or lower.
     */
    @Override
    public void onCameraIdle() {
        Log.i("camera move", "From: " + currentPosition + ", To: " + mMap.getCameraPosition().target);
        // A null currentPosition never equals the target, so it always forces a fetch.
        if(!mMap.getCameraPosition().target.equals(currentPosition)){
            latitude = mMap.getCameraPosition().target.latitude;
            longitude = mMap.getCameraPosition().target.longitude;
            if(latitude > South_West_Corner[0].latitude && latitude < North_East_Corner[0].latitude && longitude > South_West_Corner[0].longitude && longitude < North_East_Corner[0].longitude) {
                getInfoData();
            }

        }
        currentPosition = mMap.getCameraPosition().target;
        Log.e("air detail","camera idle");
        current_zoom = mMap.getCameraPosition().zoom;
        Log.e("air detail","idle current_zoom "+current_zoom);
        // Zoom 11 or less gives level 0, above 11 up to 13.5 gives level 1, and above 13.5 gives
        // level 2.
        if(current_zoom<=11){
            display_level = 0;
            if(display) {
                GetPollution();
            }
            previous_zoom = current_zoom;
        }
        else if(current_zoom<=13.5){
            display_level = 1;
            if(display) {
                GetPollution();
            }
            previous_zoom = current_zoom;
        }
        else{
            display_level = 2;
            if(display) {
                center_lontitude = mMap.getCameraPosition().target.longitude;
                center_latitude = mMap.getCameraPosition().target.latitude;
                // Finds the nearest centre by plain distance in degrees; with <=, a tie goes to
                // the later index. Example: target 114.10, 22.40 is nearest cell 27 (row 3, column
                // 3).
                Double min = 100.0;
                int min_index = 0;
                Double dis;
                int i=0;
                for (i = 0; i < grid_center.length; i++) {
                    dis = Math.sqrt(Math.pow((grid_center[i][1] - center_latitude), 2) + Math.pow((grid_center[i][0] - center_lontitude), 2));
                    if (dis <= min) {
                        min_index = i;
                        min = dis;
                    }
                }
                Log.e("tupu", "min index " + min_index);

                Double lat = center_latitude - grid_center[min_index][1];
                Double lon = center_lontitude - grid_center[min_index][0];
                int corner_type = getCornerType(min_index);
                int border_type = getBorderType(min_index);
                Boolean draw_up_flag;
                Boolean draw_right_flag;
                // Corner cells can only extend inward: top-left extends down and right, top-right
                // down and left, bottom-left up and right, bottom-right up and left.
                if (corner_type>-1){
                    if (corner_type==0){
                        draw_up_flag=false;
                        draw_right_flag=true;
                    }
                    else if (corner_type==1){
                        draw_up_flag=false;
                        draw_right_flag=false;
                    }
                    else if (corner_type==2){
                        draw_up_flag=true;
                        draw_right_flag=true;
                    }
                    else {
                        draw_up_flag=true;
                        draw_right_flag=false;
                    }
                }
                else {
                    draw_up_flag = getDrawUpFlag(lat,border_type);
                    draw_right_flag = getDrawRightFlag(lon,border_type);
                }
                Log.e("new_draw","draw_right_flag "+draw_right_flag);
                Log.e("new_draw","draw_up_flag "+draw_up_flag);
                // Continuing the example: 22.40 is north and 114.10 east of cell 27's centre, and
                // 27 is inside the grid, so the block is 19, 20, 27, 28.
                if (draw_up_flag&&draw_right_flag){
                    int index0 = min_index-8;
                    int index1 = min_index-7;
                    int index2 = min_index;
                    int index3 = min_index+1;
                    AssignImage(index0,index1,index2,index3);

                }
                else if (draw_up_flag&&!draw_right_flag){
                    int index0 = min_index-9;
                    int index1 = min_index-8;
                    int index2 = min_index-1;
                    int index3 = min_index;
                    AssignImage(index0,index1,index2,index3);

                }
                else if (!draw_up_flag&&!draw_right_flag){
                    int index0 = min_index-1;
                    int index1 = min_index;
                    int index2 = min_index+7;
                    int index3 = min_index+8;
                    AssignImage(index0,index1,index2,index3);
                }
                else {
                    int index0 = min_index;
                    int index1 = min_index+1;
                    int index2 = min_index+8;
                    int index3 = min_index+9;
                    AssignImage(index0,index1,index2,index3);
                }
                System.out.println(detail_name[0]);

                // Counts changed names position by position. Nulls never count, so the first
                // detail fetch depends on scrollFlag or the previous zoom.
                int changeCount = 0;
                for(int j = 0;j<4;j++){
                    if(detail_name[j]!=null&&past_detail_name[j]!=null&&!detail_name[j].equals(past_detail_name[j])){
                        changeCount++;
                    }
                }
                for(int j = 0;j<past_detail_name.length;j++) {
                    Log.e("new_draw", "current detail " + detail_name[j]);
                    Log.e("new_draw", "past detail " + past_detail_name[j]);
                    Log.e("new_draw","renew count "+changeCount);
                }
                if ((changeCount>1)|scrollFlag||(previous_zoom<=13.5)) {
                    // The reset also lets a later idle at level 0 or 1 download again.
                    past_display_level = -1;
                    GetPollution();
                    System.out.println("Start get pollution");
                    System.out.println(detail_name[0]);
                    System.out.println("past pollution");
                    System.out.println(past_detail_name[0]);
                    scrollFlag = false;

                    if (display_level == 2) {
                        past_detail_name[0] = detail_name[0];
                        past_detail_name[1] = detail_name[1];
                        past_detail_name[2] = detail_name[2];
                        past_detail_name[3] = detail_name[3];
                    }

                }
            }
            previous_zoom = current_zoom;
        }
        System.out.println(current_zoom);

    }
    /**
     * Main-thread end of a download. It picks the overall box from the four boxes starting at
     * index, checks that the corners still match the latest request, replaces the overlay with the
     * merged bitmap, and recycles the bitmap. Nothing is drawn when the request is stale or the
     * bitmap is missing.
     */
    private void drawAllContour(int index, LatLng[] sw,LatLng[] ne,String[] detail){
        long drawTime = System.currentTimeMillis();
        Boolean all_right = false;
        // For level 0, the boxes scanned are slots 0 to 3. Slots 3 and 2 share slot 0's south-west
        // and north-east corners, so the box still covers the whole region.
        int min = findMinIndex(sw,index);
        int max = findMaxIndex(ne,index);
        if(min==-1||max==-1){
            return;
        }
        else {
            Log.e("match", "set temp");
            LatLngBounds bounds = new LatLngBounds(sw[min], ne[max]);
            all_right = true;
            for (int i = 0; i < 9; i++) {
                // Identity comparison: a later AssignImage replaces slots 5 to 8 with new objects,
                // which marks this result as stale.
                if (sw[i] != South_West_Corner_temp[i] || ne[i] != North_East_Corner_temp[i]) {
                    all_right = false;
                    break;
                }
            }
            if(combinedImageBitmap!=null&&all_right){
                if(imageOverlayAll!=null) {
                    imageOverlayAll.remove();
                    imageOverlayAll = null;
                }
                drawingFlag = true;
                // With display off, the bitmap is still recycled, so showing the overlay again
                // needs a new download.
                if(display) {
                    imageOverlayAll = mMap.addGroundOverlay(new GroundOverlayOptions()
                            .image(BitmapDescriptorFactory.fromBitmap(combinedImageBitmap))
                            .positionFromBounds(bounds).transparency(transparency_ratio));
                }
                combinedImageBitmap.recycle();
                combinedImageBitmap = null;
                drawingFlag = false;

            }

            Log.e("draw", "draw time inside " + (System.currentTimeMillis() - drawTime) / 1000.0);
            return;
        }

    }
    /**
     * Returns the box in list[index..index+3] whose south-west corner has neither the largest
     * latitude nor the largest longitude of the four, which is the overall south-west. The last
     * match wins, and -1 means none. Example for slots 1 to 4: largest latitude 22.3576 and
     * longitude 114.1241 leave only slot 3.
     */
    private int findMinIndex(LatLng[] list,int index){
        // A start value of -1 works as a running maximum because every coordinate in the region is
        // positive.
        Double max_sw_lat = -1.0;
        Double max_sw_lon = -1.0;
        for (int i=index;i<index+4;i++){
            if(list[i].latitude>max_sw_lat){
                max_sw_lat = list[i].latitude;
            }
            if(list[i].longitude>max_sw_lon){
                max_sw_lon = list[i].longitude;
            }
        }
        int min = -1;
        for (int i=index;i<index+4;i++){
            if(list[i].latitude!=max_sw_lat&&list[i].longitude!=max_sw_lon){
                min = i;
            }
        }
        return min;

    }
    /**
     * Returns the box whose north-east corner has both the largest latitude and the largest
     * longitude, which is the overall north-east. For slots 1 to 4 this is slot 2; -1 if no box
     * has both.
     */
    private int findMaxIndex(LatLng[] list,int index){
        Double max_ne_lat = -1.0;
        Double max_ne_lon = -1.0;
        for (int i=index;i<index+4;i++){
            if(list[i].latitude>max_ne_lat){
                max_ne_lat = list[i].latitude;
            }
            if(list[i].longitude>max_ne_lon){
                max_ne_lon = list[i].longitude;
            }
        }
        int max = -1;
        for (int i=index;i<index+4;i++){
            if(list[i].latitude==max_ne_lat&&list[i].longitude==max_ne_lon){
                max = i;
            }
        }
        return max;
    }

    /**
     * Queues the reverse-geocode and point AQHI requests for latitude and longitude together.
     * Replies are stored in Street_info and Single_AQHI_info and reach their handlers in either
     * order. Only timeouts and missing connections show a dialog, once until alertFlag is reset;
     * other errors are dropped.
     */
    private void getInfoData(){
        RequestQueue queue = Utils.getRequestQueue(this);
        // Coordinates use seven decimals and a point, so 22.371742 becomes 22.3717420. %7C in the
        // URL is "|", asking for street addresses or routes. The language tag has the form
        // language-country, such as zh-HK.
        String latlng = String.format(Locale.US, "%.7f", latitude) + "," + String.format(Locale.US, "%.7f", longitude);
        String streetUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latlng
                + "&result_type=street_address%7Croute&key=YOUR_API_KEY&language="
                + Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        Log.e("streetErrorAir", latlng);
        StringRequest streetRequest = new StringRequest(Request.Method.GET, streetUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Street_info = new JSONObject(response);
                    if(Street_info != null){
                        Log.e("streetErrorAir", Street_info.toString());
                    }
                    else{
                        Log.e("streetErrorAir", "null");
                    }
                    Street_UI_handler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error instanceof TimeoutError || error instanceof NoConnectionError){
                    Content = getResources().getString(R.string.connection_error);
                    if(!alertFlag){
                        Utils.showNormalDialog(Content, normalDialog, "Error");
                    }
                    alertFlag = true;
                }
            }
        });
        // The hour requested is Time plus point hours, written as yyyyMMddHH in GMT+8.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String time = sdf.format(Time+point*60L*60L*1000L);
        // Here the coordinates use Java's default double text, unlike the seven-decimal geocode
        // form.
        String aqhiUrl = "http://api.example:5075/AQHI/" + latitude + "/" + longitude + "/" + time;
        Log.e("location bug", "location bug " + latitude);
        StringRequest aqhiRequest = new StringRequest(Request.Method.GET, aqhiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Single_AQHI_info = new JSONObject(response);
                    AQHI_handler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error instanceof TimeoutError || error instanceof NoConnectionError){
                    Content = getResources().getString(R.string.connection_error);
                    if(!alertFlag){
                        Utils.showNormalDialog(Content, normalDialog, "Error");
                    }
                    alertFlag = true;
                }
            }
        });
        queue.add(streetRequest);
        queue.add(aqhiRequest);
    }

    /**
     * Requests the full figures for the selected point and hour. The reply is parsed into
     * AQHI_info and shown by AQHI_UI_handler.
     */
    private void getAQHIInfo(){
        RequestQueue queue = Utils.getRequestQueue(this);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String time = sdf.format(Time+point*60L*60L*1000L);
        String url = "http://api.example:5075/InformationForSelectedLocation/" + latitude + "/" + longitude + "/" + time;
        queue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("window clicked", "get");
                    AQHI_info = new JSONObject(response);
                    AQHI_UI_handler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error instanceof TimeoutError || error instanceof NoConnectionError){
                    Content = getResources().getString(R.string.connection_error);
                    if(!alertFlag){
                        Utils.showNormalDialog(Content, normalDialog, "Error");
                    }
                    alertFlag = true;
                }
            }
        }));
    }

    /**
     * Requests the forecast from the current hour, without point. It then opens
     * SelectedForecastActivity with the raw reply, start_time, the street name and a label for the
     * selected hour.
     */
    private void getForecastInfo(){
        RequestQueue queue = Utils.getRequestQueue(this);
        SimpleDateFormat requestFormat = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        requestFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String requestTime = requestFormat.format(Time);
        String url = "http://api.example:5075/forecastInformation/" + latitude + "/" + longitude + "/" + requestTime;
        queue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Forecast_info = response;
                Intent intent = new Intent();
                intent.putExtra("FORECAST_INFO", Forecast_info);
                intent.putExtra("START_TIME", start_time);
                intent.putExtra("STREET_NAME", currentStreet);
                if(Locale.getDefault().getLanguage().equals("zh")){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 EEE HH:00", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    intent.putExtra("TIME", sdf.format(Time+point*60L*60L*1000L));
                }
                else{
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:00", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    intent.putExtra("TIME", sdf.format(Time+point*60L*60L*1000L));
                }
                intent.setClass(getApplicationContext(), SelectedForecastActivity.class);
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error instanceof TimeoutError || error instanceof NoConnectionError){
                    Content = getResources().getString(R.string.connection_error);
                    if(!alertFlag){
                        Utils.showNormalDialog(Content, normalDialog, "Error");
                    }
                    alertFlag = true;
                }
            }
        }));
    }

    /**
     * Values below 0.5 print as "<0.5". The PM10 row shows PM10 minus PM25, matching its PM2.5-10
     * label, rounded to a whole number.
     */
    private void setDetailNum(JSONObject info, String key, TextView view) throws JSONException {
        if(!key.equals("PM10")){
            if(Double.valueOf(info.getString(key)) < 0.5){
                view.setText("<0.5");
            }
            else{
                view.setText(info.getString(key));
            }
        }
        else if(Double.valueOf(info.getString("PM10")) - Double.valueOf(info.getString("PM25")) < 0.5){
            view.setText("<0.5");
        }
        else{
            // Example: PM10 30.4 and PM25 12.1 differ by 18.3, shown as 18.
            view.setText(String.valueOf(Math.round(Double.valueOf(info.getString("PM10")) - Double.valueOf(info.getString("PM25")))));
        }
    }

    /**
     * Bookmarks the camera target, rounded to seven decimals, with the current street name. If
     * that point is already saved, it opens the bookmark list instead. Only the add path changes
     * the icon and the saved list.
     */
    public void modifyBookmark(View view){
        ImageView image = (ImageView) infoView.findViewById(R.id.modify_bookmark);
        double roundLongitude = Utils.roundMath(currentPosition.longitude, 7);
        double roundLatitude = Utils.roundMath(currentPosition.latitude, 7);
        ArrayList<Bookmark> currentList = Utils.getBookmark(getApplicationContext());
        int index = -1;
        if(currentList != null){
            for(int i = 0; i < currentList.size(); i++){
                if(currentList.get(i).getLatitude() == roundLatitude && currentList.get(i).getLongitude() == roundLongitude){
                    index = i;
                    break;
                }
            }
        }
        else{
            currentList = new ArrayList<>();
        }
        if(index != -1){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), BookMarkActivity.class);
            startActivity(intent);
        }
        else{
            currentList.add(new Bookmark(roundLongitude, roundLatitude, currentStreet));
            image.setBackgroundResource(R.drawable.bookmark);
            Utils.saveBookmark(getApplicationContext(), currentList);
        }
    }

    /**
     * A bookmark chosen elsewhere arrives here when this activity is reused. The point is selected
     * at once; 500 ms later, an open bottom sheet, if any, is closed through its dismiss button.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bookmarkFlag = intent.getBooleanExtra("BOOKMARK", false);
        if(bookmarkFlag){
            Log.e("dismiss", "not null");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(dismiss != null){
                        dismiss.callOnClick();
                    }
                }
            }, 500);
            bookmarkLatitude = intent.getDoubleExtra("BOOKMARKLATITUDE", 0);
            bookmarkLongitude = intent.getDoubleExtra("BOOKMARKLONGITUDE", 0);
            onMapClick(new LatLng(bookmarkLatitude, bookmarkLongitude));
            bookmarkFlag = false;
        }
    }

    /**
     * Runs on a worker thread and blocks until one image is read or fails. The URL joins the
     * selected pollutant, the hour and the file name. A 200 reply fills contour[index] and sets
     * its mark to 1. Another status or a bad URL sets -1 silently; an I/O failure also sets -1 and
     * raises the error dialog through Alert_handler, since dialogs belong on the main thread.
     */
    public void GetContour(String time, String fileName, int index){
        try {
            URL url = new URL("http://api.example:5075/AQContourV2/" + pollution_list[current_top] + "/" + time + "/" + fileName);
            System.out.println(url);
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Only the connect step is limited, to five seconds; no read limit is set here.
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    long requestTime = System.currentTimeMillis();
                    InputStream inputStream = connection.getInputStream();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int read;
                    while((read = inputStream.read(buffer)) > -1){
                        outputStream.write(buffer, 0, read);
                    }
                    outputStream.flush();
                    contour[index] = outputStream.toByteArray();
                    inputStream.close();
                    contour_mark[index] = 1;
                    Log.e("draw", "request time " + (System.currentTimeMillis() - requestTime) / 1000.0);
                }
                else{
                    Log.e("tupu", "connection error");
                    contour_mark[index] = -1;
                }
                connection.disconnect();
            } catch (IOException e) {
                Log.e("tupu", "connection error");
                contour_mark[index] = -1;
                e.printStackTrace();
                Content = getResources().getString(R.string.connection_error);
                Alert_handler.sendEmptyMessage(1);
            }
        } catch (MalformedURLException e) {
            Log.e("tupu", "connection error");
            contour_mark[index] = -1;
            e.printStackTrace();
        }
    }

    /**
     * Each PollutionThreadN downloads slot N for the hour current when it runs. Slot 0 is the
     * whole region, 1 to 4 the quarters, and 5 to 8 the detail names in detail_name at that
     * moment.
     */
    public class PollutionThread0 implements Runnable{
        @Override
        @SuppressLint("SimpleDateFormat")
        public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String time = sdf.format(Time+point*60L*60L*1000L);
            GetContour(time, "hongkongall", 0);
        }
    }

    public class PollutionThread1 implements Runnable{
        @Override
        @SuppressLint("SimpleDateFormat")
        public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String time = sdf.format(Time+point*60L*60L*1000L);
            GetContour(time, "mid_level1.jpg", 1);
        }
    }

    public class PollutionThread2 implements Runnable{
        @Override
        @SuppressLint("SimpleDateFormat")
        public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String time = sdf.format(Time+point*60L*60L*1000L);
            GetContour(time, "mid_level2.jpg", 2);
        }
    }

    public class PollutionThread3 implements Runnable{
        @Override
        @SuppressLint("SimpleDateFormat")
        public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String time = sdf.format(Time+point*60L*60L*1000L);
            GetContour(time, "mid_level3.jpg", 3);
        }
    }

    public class PollutionThread4 implements Runnable{
        @Override
        @SuppressLint("SimpleDateFormat")
        public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String time = sdf.format(Time+point*60L*60L*1000L);
            GetContour(time, "mid_level4.jpg", 4);
        }
    }

    public class PollutionThread5 implements Runnable{
        @Override
        @SuppressLint("SimpleDateFormat")
        public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String time = sdf.format(Time+point*60L*60L*1000L);
            GetContour(time, detail_name[0], 5);
        }
    }

    public class PollutionThread6 implements Runnable{
        @Override
        @SuppressLint("SimpleDateFormat")
        public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String time = sdf.format(Time+point*60L*60L*1000L);
            GetContour(time, detail_name[1], 6);
        }
    }

    public class PollutionThread7 implements Runnable{
        @Override
        @SuppressLint("SimpleDateFormat")
        public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String time = sdf.format(Time+point*60L*60L*1000L);
            GetContour(time, detail_name[2], 7);
        }
    }

    public class PollutionThread8 implements Runnable{
        @Override
        @SuppressLint("SimpleDateFormat")
        public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String time = sdf.format(Time+point*60L*60L*1000L);
            GetContour(time, detail_name[3], 8);
        }
    }


    /**
     * Worker started by update_contour for one request. Slots 1 to 8 go through threadlist, where
     * entry j - 1 fetches slot j; slot 0 uses its own thread. After the downloads it checks
     * freshness and marks, builds combinedImageBitmap, and posts the snapshots to Draw_handler.
     */
    public class drawThreadLevel implements Runnable{
        private LatLng[] sw;
        private LatLng[] ne;
        private int startIndex;
        private String[] detail_name_temp;

        public drawThreadLevel(LatLng[] sw, LatLng[] ne, int startIndex, String[] detail_name){
            this.sw = sw;
            this.ne = ne;
            this.startIndex = startIndex;
            this.detail_name_temp = detail_name;
        }

        @Override
        public void run() {
            Thread[] threadlist ={new Thread(new PollutionThread1()),new Thread(new PollutionThread2()),new Thread(new PollutionThread3()),new Thread(new PollutionThread4()),
                    new Thread(new PollutionThread5()),new Thread(new PollutionThread6()),new Thread(new PollutionThread7()),new Thread(new PollutionThread8())};

            Boolean same = true;
            // The work sits in the last pass of this loop, so it runs only when all four boxes in
            // the range are non-null. Otherwise the worker quits without drawing.
            for(int i=startIndex;i<startIndex+4;i++) {
                if (sw[i] == null || ne[i] == null) {
                    Log.e("tupu", "null quit");
                    break;
                }
                if(i == startIndex + 3){
                    if(startIndex != 0) {
                        // Each thread is joined before the next one starts, so the four downloads
                        // run one after another.
                        for (int j = startIndex; j < startIndex+4; j++) {

                                if (threadlist[j-1].getState() == Thread.State.NEW){
                                    threadlist[j-1].start();
                                }

                            try {
                                threadlist[j-1].join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.e("draw","loop "+contour_mark[startIndex]+" "+contour_mark[startIndex+1]+" "+contour_mark[startIndex+2]+" "+contour_mark[startIndex+3]);

                        // Any corner object replaced since update_contour took its snapshot marks
                        // the request as stale. The merge is skipped, but the message is still
                        // sent, and drawAllContour repeats the check.
                        for (int k = 0;k<9;k++){
                            if(sw[k]!=South_West_Corner_temp[k]||ne[k]!=North_East_Corner_temp[k]){
                                Log.e("tupu","not the same 2");
                                same = false;
                            }
                        }
                        for(int j = startIndex; j < startIndex+4; j++){
                            // On a failed slot, past_detail_name is filled with "-1" strings, so
                            // the next idle at level 2 sees four changed names and retries.
                            if(contour_mark[j]==-1){
                                Log.e("tupu","index -1");
                                past_detail_name = new String[]{"-1", "-1", "-1", "-1"};
                                return;
                            }
                        }
                        // All four marks must be 1; any other sum means a slot is still pending.
                        if(contour_mark[startIndex]+contour_mark[startIndex+1]+contour_mark[startIndex+2]+contour_mark[startIndex+3]!=4){
                            Log.e("loop", "draw canceled");
                            return;
                        }
                        if (same) {
                            if(!drawingFlag&&combinedImageBitmap!=null) {
                                Log.e("loop", "clear bitmap");
                                combinedImageBitmap.recycle();
                                combinedImageBitmap =null;
                            }
                            combinedImageBitmap = Utils.mergeMultiple2(contour, startIndex,sw, ne);

                        }
                    }
                    else {
                        // Level 0 fetches slot 0 alone and decodes it directly, passing the result
                        // through Utils.Compress.
                        Thread threadZero = new Thread(new PollutionThread0());
                        threadZero.start();
                        try {
                            threadZero.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Any mark other than 1 means the download failed. The "-1" names make the
                        // next level 2 idle fetch again.
                        if(contour_mark[startIndex]!=1){
                            past_detail_name = new String[]{"-1", "-1", "-1", "-1"};
                            return;
                        }

                        InputStream contourStream = new ByteArrayInputStream(contour[startIndex]);
                        if(!drawingFlag&&combinedImageBitmap!=null) {
                            Log.e("loop", "clear bitmap");
                            combinedImageBitmap.recycle();
                            combinedImageBitmap =null;
                        }
                        combinedImageBitmap = Utils.Compress(BitmapFactory.decodeStream(contourStream));
                    }

                    // The snapshots go to the main thread, where drawAllContour compares the same
                    // objects again.
                    Message msg = new Message();
                    msg.arg1 = startIndex;
                    msg.obj = new LatLng[][]{sw, ne};
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("detail",detail_name_temp);//把string数组放入到Bundle数据包中
                    msg.setData(bundle);//再把Bundle数据包放入到msg中
                    Draw_handler.sendMessage(msg);

                }

            }
        }

    }
    /**
     * Grid corners: 0 is top-left (cell 0), 1 top-right (7), 2 bottom-left (56) and 3 bottom-right
     * (63). Every other cell gives -1.
     */
    private int getCornerType(int i){
        if (i == 0){
            return 0;
        }
        if (i == 7){
            return 1;
        }
        if (i == 56){
            return 2;
        }
        if (i == 63){
            return 3;
        }
        else {
            return -1;
        }
    }

}
