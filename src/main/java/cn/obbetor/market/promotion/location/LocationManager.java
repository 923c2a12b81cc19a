/*
 * Wraps a Baidu LocationClient in an eagerly created singleton that turns a single location fix
 * into an Address (city, street address, coordinates) and reports it to one registered
 * LocationListener. Callers set the listener first and then call requestLoc, which starts the
 * client and resets the retry count. The client callback accepts only GPS or network fixes that
 * carry a non-empty address string. It caches the result in currentAddress and forwards it; every
 * other outcome goes to the listener's onFailed. A caller can answer a failure with onGetLocAgain,
 * which restarts the client and asks again while the attempt count stays below retryTimeMax.
 */
package cn.obbetor.market.promotion.location;

import android.text.TextUtils;

import cn.obbetor.market.promotion.app.EDJApp;
import cn.obbetor.market.promotion.utils.Logger;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationManager {

    private LocationClient      locationClient    = null;

    /**
     * Created when the class loads, so the constructor builds the LocationClient with
     * EDJApp.getInstance() at that moment.
     */
    private static LocationManager instance        = new LocationManager();
    /**
     * Counts the requests in the current round; requestLoc sets it to 1 and requestLocAgain
     * increments it.
     */
    private int                        retryTimes        = 0;

    /**
     * Because requestLoc starts the count at 1, onGetLocAgain allows exactly one extra request per
     * round. At a count of 1 the check 1 < 2 passes and the count becomes 2; the next call fails 2
     * < 2 and does nothing.
     */
    private final int                  retryTimeMax      = 2;


    private Address                    currentAddress;

    private LocationClientOption       option;

    private LocationListener           locationListener;

    private LocationManager() {
        init();
    }

    public static LocationManager getInstance() {
        return instance;
    }

    private void init() {

        option = new LocationClientOption();

        option.setOpenGps(true);
        option.setAddrType("all");
        // The coordinates stored in the Address below are therefore in Baidu's bd09ll
        // latitude/longitude system.
        option.setCoorType("bd09ll");
        // A span of 0 asks for one fix per request instead of periodic updates, which is why
        // retries have to request again explicitly.
        option.setScanSpan(0);
        option.disableCache(true);
        option.setProdName("obbeTor");
        option.setPriority(1);
        locationClient = new LocationClient(EDJApp.getInstance());
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {

                if (location != null) {
                    int locationType = location.getLocType();

                    // 61 = GPS 定位结果，161 = 网络定位结果
                    if (locationType == BDLocation.TypeGpsLocation || locationType == BDLocation.TypeNetWorkLocation) {
                        onGetLocation(location);
                    } else {
                        onFailed();
                    }
                } else {
                    onFailed();
                }

            }

            @Override
            public void onReceivePoi(BDLocation poiLocation) {

            }
        });
    }


    private void onGetLocation(BDLocation location) {
        Logger.d("onGetLocation finished" + location.getAddrStr());
        if (TextUtils.isEmpty(location.getAddrStr())) {
            onFailed();
        } else {
            //更新定位地址
            String city = location.getCity();
            // Drops a trailing 市 so the stored city is the bare name; for example 北京市 becomes 北京.
            if (city.endsWith("市")) {
                city = city.substring(0, city.length() - 1);
            }
            currentAddress = new Address();
            currentAddress.setCity(city);
            currentAddress.setName(location.getAddrStr());
            currentAddress.setPoint(new LatLng(location.getLatitude(), location.getLongitude()));

            // Calls the listener without a null check, so setListener must be called before any
            // request.
            locationListener.onGetLocation(currentAddress);

        }
    }

    private void onFailed() {
        // 定位失败
        locationListener.onFailed();

    }

    /**
     * Null until the first successful fix. After that it keeps the last good address even if later
     * attempts fail.
     */
    public Address getCurrentAddress() {
        return currentAddress;
    }


    public void stopLocService() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    public void startLocService() {
        if (locationClient != null) {
            locationClient.start();
        }
    }


    /**
     * Stops the client before restarting it so the new request begins from a fresh start.
     */
    public void onGetLocAgain() {
        Logger.d("retrytimes = " + retryTimes);
        if (retryTimes < retryTimeMax) {
            stopLocService();
            requestLocAgain();
        }
    }

    public void requestLoc() {
        startLocService();
        // If the client does not report itself started, no request is sent and the retry count is
        // left unchanged.
        if (locationClient != null && locationClient.isStarted()) {
            retryTimes = 1;
            locationClient.requestLocation();
        }

    }

    public void requestLocAgain() {
        startLocService();
        if (locationClient != null && locationClient.isStarted()) {
            ++retryTimes;
            locationClient.requestLocation();
        }

    }

    public void setListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

}
