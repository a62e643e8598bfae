/*
 * Declares seven lookups, one per pollutant, each taking an int and returning a descriptive text
 * string.
 */
package brivinia.praise;

public interface GetAirPollutions {
     String getO3Details(int longtitude);
     String getNO2Details(int longtitude);
     String getNOxDetails(int longtitude);
     String getSO2Details(int longtitude);
     String getCODetails(int longtitude);
     String getPM10Details(int longtitude);
     String getPM25Details(int longtitude);
}
