package com.google.android.gms.common;

/**
 * Stands in for Google Play services' GooglePlayServicesRepairableException: the services are
 * present but need an update or a setting before use.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
