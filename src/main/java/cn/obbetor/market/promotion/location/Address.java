/*
 * Mutable place record with a city, a name and coordinates. The coordinates come either one by one
 * or from a LatLng through setPoint.
 */
package cn.obbetor.market.promotion.location;

/**
 * A located place. Coordinates 0,0 mean no fix was had.
 */
public class Address {

    private String mCity;
    private String mName;
    private double mLat;
    private double mLng;

    public void setCity(String city) {
        mCity = city;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Copies both values out of the LatLng, so a new fix replaces both at once. A null point
     * throws NullPointerException.
     */
    public void setPoint(LatLng point) {
        mLat = point.latitude;
        mLng = point.longitude;
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double lat) {
        mLat = lat;
    }

    public double getLng() {
        return mLng;
    }

    public void setLng(double lng) {
        mLng = lng;
    }

    /**
     * False while the place has no fix, that is while both coordinates are 0.
     */
    public boolean isNormalAddress() {
        // Example: 0,0 gives false, while 0,121.5 gives true, since one nonzero coordinate is
        // enough.
        return mLat != 0 || mLng != 0;
    }
}
