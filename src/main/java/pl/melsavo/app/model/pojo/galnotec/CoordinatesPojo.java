/*
 * Keeps latitude and longitude as text and parses them to double on each call of the double
 * getters.
 */
package pl.melsavo.app.model.pojo.galnotec;

import java.io.Serializable;

/**
 * Position of a charging site as sent by the server (decimal degrees as text).
 */
public class CoordinatesPojo implements Serializable {
    private String latitude;
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public double getDoubleLatitude() {
        // Example: "52.23" gives 52.23. A null value throws NullPointerException, and non-numeric
        // text throws NumberFormatException.
        return Double.parseDouble(latitude);
    }

    public double getDoubleLongitude() {
        return Double.parseDouble(longitude);
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
