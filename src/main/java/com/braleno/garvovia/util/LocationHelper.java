/*
 * Wraps one Baidu LocationClient: callers register listeners, apply an option (buildDefaultOption
 * gives one that asks for an address), then start, and results go to every registered listener
 * until stop. Because the client is shared, stopLocation halts updates for all listeners at once.
 */
package com.braleno.garvovia.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's one location client, held by the application; screens add their listener, start it, and stop it
 * when they leave.
 */
public class LocationHelper {
    private final LocationClient client;

    public LocationHelper(Context context) {
        client = new LocationClient(context);
    }

    public void addListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void removeListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public LocationClientOption buildDefaultOption() {
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        return option;
    }

    public void setOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    public void startLocation() {
        // Starting only when not yet started makes repeated calls from several screens harmless.
        if (!client.isStarted()) {
            client.start();
        }
    }

    public void stopLocation() {
        client.stop();
    }
}
