/*
 * Builds a short text line for each of seven pollutants by joining a fixed label with a fresh
 * random number; each call draws a new value, so two calls for one pollutant can differ.
 */
package brivinia.praise;

public class GetAirPolutionImpl implements  GetAirPollutions {

    @Override
    public String getO3Details(int longtitude) {
        return "In this area O3 is : "+getRandomIntString();
    }

    @Override
    public String getNO2Details(int longtitude) {
        return "In this area NO2 is : "+getRandomIntString();
    }

    @Override
    public String getNOxDetails(int longtitude) {
        return "In this area NOx is : "+getRandomIntString();
    }

    @Override
    public String getSO2Details(int longtitude) {
        return "In this area SO2 is : "+getRandomIntString();
    }

    @Override
    public String getCODetails(int longtitude) {
        return "In this area CO is : "+getRandomIntString();
    }

    @Override
    public String getPM10Details(int longtitude) {
        return "In this area PM10 is : "+getRandomIntString();
    }

    @Override
    public String getPM25Details(int longtitude) {
        return "In this area PM25 is : "+getRandomIntString();
    }

    /**
     * Math.random gives a value in [0, 1); multiplying by 100 and casting to int truncates to
     * 0..99, so 0.537 becomes 53.
     */
    public String getRandomIntString(){
        return String.valueOf((int)(Math.random()*100));
    }
}
