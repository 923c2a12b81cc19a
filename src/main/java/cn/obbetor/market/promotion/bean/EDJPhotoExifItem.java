/*
 * Immutable result of reading a photo's EXIF block: the coordinates plus the raw date text, set
 * once by the constructor.
 */
package cn.obbetor.market.promotion.bean;

/**
 * Place and time read from a photo's EXIF; the time is the EXIF text, null when absent.
 */
public class EDJPhotoExifItem {

    /**
     * In degrees. ImageUtils.readEXIF stores 0 here when the photo has no GPS data.
     */
    private double mLatitude;
    private double mLongitude;
    private String mTime;

    public EDJPhotoExifItem(double latitude, double longitude, String time) {
        mLatitude = latitude;
        mLongitude = longitude;
        mTime = time;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getTime() {
        return mTime;
    }
}
