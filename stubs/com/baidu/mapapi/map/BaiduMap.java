// Stand-in for Baidu Map SDK com.baidu.mapapi.map.BaiduMap: the map of a MapView, keeping its markers, its
// status (centre and zoom) and the info window shown; the MapView draws them.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView mapView;
    final List<Marker> markers = new ArrayList<Marker>();
    MapStatus status = new MapStatus.Builder().build();
    InfoWindow infoWindow;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addOverlay(OverlayOptions options) {
        // Only MarkerOptions become overlays. Any other OverlayOptions is dropped and gives null,
        // unlike Baidu, which also draws polylines, polygons and text.
        if (!(options instanceof MarkerOptions)) {
            return null;
        }
        Marker marker = new Marker((MarkerOptions) options);
        markers.add(marker);
        mapView.refresh();
        return marker;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
        mapView.refresh();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void showInfoWindow(InfoWindow window) {
        mapView.showInfoWindow(infoWindow, window);
        infoWindow = window;
    }

    /** Web Mercator: the point's pixel offset from the map centre at the current zoom, into out[0..1]. */
    void offsetFromCentre(LatLng point, float[] out) {
        double scale = 256 * Math.pow(2, status.zoom);
        out[0] = (float) ((worldX(point) - worldX(status.target)) * scale);
        out[1] = (float) ((worldY(point) - worldY(status.target)) * scale);
    }

    private static double worldX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double worldY(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
