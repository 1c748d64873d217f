/*
 * Stand-in for the Baidu location SDK (a device service, not served). start() reports, on the main
 * thread a second later (a fix takes time), the location that the system property baidu.location
 * gives as "province,city,district" (a network fix), or a failure (type 62) when none is set.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!started) {
                return;
            }
            BDLocation location = new BDLocation();
            String[] parts = System.getProperty("baidu.location", "").split(",");
            if (parts.length == 3) {
                location.setLocType(BDLocation.TypeNetWorkLocation);
                location.setAddress(parts[0].trim(), parts[1].trim(), parts[2].trim());
            } else {
                location.setLocType(BDLocation.TypeCriteriaException);
            }
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }, 1000);
    }

    public void stop() {
        started = false;
    }
}
