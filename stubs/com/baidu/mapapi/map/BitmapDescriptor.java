// Stand-in for Baidu Map SDK com.baidu.mapapi.map.BitmapDescriptor: a marker icon, here a drawable resource.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
