// Stand-in for Baidu Map SDK com.baidu.mapapi.map.MapStatusUpdate: a change of map status.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
