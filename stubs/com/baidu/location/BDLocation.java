// Stand-in for the Baidu location SDK (not served): one fix, built by LocationClient from what
// Android's LocationManager reports. Address fields stay empty: no geocoding service is at hand.
package com.baidu.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final Location location;

    BDLocation(int locType, Location location) {
        this.locType = locType;
        this.location = location;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public float getRadius() {
        return location == null ? 0 : location.getAccuracy();
    }

    public float getSpeed() {
        // Passes on Android's speed in metres per second, while Baidu reports speed in kilometres
        // per hour.
        return location == null ? 0 : location.getSpeed();
    }

    public double getAltitude() {
        return location == null ? 0 : location.getAltitude();
    }

    public float getDirection() {
        return location == null ? 0 : location.getBearing();
    }

    public String getTime() {
        // Gives the fix's epoch milliseconds as a decimal string, unlike Baidu, which formats the
        // time as a date and time of day.
        return location == null ? "" : String.valueOf(location.getTime());
    }

    public int getSatelliteNumber() {
        return 0;
    }

    public String getOperators() {
        return "";
    }

    public String getCountryCode() {
        return null;
    }

    public String getCountry() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }

    public String getLocationDescribe() {
        return null;
    }

    public List<Poi> getPoiList() {
        return new ArrayList<>();
    }
}
