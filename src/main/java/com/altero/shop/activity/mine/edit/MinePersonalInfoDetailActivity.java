/*
 * Shows a shop's profile, loads it from the server and lets the user change each field.
 * initListener wires the click handlers, builds the opening and closing time pickers, and then
 * calls requireUserInfo, which fetches the shop by shopid and fills the views through
 * resetInfoData. Text fields are edited in EditTextActivity. The map pick posts coordinates and
 * reloads, and each time pick posts a single field and notifies MyUserBeanManager. The avatar goes
 * through photo selection and upload, then startEditInfoRun, whose outcome arrives in
 * onEditSuccess or onEditFail; onEditShopSuccess, registered with the manager, triggers a reload.
 */
package com.altero.shop.activity.mine.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.altero.shop.R;
import com.altero.shop.activity.common.BasePhotoActivity;
import com.altero.shop.activity.shop.require.MapSelectActivity;
import com.altero.shop.bean.BaseResponse;
import com.altero.shop.bean.LocationBean;
import com.altero.shop.bean.ShopBean;
import com.altero.shop.bean.ShopDetailResponse;
import com.altero.shop.manager.MyUserBeanManager;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.NetWorkCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.GlideLoaderUtil;
import com.altero.shop.tools.imageloader.UniversalLoaderUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 描述：门店信息修改界面
 */
public class MinePersonalInfoDetailActivity extends BasePhotoActivity implements View.OnClickListener, OnDateSetListener
        , MyUserBeanManager.EditInfoListener, MyUserBeanManager.EditShopListener {
    /**
     * Taken from the application in initView; it sends the avatar edit in onPhotoUploadSuccess.
     */
    private MyUserBeanManager myUserBeanManager;
    private ImageView user_icon;
    private TextView name_tv;

    private TextView map_tv;
    private TextView address_tv;
    private TextView closetime_tv;
    private TextView opentime_tv;

    private TextView introduce_tv;
    private TextView mobile_tv;
    private TextView notice_tv;
    /**
     * Starts as an empty bean so that a click before the first load reads its getters instead of
     * dereferencing null; each successful fetch replaces it.
     */
    private ShopBean shopBean = new ShopBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info_personal);
        initView();
        initListener();
    }

    private void initView() {
        initProgressDialog();
        myUserBeanManager = getITopicApplication().getMyUserBeanManager();
        user_icon = (ImageView) findViewById(R.id.user_head);
        name_tv = (TextView) findViewById(R.id.name_tv);
        map_tv = (TextView) findViewById(R.id.map_tv);
        address_tv = (TextView) findViewById(R.id.address_tv);
        closetime_tv = (TextView) findViewById(R.id.closetime_tv);
        opentime_tv = (TextView) findViewById(R.id.opentime_tv);
        introduce_tv = (TextView) findViewById(R.id.introduce_tv);
        mobile_tv = (TextView) findViewById(R.id.mobile_tv);
        notice_tv = (TextView) findViewById(R.id.notice_tv);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initListener() {
        BackButtonListener();
        // Registers for shop-edit callbacks so that onEditShopSuccess can reload the details after
        // a change elsewhere.
        getITopicApplication().getMyUserBeanManager().setOnEditShopListener(this);
        findViewById(R.id.avatar_ll).setOnClickListener(this);
        findViewById(R.id.name_ll).setOnClickListener(this);
        findViewById(R.id.map_ll).setOnClickListener(this);
        findViewById(R.id.address_tv).setOnClickListener(this);
        findViewById(R.id.closetime_tv).setOnClickListener(this);
        findViewById(R.id.opentime_ll).setOnClickListener(this);
        findViewById(R.id.introduce_tv).setOnClickListener(this);
        findViewById(R.id.mobile_ll).setOnClickListener(this);
        findViewById(R.id.notice_ll).setOnClickListener(this);

        // Sets today's date at 09:00:00, which is only the time the opening-time picker first
        // shows.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date startTime = calendar.getTime();



        // Both pickers call back into this activity's onDateSet, which tells them apart by
        // comparing references to these fields.
        startDialogHourMinute = new TimePickerDialog.Builder()
                .setType(Type.HOURS_MINS)
                .setTitleStringId("开始时间")
                .setCallBack(this)
                .setCurrentMillseconds(startTime.getTime())
                .build();

        // Reuses the same Calendar, reset to now and set to 23:00:00, as the starting position of
        // the closing-time picker.
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date endTime = calendar.getTime();

        endDialogHourMinute = new TimePickerDialog.Builder()
                .setType(Type.HOURS_MINS)
                .setTitleStringId("打烊时间")
                .setCallBack(this)
                .setCurrentMillseconds(endTime.getTime())
                .build();

        // A View holds one click listener, so this replaces the earlier setOnClickListener(this)
        // on opentime_ll; the same happens for closetime_tv below.
        findViewById(R.id.opentime_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDialogHourMinute.show(getSupportFragmentManager(), "hour_minute");

            }
        });
        findViewById(R.id.closetime_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDialogHourMinute.show(getSupportFragmentManager(), "hour_minute");
            }
        });
        // Runs last, after every view and listener exists, so that resetInfoData can write into
        // all the TextViews.
        requireUserInfo();
    }

    /**
     * Also called after a map change and from onEditShopSuccess, so each edit ends with a full
     * refetch rather than a local update of one field.
     */
    protected void requireUserInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("shopid", getITopicApplication().getMyUserBeanManager().getInstance().getShopid());
        OkHttpHelper.getInstance()
                .get("http://203.0.113.1/api/shop/detail", map,
                        new CompleteCallback<ShopDetailResponse>(ShopDetailResponse.class,
                                getITopicApplication()) {
                            @Override
                            public void onComplete(Response response,
                                                   ShopDetailResponse res) {
                                // On failure only the server message is shown, and shopBean and
                                // the views keep their earlier values.
                                if (res.isSuccess()) {
                                    shopBean = res.getData();
                                    resetInfoData(shopBean);

                                } else {
                                    showFailTips(res.getMessage());
                                }
                            }
                        });
    }

    @Override
    public void onClick(View v) {
        // There are no cases for opentime_ll or closetime_tv because their anonymous listeners
        // replaced this one.
        switch (v.getId()) {
            case R.id.avatar_ll:
                hideKeyboard();
                startPictureSelect(user_icon);
                break;
            case R.id.name_ll:
                // The arguments are title, current value, field key, maximum length, input type (0
                // for none) and whether an empty value is allowed. For example, the name is capped
                // at 20 characters and cannot be empty.
                jumpToEditTextActivity("店铺名", shopBean.getName(), "name", 20, 0, false);
                break;
            case R.id.map_ll:
                startActivityForResult(new Intent(this, MapSelectActivity.class), 1);
                break;
            case R.id.address_tv:
                jumpToEditTextActivity("店铺位置", shopBean.getAddress(), "address", 30, 0, false);
                break;
            case R.id.introduce_tv:
                jumpToEditTextActivity("店铺介绍", shopBean.getIntro(), "intro", 500, 0, true);
                break;
            case R.id.mobile_ll:
                jumpToEditTextActivity("联系号码", shopBean.getOwner_mobile(), "owner_mobile", 11, InputType.TYPE_CLASS_PHONE, false);
                break;
            case R.id.notice_ll:
                jumpToEditTextActivity("店铺公告", shopBean.getNotice(), "notice", 200, 0, true);
                break;
        }
    }

    /**
     * Started with startActivity rather than for a result, so this activity's onActivityResult
     * never sees the edited text.
     */
    private void jumpToEditTextActivity(String title, String content, String eventName, int maxLength, int inputValue, boolean canEmpty) {
        Intent intent = new Intent(this, EditTextActivity.class);
        intent.putExtra("TITLE_KEY", title);
        intent.putExtra("CONTENT", content);
        intent.putExtra("EVENT_NAME", eventName);
        intent.putExtra("MAX_LENGTH_KEY", maxLength);
        intent.putExtra("CAN_EMPTY", canEmpty);
        // The InputType extra is added only when it is non-zero, so 0 leaves EditTextActivity with
        // its own default; only the mobile field passes TYPE_CLASS_PHONE.
        if (0 != inputValue) {
            intent.putExtra("InputType", inputValue);
        }
        startActivity(intent);
    }

    /**
     * Stores the bean and writes every field to its view; the map row shows the city name rather
     * than the coordinates.
     */
    public void resetInfoData(ShopBean shopBean) {
        this.shopBean = shopBean;
        name_tv.setText(shopBean.getName());
        map_tv.setText(shopBean.getCityname());
        address_tv.setText(shopBean.getAddress());
        closetime_tv.setText(shopBean.getClosetime());
        opentime_tv.setText(shopBean.getOpentime());
        introduce_tv.setText(shopBean.getIntro());
        mobile_tv.setText(shopBean.getOwner_mobile());
        notice_tv.setText(shopBean.getNotice());
        // The avatar file name is turned into a full URL by ValueUtil, with user_photo shown while
        // loading or on error.
        UniversalLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(shopBean.getAvatar(), true), R.drawable.user_photo, user_icon);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not request code 1. A matching result is assumed to
        // carry a LocationBean under "targetLocationBean".
        if (MapSelectActivity.RESPONSE_CODE == resultCode) {
            LocationBean locationBean = (LocationBean) data.getSerializableExtra("targetLocationBean");
            Map<String, String> map = new HashMap<String, String>();
            map.put("shopid", getITopicApplication().getMyUserBeanManager().getInstance().getShopid());
            // Latitude and longitude are sent as strings through concatenation with "", and the
            // city id is looked up from the location's adCode.
            map.put("latitude", locationBean.getLatitude() + "");
            map.put("longitude", locationBean.getLongitude() + "");
            map.put("cityid", ValueUtil.findCityIdByAdCode(locationBean.getAdCode()));
            OkHttpHelper.getInstance()
                    .post("http://203.0.113.1/api/user/modifyarray", map,
                            new NetWorkCallback<BaseResponse>(BaseResponse.class, getITopicApplication()) {
                                @Override
                                public void onSuccess(Response response, BaseResponse res) {
                                    // After a successful post the shop is refetched so that the
                                    // map row shows the new city. A network failure is ignored and
                                    // the old value stays.
                                    requireUserInfo();

                                }

                                @Override
                                public void onFailure(Request request, Exception e) {

                                }
                            });
        }

    }


    @Override
    public void onEditFail(String errMsg) {
        // Hides the progress dialog and shows the error; the avatar preview stays on the locally
        // selected image.
        progress.dismiss();
        showFailTips(errMsg);
    }

    @Override
    public void onEditSuccess(String eventName, String value) {
        progress.dismiss();
        showSuccessTips("修改成功");
        // Only an avatar change clears the cache, so a stale cached copy of the old avatar is not
        // shown.
        if ("avatar".equals(eventName)) {
            clearCache();
        }
    }

    @Override
    public void onPhotoSelectSuccess(String localPath, ImageView imageView) {
        // Shows the locally picked file right away, before the upload finishes.
        GlideLoaderUtil.getInstance().loadImage(localPath
                , R.drawable.gray_rect, imageView);
    }

    @Override
    public void onPhotoUploadSuccess(String fileUrl, JSONObject responseJson, ImageView imageView) {
        // The uploaded file's URL is saved as the "avatar" field, and the manager reports back to
        // onEditSuccess or onEditFail through this listener.
        myUserBeanManager.startEditInfoRun("avatar", fileUrl, this);
    }

    @Override
    public void onPhotoUploadFail(ImageView imageView) {
        // Replaces the local preview with the registration placeholder, because the upload did not
        // go through.
        imageView.setImageResource(R.drawable.user_reg_photo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEditShopSuccess() {
        requireUserInfo();
    }

    /**
     * Assigned in initListener. onDateSet compares against startDialogHourMinute by reference to
     * decide which field to change.
     */
    private TimePickerDialog startDialogHourMinute;
    private TimePickerDialog endDialogHourMinute;

    /**
     * For example, choosing 21:30 in the closing dialog posts event=closetime, value=21:30 and the
     * shopid.
     */
    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        Date time = new Date(millseconds);
        // HH gives a 24-hour clock, so 9 PM is sent as 21:00 rather than 09:00.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        Map<String, String> map = new HashMap<>();
        map.put("event", (timePickerView == startDialogHourMinute) ? "opentime" : "closetime");
        map.put("value", sdf.format(time));
        map.put("shopid", getITopicApplication().getMyUserBeanManager().getInstance().getShopid());

        OkHttpHelper.getInstance()
                .post("http://203.0.113.1/api/shop/modify", map
                        , new CompleteCallback<BaseResponse>(BaseResponse.class, getITopicApplication()) {
                            @Override
                            public void onComplete(Response response, BaseResponse res) {
                                progress.dismiss();
                                if (res.isSuccess()) {
                                    // On success the views are not updated here; the manager is
                                    // told that the shop changed, and the display refreshes when
                                    // requireUserInfo runs again.
                                    getITopicApplication().getMyUserBeanManager().notityShopInfoChenge();
                                } else {
                                    showErrorToast(res.getMessage());
                                }
                            }
                        });
    }
}
