/*
 * Lets the user pick a location by panning a map and returns the point under the map's center. The
 * first location fix centers the map on the point saved by an earlier pick, or else on the device
 * position, and asks for a reverse geocode. Every map move also reverse geocodes the new center.
 * Each result updates the address line and the shared LocationBean. On completion the center point
 * is saved to preferences, and it is returned with the bean under RESPONSE_CODE. MapView lifecycle
 * calls are forwarded from the activity's own.
 */
package com.altero.shop.activity.shop.require;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.bean.LocationBean;
import com.altero.shop.manager.MyLocationManager;

import java.text.DecimalFormat;

public class MapSelectActivity extends BaseActivity implements OnGetGeoCoderResultListener, BaiduMap.OnMapStatusChangeListener, MyLocationManager.LocationListener {
    /**
     * Result code given to setResult; callers check the result code against it.
     */
    public static final int RESPONSE_CODE = 0x123;
    protected MapView bmapView;
    private BaiduMap mBaiduMap;
    private GeoCoder mSearch;
    private TextView address_tv;
    /**
     * Only the first fix recenters the map, so a later fix does not pull it away from where the
     * user panned.
     */
    private boolean isFirstLoc = true; // 是否首次定位
    private LatLng currentLatLng;
    /**
     * Starts as coordinates only from a fix, then gains address fields from each reverse geocode;
     * it is returned to the caller as is.
     */
    private LocationBean currentLocationBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidumap);
        initUI();
    }

    private void initUI() {
        BackButtonListener();
        address_tv = (TextView) findViewById(R.id.address_tv);
        bmapView = (MapView) findViewById(R.id.bmapView);
        // 地图初始化
        mBaiduMap = bmapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        bmapView.setPadding(10, 0, 0, 10);
        bmapView.showZoomControls(false);
        // Initial zoom level 12 before any fix arrives.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(12.0f);
        mBaiduMap.setMapStatus(mapStatusUpdate);
        // 定位逆地理编码
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
        // 获取LocationManager
        getITopicApplication().getLocationManager().addLocationListener(this);
        getITopicApplication().getLocationManager().startLoction(false, true);

        mBaiduMap.setMyLocationEnabled(true);

        // 完成：保存并返回地图中心的位置
        findViewById(R.id.complete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen point the map is anchored to, projected to a LatLng, is the point the
                // user has panned under the center.
                Point center=mBaiduMap.getMapStatus().targetScreen;
                LatLng targetLatLng = mBaiduMap.getProjection().fromScreenLocation(center);
                //保存
                SharedPreferences preferences = MapSelectActivity.this.getSharedPreferences("selected_location", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Coordinates are stored as decimal strings, for example 39.9 becomes "39.9", and
                // parsed back with Double.parseDouble on the next first fix.
                editor.putString("selected_latitude",""+targetLatLng.latitude);
                editor.putString("selected_longitude", "" + targetLatLng.longitude);
                editor.commit();

                Intent intent = new Intent();
                intent.putExtra("targetLatLng",targetLatLng);
                // Can be null if neither a fix nor a reverse geocode has arrived. Otherwise it holds
                // the last geocoded map point with its address.
                intent.putExtra("targetLocationBean",currentLocationBean);
                setResult(RESPONSE_CODE, intent);
                finish();
            }
        });
    }

    @Override
    public void onLocationFail() {
        // On failure the listener stays registered; it is removed only after a success or in
        // onDestroy.
        address_tv.setText("定位失败");
    }

    @Override
    public void onLocationSuccess(LocationBean locationBean) {
        // 销毁location,以免重复请求
        this.getITopicApplication().getLocationManager().removeLocationListener(this);
        // 我的位置
        MyLocationData locData = new MyLocationData.Builder()
                .latitude(locationBean.getLatitude()).longitude(locationBean.getLongitude()).build();

        mBaiduMap.setMyLocationData(locData);
        // 经纬度
        double latitude = locationBean.getLatitude();
        double longitude = locationBean.getLongitude();
        currentLatLng = new LatLng(latitude, longitude);
        // A new bean replaces any earlier one, so address fields from a geocode that arrived first
        // are dropped until the next geocode result.
        currentLocationBean = new LocationBean();
        currentLocationBean.setLatitude(latitude);
        currentLocationBean.setLongitude(longitude);
        if (isFirstLoc) {
            isFirstLoc = false;
            // 先看是否选择过地址，有则显示选择过的地址，没有则显示当前位置
            SharedPreferences preferences= getSharedPreferences("selected_location", MODE_PRIVATE);
            String selected_latitude = preferences.getString("selected_latitude",null);
            String selected_longitude = preferences.getString("selected_longitude",null);
            // Both keys must be present; otherwise the map centers on the device position instead.
            if(selected_latitude!=null&&selected_longitude!=null){
                LatLng selectedLatLng = new LatLng(Double.parseDouble(selected_latitude),Double.parseDouble(selected_longitude));
                MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(selectedLatLng);
                // The animated move also fires map status changes, which reverse geocode the
                // center again.
                mBaiduMap.animateMapStatus(status);
                mSearch.setOnGetGeoCodeResultListener(this);
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(selectedLatLng));
            }else{
                MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(currentLatLng);
                mBaiduMap.animateMapStatus(status);
                mSearch.setOnGetGeoCodeResultListener(this);
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(currentLatLng));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁location,以免重复请求
        this.getITopicApplication().getLocationManager().removeLocationListener(this);
        // The GeoCoder is released here with the map, so no geocode should be started after
        // onDestroy.
        mSearch.destroy();
        mBaiduMap.setMyLocationEnabled(false);
        bmapView.onDestroy();
        bmapView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        bmapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bmapView.onPause();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // Null or failed results are ignored, so the address line and bean keep their last values.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        // The address line shows province, city and district separated by spaces.
        address_tv.setText(reverseGeoCodeResult.getAddressDetail().province +" "+reverseGeoCodeResult.getAddressDetail().city+
                " "+reverseGeoCodeResult.getAddressDetail().district);
        // The bean takes the geocoded point and its address, so it describes the point on the map.
        if (currentLocationBean == null) {
            currentLocationBean = new LocationBean();
        }
        currentLocationBean.setLatitude(reverseGeoCodeResult.getLocation().latitude);
        currentLocationBean.setLongitude(reverseGeoCodeResult.getLocation().longitude);
        // The numeric admin code is stored as a string by concatenation.
        currentLocationBean.setAdCode("" + reverseGeoCodeResult.getAddressDetail().adcode);
        currentLocationBean.setProvince(reverseGeoCodeResult.getAddressDetail().province);
        currentLocationBean.setDistrict(reverseGeoCodeResult.getAddressDetail().district);
        currentLocationBean.setCity(reverseGeoCodeResult.getAddressDetail().city);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus status, int reason) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {

    }

    @Override
    public void onMapStatusChange(MapStatus status) {
        // Fires on each change while the map moves, so a drag can send many reverse geocodes for
        // successive centers.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(status.target));
    }

    private String getDistanceString(double latitude, double longitude) {
        if (currentLatLng == null) {
            return "";
        }
        double meters = DistanceUtil.getDistance(new LatLng(latitude, longitude),
                new LatLng(currentLatLng.latitude, currentLatLng.longitude));
        String distance = "未知";
        try {
            DecimalFormat decimalFormat = new DecimalFormat(".#");
            if (meters > 1000) {
                meters /= 1000;
                String number = decimalFormat.format(meters);
                distance = "" + number + "KM";
            } else {
                if (meters < 10) {
                    meters = 10;
                }
                String number = decimalFormat.format(meters);
                distance = "" + number + "米";
            }

        } catch (Exception e) {
        }
        return "距我" + distance;
    }
}
