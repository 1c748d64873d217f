/*
 * Stand-in for the Baidu location SDK (a device service, not served): the options the app sets.
 */
package com.baidu.location;

public class LocationClientOption {
    int wifiCacheTimeOut;
    boolean isNeedAddress;

    public void setWifiCacheTimeOut(int millis) {
        wifiCacheTimeOut = millis;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
