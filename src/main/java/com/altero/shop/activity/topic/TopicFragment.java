/*
 * Shows a pull-to-refresh, paged topic list whose request parameters come from fragment arguments
 * (onlyfollow, near, to_userid), plus latitude and longitude once known. In nearby mode with no
 * location yet, a refresh first asks for location permission and starts the location manager. It
 * then waits for onLocationSuccess before loading the first page. Failure or denial clears the
 * list and shows a location-failure view. Login, logout and result code 35 trigger an auto
 * refresh, and onDestroy removes the location and user listeners.
 */
package com.altero.shop.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.bean.LocationBean;
import com.altero.shop.bean.TopicBean;
import com.altero.shop.bean.UserBean;
import com.altero.shop.manager.MyLocationManager;
import com.altero.shop.manager.MyUserBeanManager;
import com.altero.shop.views.PagedListView;
import com.altero.shop.views.PtrSimpleFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class TopicFragment extends BaseTopicFragment implements
        MyLocationManager.LocationListener,
        MyUserBeanManager.UserStateChangeListener, EasyPermissions.PermissionCallbacks {

    private PtrSimpleFrameLayout mPtrFrame;
    /**
     * Ties the permission callbacks back to the location request.
     */
    private static final int REQUIRE_CODE_LOCATION = 0x91;
    /**
     * Fixed filters from the arguments, copied into every request map by getRequireHashMap.
     */
    private HashMap<String, String> params;
    /**
     * Null until a location fix succeeds; while null in nearby mode, refresh asks for location
     * instead of loading.
     */
    private LocationBean currentLocationBean;
    private View mEmptyLayout;
    private View locationFailLayout;
    public TopicFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_topic, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs here rather than in onCreateView because it looks up views through
        // getView(), which is set only after onCreateView has returned.
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        super.initView();
        params = new HashMap<String, String>();
        Bundle extras = getArguments();
        // Only non-empty argument values are copied, so an empty string counts as absent.
        if (extras != null) {
            if (!TextUtils.isEmpty(extras.getString("onlyfollow"))) {
                params.put("onlyfollow", extras.getString("onlyfollow"));
            }
            if (!TextUtils.isEmpty(extras.getString("near"))) {
                params.put("near", extras.getString("near"));
            }
            if (!TextUtils.isEmpty(extras.getString("to_userid"))) {
                params.put("to_userid", extras.getString("to_userid"));
            }
        }
        initProgressDialog();
        app.getMyUserBeanManager().addOnUserStateChangeListener(this);
        // The same empty layout is inflated twice: one copy for an empty result, and one
        // relabelled for location failure without changing the first.
        mEmptyLayout = LayoutInflater.from(getActivity()).inflate(R.layout.listview_empty, null);
        locationFailLayout = LayoutInflater.from(getActivity()).inflate(R.layout.listview_empty, null);
        TextView messageView = (TextView) locationFailLayout.findViewById(R.id.textViewMessage);
        messageView.setText("定位失败！\n请检查是否开启定位权限");
        listView = (PagedListView) getView().findViewById(R.id.paged_listview);
        mPtrFrame = (PtrSimpleFrameLayout) getView().findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setEnabledNextPtrAtOnce(true);
        // 下拉刷新最少持续时间
        mPtrFrame.setLoadingMinTime(600);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling down is allowed only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

        });
        // Starts the first load through an automatic refresh 150 ms after setup, which reaches
        // refresh() via onRefreshBegin.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();// 自动刷新
            }
        }, 150);
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    /**
     * Scrolls to the top and reloads; does nothing before initView has found the list.
     */
    public void refreshLayout() {
        if (listView != null) {
            listView.setSelection(0);
            mPtrFrame.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        app.getLocationManager().removeLocationListener(this);
        app.getMyUserBeanManager().removeUserStateChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 35 from a started screen reloads the list.
        if (resultCode == 35) {
            mPtrFrame.autoRefresh();
        }
    }

    @Override
    public void onRequireFirstPageDateFinish() {
        // Ends the pull-to-refresh animation once the first-page request finishes.
        mPtrFrame.refreshComplete();
    }

    @Override
    public void onRefreshNetWorkSuccess(List<TopicBean> list) {
        // The empty layout shows only when the refreshed page has no topics.
        listView.setEmptyView(list.isEmpty() ? mEmptyLayout : null);
    }

    @Override
    protected HashMap<String, String> getRequireHashMap() {
        // A new map per call keeps location fields out of params; for example {near=1} with a fix
        // gives {near=1, latitude=…, longitude=…}.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.putAll(params);
        if (currentLocationBean != null) {
            hashMap.put("latitude", "" + currentLocationBean.getLatitude());
            hashMap.put("longitude", "" + currentLocationBean.getLongitude());
        }
        return hashMap;
    }
    @Override
    public void onUserInfoChanged(UserBean userBean) {
    }

    @Override
    protected void refresh() {
        // Only near equal to "1" with no location yet takes the location path. Every other case
        // loads at once, and nearby refreshes after a fix reuse the cached location.
        if ("1".equals(params.get("near")) && currentLocationBean == null) {
            // permission check
            String[] perms = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
            if (!EasyPermissions.hasPermissions(getActivity(), perms)) {
                EasyPermissions.requestPermissions(this, "查看周边需要获取定位权限", REQUIRE_CODE_LOCATION, perms);
            } else {
                app.getLocationManager().addLocationListener(this);
                app.getLocationManager().startLoction(false);
            }
        } else {
            requireFirstPageDate();
        }
    }

    @Override
    public void onLocationFail() {
        // Stops the refresh animation and the listener, empties the shared list so stale rows
        // vanish, and shows the failure view. currentLocationBean stays null, so the next refresh
        // tries again.
        mPtrFrame.refreshComplete();
        app.getLocationManager().removeLocationListener(this);
        if (list != null) {
            list.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        listView.setEmptyView(locationFailLayout);
    }

    @Override
    public void onLocationSuccess(LocationBean locationBean) {
        // The listener is removed first so one fix triggers one load.
        app.getLocationManager().removeLocationListener(this);
        currentLocationBean = locationBean;
        requireFirstPageDate();
    }

    @Override
    public void onUserLogin(UserBean userBean) {
        // Login and logout both reload the list.
        mPtrFrame.autoRefresh();
    }

    @Override
    public void onUserLogout() {
        mPtrFrame.autoRefresh();
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == REQUIRE_CODE_LOCATION) {
            app.getLocationManager().addLocationListener(this);
            app.getLocationManager().startLoction(false);// 启动定位
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // A denial is handled as a location failure, so the refresh indicator stops and the
        // failure message appears.
        if (requestCode == REQUIRE_CODE_LOCATION) {
            onLocationFail();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system result to EasyPermissions, which dispatches it to onPermissionsGranted
        // or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
