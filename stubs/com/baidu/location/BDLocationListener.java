/*
 * Stand-in for the Baidu location SDK, which no registry serves. Receives the fixes.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
