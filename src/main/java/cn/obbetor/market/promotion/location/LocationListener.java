/*
 * Callback pair LocationManager uses to report a resolved Address or a failed fix.
 */
package cn.obbetor.market.promotion.location;

public interface LocationListener {

    public void onGetLocation(Address address);

    public void onFailed();
}
