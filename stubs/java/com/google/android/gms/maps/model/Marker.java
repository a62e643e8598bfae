/*
 * Keeps one marker's state; changes to position, icon or visibility ask the host to redraw, and
 * hiding the marker also closes its info window.
 */
package com.google.android.gms.maps.model;

/**
 * Stands in for the map library's Marker: its position, title, snippet, icon and visibility. A
 * hidden marker shows no info window.
 */
public class Marker {

    private final MapHost host;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean visible = true;

    public Marker(MapHost host, MarkerOptions options) {
        this.host = host;
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.redraw();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        host.redraw();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            host.hideInfoWindow(this);
        }
        host.redraw();
    }

    public void showInfoWindow() {
        if (visible) {
            host.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }
}
