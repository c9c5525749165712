// Stand-in for Baidu Map SDK com.baidu.mapapi.map.Marker: a marker placed on the map by BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public class Marker {
    final MarkerOptions options;

    Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }
}
