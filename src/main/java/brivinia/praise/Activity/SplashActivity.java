/*
 * Runs the splash screen: a sliding bar and a fading slogan play while the inherited location
 * machinery delivers one fix through the callback built in createLocationCallback. That fix, or a
 * fixed default position when it lies outside the bounds, feeds getForecast, which sends a Volley
 * GET keyed by latitude, longitude and the current GMT+8 hour. A success stores the response body
 * and, 2000 ms later, hands position and body to MainActivity. A failure retries every 2000 ms on
 * mHandler. The error dialog appears at most once, and never after onStop.
 */
package brivinia.praise.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import brivinia.praise.R;
import brivinia.praise.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SplashActivity extends LocationRequestActivity {

    private AlertDialog.Builder normalDialog;
    private Handler mHandler = new Handler();
    /**
     * Once true it stays true in this class, so it blocks the error dialog both after the first
     * failure and after the screen has been stopped.
     */
    private Boolean alertFlag = false;
    private double latitude;
    private double longitude;
    String Forecast_info;
    String Content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "on create");
        setContentView(R.layout.activity_splash);

        // Slides the bar mask 700 px to the right over 1500 ms, and setFillAfter keeps it at its
        // end position instead of snapping back.
        Animation barAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 700f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        barAnimation.setDuration(1500);
        barAnimation.setFillAfter(true);

        normalDialog = new AlertDialog.Builder(this);

        ImageView img = (ImageView) findViewById(R.id.bar_mask);
        final TextView tv = (TextView) findViewById(R.id.slogan);
        tv.setAlpha(0);
        img.setAnimation(barAnimation);
        img.startAnimation(barAnimation);

        // This separate Handler is not mHandler, so onDestroy does not cancel it. The slogan waits
        // 1000 ms and then fades in over 500 ms, so it is fully visible at about 1500 ms, when the
        // bar stops.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tv.animate()
                        .alpha(1f)
                        .setDuration(500)
                        .setListener(null);
            }
        }, 1000);

        // super.onCreate runs only after the layout and the animations are set up.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.e(TAG, "on start");
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        alertFlag = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the retries and the request under way.
        mHandler.removeCallbacksAndMessages(null);
        // The request is found through the tag set on it in getForecast, since cancelAll(this)
        // matches requests tagged with this activity.
        Utils.getRequestQueue(this).cancelAll(this);
    }

    public void EnterMainPage() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.putExtra("LONGITUDE", longitude);
        intent.putExtra("LATITUDE", latitude);
        Log.e("position", "longitude " + longitude + " latitude " + latitude);
        intent.putExtra("FORECAST_INFO", Forecast_info);
        startActivity(intent);
        // finish removes the splash from the back stack, so Back on the main page does not return
        // here.
        finish();
    }

    @Override
    protected void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // The result is used only while the flag is set, and stopLocationUpdates is called
                // before the result is handled.
                if (mRequestingLocationUpdates) {
                    stopLocationUpdates();
                    super.onLocationResult(locationResult);
                    location = locationResult.getLastLocation();
                    Log.e("location call back","location is " + location);
                    // Use the device position only when it lies inside the Hong Kong area
                    if(location.getLatitude() > 22.1401026386 && location.getLatitude() < 22.5750342016
                            && location.getLongitude() > 113.823816381 && location.getLongitude() < 114.424438301) {
                        longitude = location.getLongitude();
                        latitude = location.getLatitude();
                    } else {
                        //Default position when not in Hong Kong
                        longitude = 114.114538;
                        latitude = 22.371742;
                    }
                    getForecast();
                }
            }
        };
    }

    private void getForecast() {
        Date date = new Date();
        long timestamp = date.getTime();
        // The hour key has ten ASCII digits (year, month, day, hour) and is taken in GMT+8
        // whatever the device zone is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        //Set China timezone
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // For example, a device clock at 05:xx UTC yields an hour field of 13, because the key is
        // taken in GMT+8.
        String hour = dateFormat.format(timestamp);

        RequestQueue mQueue = Utils.getRequestQueue(this);
        // With the default position this becomes .../22.371742/114.114538/ followed by the
        // ten-digit hour key, since String.valueOf writes the doubles as they stand.
        String url = "http://forecast-server.example:5075/forecastInformation/" + String.valueOf(latitude) + "/" +
                String.valueOf(longitude) + "/" + hour;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Forecast_info = response;
                        // The main page opens 2000 ms after a success. Because this runs on
                        // mHandler, onDestroy can still cancel it.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EnterMainPage();
                            }
                        }, 2000);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error retries after a delay, showing the error dialog only once
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getForecast();
                    }
                },2000);
                // Retries repeat every 2000 ms until onDestroy, and alertFlag is shared with
                // onStop.
                Content = getResources().getString(R.string.connection_error);
                if(!alertFlag){
                    Utils.showNormalDialog(Content,normalDialog,"Error");
                }
                alertFlag = true;
            }
        });
        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }
}
