/*
 * Runs one location fix at a time with the Baidu LocationClient and keeps the result in a
 * LocationBean that is restored from and saved to preferences. The fix is uploaded for a logged-in
 * user and passed on to the registered LocationListeners. startLoction either replays the cached
 * bean or starts a client if none is running. Each fix goes from MyLocationListenner through the
 * Handler into setLocation. setLocation stops the client after a good fix or after repeated
 * invalid ones.
 */
package com.altero.shop.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.altero.shop.bean.BaseResponse;
import com.altero.shop.bean.LocationBean;
import com.altero.shop.tools.LogUtil;
import com.altero.shop.tools.NetWorkCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class MyLocationManager {
    /**
     * Name of the preferences file holding the last good fix's coordinates, city, province,
     * district and ad code.
     */
    private static final String LAST_REAL_LOCATION = "LAST_REAL_LOCATION";

    private LocationClient mLocationClient = null;
    private MyLocationListenner myListener = new MyLocationListenner();
    private LocationBean currentLocationBean;
    /**
     * Created on the thread that builds the manager; every fix is handled and passed to listeners
     * on that thread's looper.
     */
    private Handler handler = new Handler();
    private ITopicApplication mContext;

    /**
     * Restores the last saved fix, with 0 coordinates and null strings where nothing was saved;
     * the street address is not saved, so it is always empty at start.
     */
    public MyLocationManager(ITopicApplication application) {
        mContext = application;
        currentLocationBean = new LocationBean();
        SharedPreferences sharedPreferences = application.getSharedPreferences(LAST_REAL_LOCATION, Activity.MODE_PRIVATE);
        currentLocationBean.setLatitude(sharedPreferences.getFloat("Latitude", 0));
        currentLocationBean.setLongitude(sharedPreferences.getFloat("Longitude", 0));
        currentLocationBean.setCity(sharedPreferences.getString("City", null));
        currentLocationBean.setProvince(sharedPreferences.getString("Province", null));
        currentLocationBean.setDistrict(sharedPreferences.getString("District", null));
        currentLocationBean.setAdCode(sharedPreferences.getString("AdCode", null));
        onLocationListenerList = new ArrayList<>();
    }

    public LocationBean getCurrentLocationBean() {
        return currentLocationBean;
    }

    /**
     * Counts consecutive invalid fixes; it is reset when a new client starts and after every good
     * fix.
     */
    private int failRetryCount;
    private static final int RetryCountMAX = 2;

    /**
     * 停止定位
     */
    private void stopLocation() {
        // Clearing the field lets the next startLoction create a fresh client.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    /**
     * 设置参数
     *
     * @param isAll
     */
    private void initLocationOption(boolean isAll) {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//返回经纬度
        // With a 3000 ms span, the client keeps delivering fixes until stopLocation runs, which
        // gives setLocation its retries.
        option.setScanSpan(3000);//可选，设置发起定位请求的间隔，int类型，单位ms
        option.setIsNeedAddress(isAll);//可选，设置是否需要地址信息，默认不需要
        option.setIsNeedLocationDescribe(isAll);//可选，设置是否需要地址描述
        option.setNeedDeviceDirect(false);//可选，设置是否需要设备方向结果
        option.setTimeOut(10000);
        mLocationClient.setLocOption(option);
    }

    /**
     * Requests coordinates only, without address details.
     */
    public void startLoction(boolean useCached) {
        startLoction(useCached, false);
    }

    /**
     * When useCached is true, the cached location is replayed to listeners and the client is not
     * touched. When needAddress is true, any running client is stopped first and address details are
     * requested. A new client starts only if none is running, so calls made while locating are
     * ignored.
     */
    public void startLoction(boolean useCached, boolean needAddress) {
        if (needAddress) {
            stopLocation();
        }
        if (useCached) {
            // Iterates from the last listener to the first, so a listener that removes itself in
            // its callback does not cause the next one to be skipped.
            for (int i = onLocationListenerList.size() - 1; i >= 0; i--) {
                LocationListener listener = onLocationListenerList.get(i);
                listener.onLocationSuccess(currentLocationBean);
            }
        } else {
            if (null == mLocationClient) {
                failRetryCount = 0;
                mLocationClient = new LocationClient(mContext);
                mLocationClient.registerLocationListener(myListener);
                initLocationOption(needAddress);
                mLocationClient.requestLocation();
                mLocationClient.start();
                LogUtil.e("mLocationClient.start()");
            }
        }
    }

    private void setLocation(BDLocation location) {
        // A fix is invalid if it is null or its latitude is Double.MIN_VALUE or 0. With
        // RetryCountMAX at 2, the first and second invalid fixes only raise the count to 1 and 2;
        // the third sees 2, reports failure and stops the client.
        if (location == null || location.getLatitude() == Double.MIN_VALUE || location.getLatitude() == 0) {
            if (failRetryCount == RetryCountMAX) {
                //彻底失败了
                LogUtil.e("定位彻底失败");
                for (int i = onLocationListenerList.size() - 1; i >= 0; i--) {
                    LocationListener listener = onLocationListenerList.get(i);
                    listener.onLocationFail();
                }
                stopLocation();
            }
            failRetryCount++;
        } else {
            LogUtil.i("定位成功 Address =" + location.getAddrStr() + "  city" + location.getCity() + "  lat = " + location.getLatitude() + "  lon = " + location.getLongitude());
            //保存地址
            // A fix without address details (started with needAddress false) keeps the last known address.
            if (location.hasAddr()) {
                currentLocationBean.setAdCode(location.getAdCode());
                currentLocationBean.setProvince(location.getProvince());
                currentLocationBean.setDistrict(location.getDistrict());
                currentLocationBean.setAddress(location.getAddrStr());
                currentLocationBean.setCity(location.getCity());
            }
            // Coordinates are updated for every good fix, with or without address.
            currentLocationBean.setLatitude(location.getLatitude());
            currentLocationBean.setLongitude(location.getLongitude());
            failRetryCount = 0;
            stopLocation();
            // Saved before notifying, so a new manager built later starts from this fix.
            SharedPreferences.Editor editor = mContext.getSharedPreferences(LAST_REAL_LOCATION, Activity.MODE_PRIVATE).edit();
            editor.putFloat("Latitude", (float) currentLocationBean.getLatitude());
            editor.putFloat("Longitude", (float) currentLocationBean.getLongitude());
            editor.putString("City", currentLocationBean.getCity());
            editor.putString("Province", currentLocationBean.getProvince());
            editor.putString("District", currentLocationBean.getDistrict());
            editor.putString("AdCode", currentLocationBean.getAdCode());
            editor.commit();
            //上传
            startUploadLocation();
            for (int i = onLocationListenerList.size() - 1; i >= 0; i--) {
                LocationListener listener = onLocationListenerList.get(i);
                listener.onLocationSuccess(currentLocationBean);
            }
        }
    }

    private void startUploadLocation() {
        String userid = mContext.getMyUserBeanManager().getUserId();
        // An empty user id means no one is logged in, so nothing is sent.
        if (!"".equals(userid)) {//需要登录上传
            Map<String, String> params = new HashMap<>();
            params.put("latitude", "" + currentLocationBean.getLatitude());
            params.put("longitude", "" + currentLocationBean.getLongitude());
            if (!TextUtils.isEmpty(currentLocationBean.getAddress())) {
                params.put("address", currentLocationBean.getAddress());
            }
            // The city id is derived from the ad code, which may still be the one restored from
            // preferences if this fix had no address.
            String cityId = ValueUtil.findCityIdByAdCode(currentLocationBean.getAdCode());
            params.put("cityid", cityId);
            OkHttpHelper.getInstance().post("http://203.0.113.1/api/user/modifyarray", params, new NetWorkCallback<BaseResponse>(BaseResponse.class, mContext) {
                @Override
                public void onSuccess(Response res, BaseResponse response) {

                }

                @Override
                public void onFailure(Request req, Exception e) {

                }
            });
        }
    }

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            // Moves each fix onto the handler's thread, so setLocation and every listener callback
            // run there, one after another.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setLocation(location);
                }
            });
        }

    }

    /**
     * 位置监听器
     */
    public interface LocationListener {
        void onLocationSuccess(LocationBean location);

        void onLocationFail();
    }

    private ArrayList<LocationListener> onLocationListenerList;

    /**
     * Null and unknown listeners are ignored.
     */
    public void removeLocationListener(LocationListener listener) {
        if (listener != null && onLocationListenerList.contains(listener)) {
            onLocationListenerList.remove(listener);
        }
    }

    /**
     * Null and already registered listeners are ignored, so each one is notified once per event.
     */
    public void addLocationListener(LocationListener listener) {
        if (listener != null && !onLocationListenerList.contains(listener)) {
            onLocationListenerList.add(listener);
        }
    }
}
