/*
 * Mutable bean for one photo slot. Every field starts at its Java default (null or 0) and is
 * filled through setters.
 */
package cn.obbetor.market.promotion.bean;

/**
 * What one photo slot holds: the small and large photo, its time, place and title.
 */
public class EDJPhotoItem {

    /**
     * FileUtils.deleteFile treats any value containing http as remote and leaves it on disk.
     */
    private String mPhotoUrl;
    private String mPhotoUrlLarge;
    /**
     * Kept as a number, unlike the EXIF time text in EDJPhotoExifItem.
     */
    private long mPhotoTime;
    private String mPhotoAddress;
    private String mPhotoTitle;
    /**
     * Defaults to 0,0, the same pair that Address treats as having no fix.
     */
    private double mLat;
    private double mLng;

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        mPhotoUrl = photoUrl;
    }

    /**
     * The accessor names keep the underscore, so callers must use getPhotoUrl_large and
     * setPhotoUrl_large.
     */
    public String getPhotoUrl_large() {
        return mPhotoUrlLarge;
    }

    public void setPhotoUrl_large(String photoUrlLarge) {
        mPhotoUrlLarge = photoUrlLarge;
    }

    public long getPhotoTime() {
        return mPhotoTime;
    }

    public void setPhotoTime(long photoTime) {
        mPhotoTime = photoTime;
    }

    public String getPhotoAddress() {
        return mPhotoAddress;
    }

    public void setPhotoAddress(String photoAddress) {
        mPhotoAddress = photoAddress;
    }

    public String getPhotoTitle() {
        return mPhotoTitle;
    }

    public void setPhotoTitle(String photoTitle) {
        mPhotoTitle = photoTitle;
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
     * Sets both coordinates in one call, so this path never updates one without the other.
     */
    public void setLatAndLng(double lat, double lng) {
        mLat = lat;
        mLng = lng;
    }
}
