/*
 * Holds one saved map location with its latest AQHI reading, today's and tomorrow's forecast
 * minimum and maximum, an alert threshold and a notified flag. The position is fixed at
 * construction. Street name, threshold and notified can be changed through setters, while the AQHI
 * values can only be supplied through a constructor. The adapters read these getters to fill list
 * rows and to pass a bookmark's coordinates and settings to other screens.
 */
package brivinia.praise.util;

public class Bookmark {
    private double longitude;
    private double latitude;
    private String streetName;
    /**
     * -1 marks no reading; BookmarkAdapter2 shows "-" and hides the forecast whenever this is 0 or
     * below.
     */
    private int aqhi;
    private int today_max_aqhi;
    private int today_min_aqhi;
    private int tomorrow_max_aqhi;
    private int tomorrow_min_aqhi;
    private int threshold;
    /**
     * Boxed, so the full constructor can store null and getNotified then returns null; the two
     * shorter constructors set false.
     */
    private Boolean notified;

    /**
     * Used for a place with no reading yet: every AQHI value starts at -1, the threshold at 7 and
     * notified at false.
     */
    public Bookmark(double longitude, double latitude, String streetName) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.streetName = streetName;
        this.aqhi = -1;
        this.today_max_aqhi = -1;
        this.today_min_aqhi = -1;
        this.tomorrow_max_aqhi = -1;
        this.tomorrow_min_aqhi = -1;
        this.threshold = 7;
        this.notified = false;
    }

    /**
     * Sets the current AQHI but leaves all four forecast values at -1, the threshold at 7 and
     * notified false.
     */
    public Bookmark(double longitude, double latitude, String streetName, int aqhi) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.streetName = streetName;
        this.aqhi = aqhi;
        this.today_max_aqhi = -1;
        this.today_min_aqhi = -1;
        this.tomorrow_max_aqhi = -1;
        this.tomorrow_min_aqhi = -1;
        this.threshold = 7;
        this.notified = false;
    }

    /**
     * Takes every value as given with no range checks, so the caller must supply any -1 sentinels
     * and the threshold itself.
     */
    public Bookmark(double longitude, double latitude, String streetName, int aqhi,
                    int today_max_aqhi, int today_min_aqhi,
                    int tomorrow_max_aqhi, int tomorrow_min_aqhi, int threshold, Boolean notified) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.streetName = streetName;
        this.aqhi = aqhi;
        this.today_max_aqhi = today_max_aqhi;
        this.today_min_aqhi = today_min_aqhi;
        this.tomorrow_max_aqhi = tomorrow_max_aqhi;
        this.tomorrow_min_aqhi = tomorrow_min_aqhi;
        this.threshold = threshold;
        this.notified = notified;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String street_name) {
        this.streetName = street_name;
    }

    public int getAqhi() {
        return aqhi;
    }

    public int getTomorrow_max_aqhi() {
        return tomorrow_max_aqhi;
    }

    public int getToday_max_aqhi(){
        return today_max_aqhi;
    }
    public int getToday_min_aqhi(){
        return today_min_aqhi;
    }

    public int getTomorrow_min_aqhi() {
        return tomorrow_min_aqhi;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public Boolean getNotified() {
        return notified;
    }

    public void setNotified(Boolean notified) {
        this.notified = notified;
    }
}
