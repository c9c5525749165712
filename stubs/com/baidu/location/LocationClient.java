// Stand-in for the Baidu location SDK (not served): start() reports, on the main thread, the last fix that
// Android's LocationManager knows (GPS first, then network), or TypeCriteriaException when it knows none.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The option is dropped, so setIsNeedAddress has no effect here. Baidu instead uses it to add
     * an address to each fix.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation fix = locate();
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    @SuppressWarnings("MissingPermission")
    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gps != null) {
                return new BDLocation(BDLocation.TypeGpsLocation, gps);
            }
            Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (network != null) {
                return new BDLocation(BDLocation.TypeNetWorkLocation, network);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            return new BDLocation(BDLocation.TypeCriteriaException, null);
        }
        return new BDLocation(BDLocation.TypeCriteriaException, null);
    }
}
