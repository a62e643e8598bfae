package com.google.android.gms.common;

/**
 * Stands in for Google Play services' GooglePlayServicesNotAvailableException: the services are
 * missing from the device.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
