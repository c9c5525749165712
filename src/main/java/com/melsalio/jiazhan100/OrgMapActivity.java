/*
 * Shows one destination on a Baidu map and hands routing off to an installed map app. onCreate
 * reads the destination, title and an optional start point from the intent, drops a labelled
 * marker on the destination, then asks for location permission. It then starts a one-shot location
 * request whose first usable fix replaces the start point. The navigate button builds a route from
 * myLat/myLng to destLat/destLng for the Baidu map app, or converts both points to GCJ-02 for the
 * Amap app. The map view is forwarded the activity's resume, pause and destroy calls, and the
 * shared location helper is detached on destroy.
 */
package com.melsalio.jiazhan100;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.jiazhang100Application;
import com.braleno.garvovia.listener.StringArrayCallback;
import com.braleno.garvovia.util.AppConstants;
import com.braleno.garvovia.util.CoordinateTransform;
import com.braleno.garvovia.util.LocationHelper;
import com.braleno.garvovia.util.ScreenUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

// 地图
@ContentView(R.layout.activity_org_map)
public class OrgMapActivity extends BaseActivity {

    @ViewInject(R.id.map_view)
    private MapView mapView;

    /**
     * Obtained from mapView in showDestinationMarker; every overlay, camera change and info window
     * below goes through it.
     */
    private BaiduMap baiduMap;
    /**
     * Destination coordinates from the "lat" and "lng" extras, defaulting to 0; they centre the
     * map and are the end of the route.
     */
    private double destLat;
    private double destLng;
    /**
     * Start point of the route: seeded from the "mLat"/"mLng" extras, overwritten by the first
     * accepted location fix, and zeroed if permission is refused.
     */
    private double myLat;   //我的位置 维度
    private double myLng;   //我的位置 经度
    private String title;

    /**
     * Null until startLocation runs; onDestroy checks this so it only detaches when a request was
     * actually started.
     */
    private LocationHelper locationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first, since the marker and label below read destLat, destLng and title.
        readIntentExtras();

        showDestinationMarker();

        // Below API 23 permissions are granted at install time, so location starts straight away.
        requestLocationPermission();
    }

    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRuntimePermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    new StringArrayCallback() {
                        @Override
                        public void onStart() {
                            startLocation();
                        }

                        @Override
                        public void onResult(String[] deniedPermissions) {
                            // Clears the start point, overriding any mLat/mLng extras, so the
                            // route origin no longer reflects what the caller passed in.
                            myLat = 0;
                            myLng = 0;
                            Toast.makeText(OrgMapActivity.this, "定位失败，请打开定位权限", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            startLocation();
        }
    }

    private void startLocation(){
        // The helper is held by the application object rather than this activity, which is why the
        // listener is removed again both after a fix and in onDestroy.
        locationService = jiazhang100Application.getJz100ApplicationInstance().locationService;
        locationService.addListener(locationListener);
        // Resets the helper to its default options before every start.
        locationService.setOption(locationService.buildDefaultOption());
        locationService.startLocation();
    }

    /**
     * Receives results from the shared helper, logs a readable dump of each one and keeps the
     * first usable position.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null results and server errors are ignored entirely, and the listener stays
            // registered for the next callback.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                sb.append(location.getTime());
                sb.append("\nerror code : ");
                sb.append(location.getLocType());
                sb.append("\nlatitude : ");
                sb.append(location.getLatitude());
                sb.append("\nlontitude : ");
                sb.append(location.getLongitude());
                sb.append("\nradius : ");
                sb.append(location.getRadius());
                sb.append("\nCountryCode : ");
                sb.append(location.getCountryCode());
                sb.append("\nCountry : ");
                sb.append(location.getCountry());
                sb.append("\ncitycode : ");
                sb.append(location.getCityCode());
                sb.append("\ncity : ");
                sb.append(location.getCity());
                sb.append("\nDistrict : ");
                sb.append(location.getDistrict());
                sb.append("\nStreet : ");
                sb.append(location.getStreet());
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\nDescribe: ");
                sb.append(location.getLocationDescribe());
                sb.append("\nDirection(not all devices have value): ");
                sb.append(location.getDirection());
                sb.append("\nPoi: ");
                // Appends the names of any nearby points of interest, each followed by a
                // semicolon.
                if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                    for (int i = 0; i < location.getPoiList().size(); i++) {
                        Poi poi = (Poi) location.getPoiList().get(i);
                        sb.append(poi.getName() + ";");
                    }
                }
                // Adds type-specific details: speed, satellites and altitude for GPS fixes, and
                // operator info for network fixes.
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    sb.append("\nspeed : ");
                    sb.append(location.getSpeed());
                    sb.append("\nsatellite : ");
                    sb.append(location.getSatelliteNumber());
                    sb.append("\nheight : ");
                    sb.append(location.getAltitude());
                    sb.append("\ndescribe : ");
                    sb.append("gps定位成功");
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    //运营商信息 具体信息都在BDLocation返回结果中
                    sb.append("\noperationers : ");
                    sb.append(location.getOperators());
                    sb.append("\ndescribe : ");
                    sb.append("网络定位成功");
                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                    sb.append("\ndescribe : ");
                    sb.append("离线定位成功，离线定位结果也是有效的");
                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    sb.append("\ndescribe : ");
                    sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    sb.append("\ndescribe : ");
                    sb.append("网络不同导致定位失败，请检查网络是否通畅");
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    sb.append("\ndescribe : ");
                    sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                }
                Log.i("bdLocation", sb.toString());
                // Network and criteria failures keep the listener active so a later attempt can
                // still supply a position. Any other type, including GPS, network and offline
                // fixes, is accepted, and location stops after this one result.
                if (location.getLocType() != BDLocation.TypeNetWorkException
                        && location.getLocType() != BDLocation.TypeCriteriaException) {
                    myLat = location.getLatitude();
                    myLng = location.getLongitude();
                    // Detaching before stopping makes this a one-shot request.
                    locationService.removeListener(locationListener);
                    locationService.stopLocation();
                }
            }
        }
    };

    private void readIntentExtras() {
        // Missing extras default to 0, so without "lat"/"lng" the marker lands at latitude 0,
        // longitude 0.
        destLng = getIntent().getDoubleExtra("lng", 0);
        destLat = getIntent().getDoubleExtra("lat", 0);
        myLat = getIntent().getDoubleExtra("mLat", 0);
        myLng = getIntent().getDoubleExtra("mLng", 0);
        // May be null; it is used as the marker title, the label text and the destination name in
        // both route URIs.
        title = getIntent().getStringExtra("title");
    }

    private void showDestinationMarker(){
        baiduMap = mapView.getMap();
        LatLng position = new LatLng(destLat, destLng);

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_place_blue);
        MarkerOptions marker = new MarkerOptions().position(position).title(title).icon(bitmapDescriptor);
        baiduMap.addOverlay(marker);

        // Centres the camera on the destination at zoom level 18 instead of the map's default
        // view.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18.0f).target(position).build());
        baiduMap.setMapStatus(mapStatusUpdate);

        // A plain TextView serves as the info window content, so its whole look is set here:
        // bordered background, 5 dp padding converted to pixels, and black text.
        TextView textView = new TextView(this);
        textView.setBackgroundResource(R.drawable.corner_bg_gray_border);
        int padding = ScreenUtil.dpToPx(this, 5);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(title);
        textView.setTextColor(getResources().getColor(R.color.black));
        LatLng pt = new LatLng(destLat, destLng);
        // The third argument is the window's vertical offset in pixels from the point; a negative
        // value shifts the label upward.
        InfoWindow infoWindow = new InfoWindow(textView, pt, -108);
        baiduMap.showInfoWindow(infoWindow);
    }

    @Event(value = {R.id.back, R.id.btn_nav})
    private void click(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.btn_nav:
                // The Baidu app is preferred, and Amap is tried only when Baidu is not installed;
                // with neither installed, only a toast is shown.
                Log.d("bdlocation", "lat:" + destLat + " lng:" + destLng);
                if (AppConstants.isPackageInstalled(this, "com.baidu.BaiduMap")) {
                    navigateBaiduMap();
                } else if (AppConstants.isPackageInstalled(this, "com.autonavi.minimap")) {
                    navigateAmap();
                } else {
                    Toast.makeText(this, "未检测到地图应用，请安装后重试", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void navigateBaiduMap(){
        Intent intent = new Intent();
        // Coordinates go to the Baidu app in their Baidu form unchanged, with driving mode.
        // myLat/myLng hold whatever the extras or a location fix set, or 0.
        intent.setData(Uri.parse("baidumap://map/direction?origin=name:我的位置|latlng:"+myLat+","+myLng+ "&destination=name:"+ title +"|latlng:"+destLat+","+destLng+"&mode=driving"));
        startActivity(intent);
    }

    private void navigateAmap() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Converts from Baidu's BD-09 to GCJ-02, which Amap uses. The helper takes longitude first
        // and returns {lng, lat}, so index 1 feeds slat/dlat and index 0 feeds slon/dlon.
        double[] start = CoordinateTransform.bd09ToGcj02(myLng, myLat);
        double[] dest = CoordinateTransform.bd09ToGcj02(destLng, destLat);
        Uri data = Uri.parse("amapuri://route/plan/?sid=BGVIS1&slat=" + start[1] +
                "&slon=" + start[0] + "&sname=我的位置&did=BGVIS2&dlat=" + dest[1] +
                "&dlon=" + dest[0] + "&dname=" + title + "&dev=0&t=0");
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView has to receive the activity's lifecycle calls; onPause and onDestroy forward
        // theirs the same way.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Set only when startLocation ran; detaching here stops the application-held helper from
        // calling back into a finished activity.
        if (locationService != null){
            locationService.removeListener(locationListener);
            locationService.stopLocation();
            locationService = null;
        }
    }
}
