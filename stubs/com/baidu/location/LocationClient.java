/*
 * Stand-in for the Baidu location SDK, which no registry serves. It hands on to the device's
 * android.location: the last known fix of the GPS or network provider, or a fresh one when there
 * is none, with the address from android.location.Geocoder when it has one. Results reach the
 * listeners on the main thread, as the SDK delivers them; stop() drops a fix still pending, so
 * nothing reaches them after it.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;
    private final LocationListener mPending = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location.getProvider(), location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            deliver(null, null);
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
        ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mPending);
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Asks for one fix; returns 0 when the request was made.
     */
    public int requestLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<String>();
        if (mOption.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        for (String provider : providers) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                deliver(provider, last);
                return 0;
            }
        }
        if (providers.isEmpty()) {
            deliver(null, null);
            return 0;
        }
        manager.requestSingleUpdate(providers.get(0), mPending, Looper.getMainLooper());
        return 0;
    }

    private void deliver(String provider, Location location) {
        final BDLocation result;
        if (location == null) {
            result = new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null, null);
        } else {
            String addrStr = null;
            String city = null;
            if (mOption.addrType != null && Geocoder.isPresent()) {
                try {
                    List<Address> found = new Geocoder(mContext).getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        Address address = found.get(0);
                        StringBuilder line = new StringBuilder();
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            line.append(address.getAddressLine(i));
                        }
                        addrStr = line.toString();
                        city = address.getLocality() != null ? address.getLocality()
                                : address.getAdminArea();
                    }
                } catch (IOException e) {
                    // no address
                }
            }
            int type = LocationManager.GPS_PROVIDER.equals(provider) ? BDLocation.TypeGpsLocation
                    : BDLocation.TypeNetWorkLocation;
            result = new BDLocation(type, location.getLatitude(), location.getLongitude(), addrStr, city);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(result);
                }
            }
        });
    }
}
