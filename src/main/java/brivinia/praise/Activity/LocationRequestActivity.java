/*
 * Keeps a fused location client, the subclass's callback and a flag for whether updates are
 * running. onCreate builds the client, has the subclass set its callback, then either starts
 * updates at once or asks for the permission. If the permission is granted later,
 * onRequestPermissionsResult starts the updates. Subclasses call stopLocationUpdates once a fix is
 * enough.
 */
package brivinia.praise.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Base of the screens that take the device position. It asks for the location permission when it
 * is missing, then requests location updates; the subclass's callback decides when to stop them.
 */
public abstract class LocationRequestActivity extends AppCompatActivity {

    protected static final String TAG = "LocationRequest";
    /**
     * Marks this activity's permission request, so its answer can be told apart in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1001;

    private FusedLocationProviderClient mFusedLocationClient;
    protected LocationCallback mLocationCallback;
    protected boolean mRequestingLocationUpdates = false;
    protected Location location;

    /**
     * Sets mLocationCallback, which receives the fixes.
     */
    protected abstract void createLocationCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Must come before startLocationUpdates, which registers mLocationCallback with the
        // client.
        createLocationCallback();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else {
            // The answer arrives later in onRequestPermissionsResult; until then no updates run.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or a cancelled request with empty grantResults, starts nothing and leaves
        // mRequestingLocationUpdates false.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    /**
     * Both callers reach this only after the permission is granted.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // Asks for a fix about every 10 s, but accepts them as often as every 5 s.
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(10000)
                .setFastestInterval(5000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Fixes are delivered on the calling thread's looper, the main thread for both callers
        // here.
        mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
        mRequestingLocationUpdates = true;
    }

    protected void stopLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        mRequestingLocationUpdates = false;
    }
}
