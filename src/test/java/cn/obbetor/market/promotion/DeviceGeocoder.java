/*
 * Robolectric shadow of Geocoder, installed through a test's @Config shadows; it reports a
 * geocoder as present and answers every lookup with a copy of addresses, ignoring maxResults.
 */
package cn.obbetor.market.promotion;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoder: the test says which addresses it knows; every point resolves to them.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    public static final List<Address> addresses = new ArrayList<Address>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<Address>(addresses);
    }
}
