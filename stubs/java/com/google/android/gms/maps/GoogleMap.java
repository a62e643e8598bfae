package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapHost;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the map library's GoogleMap and its renderer: keeps the markers, ground overlays,
 * camera and listeners, and draws them plainly (Web Mercator, no tiles) into the view of its
 * SupportMapFragment. Camera moves call the move and idle listeners on the main looper, as the
 * renderer does once the camera has come to rest. The clickMap, clickMarker and clickInfoWindow
 * methods are the touches a person makes on the map.
 */
public class GoogleMap {

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private CameraPosition animationTarget;
    private Marker infoWindowMarker;
    private View infoWindow;
    private boolean infoWindowFramed;

    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraIdleListener onCameraIdleListener;

    private final MapHost host = new MapHost() {
        @Override
        public void redraw() {
            view.invalidate();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (infoWindowAdapter == null) {
                return;
            }
            View window = infoWindowAdapter.getInfoWindow(marker);
            infoWindowFramed = window == null;
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
            infoWindowMarker = marker;
            infoWindow = window;
            view.invalidate();
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) {
                infoWindowMarker = null;
                infoWindow = null;
                view.invalidate();
            }
        }

        @Override
        public void remove(GroundOverlay overlay) {
            groundOverlays.remove(overlay);
            view.invalidate();
        }
    };

    GoogleMap(View view) {
        this.view = view;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** The plain map has no drags: markers stay where the app puts them. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** The own-location layer needs a location permission, as on a device; the plain map does not draw it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Moves at once; the listeners hear of it once the main looper runs. */
    public void moveCamera(CameraUpdate update) {
        animationTarget = null;
        cameraPosition = update.position;
        view.invalidate();
        settleLater();
    }

    /** Moves when the main looper runs, as the end of an animation. */
    public void animateCamera(CameraUpdate update) {
        animationTarget = update.position;
        settleLater();
    }

    /**
     * The camera comes to rest after the frame: moves made one after another before it tell the
     * listeners once, of where the last one ends.
     */
    private void settleLater() {
        handler.removeCallbacks(settle);
        handler.post(settle);
    }

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (animationTarget != null) {
                cameraPosition = animationTarget;
                animationTarget = null;
                view.invalidate();
            }
            if (onCameraMoveListener != null) {
                onCameraMoveListener.onCameraMove();
            }
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        }
    };

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(host, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(host, options);
        groundOverlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<GroundOverlay> getGroundOverlays() {
        return Collections.unmodifiableList(groundOverlays);
    }

    /** The info window on show (the view the adapter built), or null when none is open. */
    public View getInfoWindow() {
        return infoWindow;
    }

    /** A tap on the map where no marker is: closes the info window and tells the listener. */
    public void clickMap(LatLng latLng) {
        if (infoWindowMarker != null) {
            host.hideInfoWindow(infoWindowMarker);
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }

    /**
     * A tap on a marker. Only a shown marker can be tapped. Unless the listener takes the tap
     * (returns true), the marker's info window opens.
     */
    public void clickMarker(Marker marker) {
        if (!marker.isVisible()) {
            return;
        }
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    /** A tap on the open info window. */
    public void clickInfoWindow() {
        if (infoWindow != null && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    /**
     * Draws a plain map: ground, ground overlays, shown markers, then the open info window above
     * its marker (contents from getInfoContents on a white frame).
     */
    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(232, 230, 222));
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (GroundOverlay overlay : groundOverlays) {
            PointF sw = toScreen(overlay.getBounds().southwest);
            PointF ne = toScreen(overlay.getBounds().northeast);
            paint.setAlpha(Math.round((1 - overlay.getTransparency()) * 255));
            canvas.drawBitmap(overlay.getImage().getBitmap(), null, new RectF(sw.x, ne.y, ne.x, sw.y), paint);
        }
        paint.setAlpha(255);
        float markerHeight = 0;
        for (Marker marker : markers) {
            if (!marker.isVisible()) {
                continue;
            }
            PointF p = toScreen(marker.getPosition());
            if (marker.getIcon() != null) {
                Bitmap icon = marker.getIcon().getBitmap();
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), paint);
                if (marker == infoWindowMarker) {
                    markerHeight = icon.getHeight();
                }
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y, 8 * view.getResources().getDisplayMetrics().density, paint);
            }
        }
        if (infoWindow != null) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            infoWindow.measure(unspecified, unspecified);
            infoWindow.layout(0, 0, infoWindow.getMeasuredWidth(), infoWindow.getMeasuredHeight());
            PointF p = toScreen(infoWindowMarker.getPosition());
            canvas.save();
            canvas.translate(p.x - infoWindow.getMeasuredWidth() / 2f, p.y - markerHeight - infoWindow.getMeasuredHeight());
            if (infoWindowFramed) {
                paint.setColor(Color.WHITE);
                canvas.drawRect(0, 0, infoWindow.getMeasuredWidth(), infoWindow.getMeasuredHeight(), paint);
            }
            infoWindow.draw(canvas);
            canvas.restore();
        }
    }

    /** Web Mercator: the world is 256 dp wide at zoom 0 and doubles with each zoom level. */
    private PointF toScreen(LatLng latLng) {
        double scale = 256 * Math.pow(2, cameraPosition.zoom) * view.getResources().getDisplayMetrics().density;
        return new PointF(
                (float) (view.getWidth() / 2.0 + (mercatorX(latLng) - mercatorX(cameraPosition.target)) * scale),
                (float) (view.getHeight() / 2.0 + (mercatorY(latLng) - mercatorY(cameraPosition.target)) * scale));
    }

    private static double mercatorX(LatLng latLng) {
        return (latLng.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
