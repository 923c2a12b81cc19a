/*
 * Immutable latitude and longitude pair whose public final fields are set only by the constructor.
 */
package cn.obbetor.market.promotion.location;

/**
 * A point as the location service reports it.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
