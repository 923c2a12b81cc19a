/*
 * Stand-in for the Baidu location SDK, which no registry serves. The request options; the
 * stand-in uses whether GPS may be asked and whether an address is wanted.
 */
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String addrType;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void disableCache(boolean disable) {
    }

    public void setProdName(String prodName) {
    }

    public void setPriority(int priority) {
    }
}
