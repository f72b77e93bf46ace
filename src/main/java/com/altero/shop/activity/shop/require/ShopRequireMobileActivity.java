/*
 * This is the SMS login screen of the shop application. The phone and code fields come from
 * SMSBaseActivity, and Next posts them to the shop login endpoint. A successful response connects
 * the IM client and opens MainActivity. Response code -2 instead starts ShopRequireDemoActivity
 * with the phone and code in a new bundle, which begins the application steps. Any other failure
 * shows the server's message. Because the screen is drawn full screen, the title bar is made
 * taller by the status bar height.
 */
package com.altero.shop.activity.shop.require;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.altero.shop.R;
import com.altero.shop.activity.common.MainActivity;
import com.altero.shop.activity.login.SMSBaseActivity;
import com.altero.shop.bean.UserBean;
import com.altero.shop.bean.UserResponse;
import com.altero.shop.rongcloud.SealUserInfoManager;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.statusbar.ImmersionBar;
import com.altero.shop.tools.statusbar.StatusBarUtils;
import com.altero.shop.views.ShakeAnimation;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Field;
import java.util.HashMap;

import okhttp3.Response;

/**
 * 开店申请
 * 短信验证界面
 */
public class ShopRequireMobileActivity extends SMSBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_require_mobile);
        initView();
        initListener();

        // Status bar styling is applied here, after initView has already enlarged the title bar
        // for the full-screen layout.
        ImmersionBar.with(this)
                .fullScreen(true)
                .init();

        StatusBarUtils.from(this)
                .setLightStatusBar(true)
                .process(this);
    }

    @Override
    protected void initView() {
        super.initView();

        BackButtonListener();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.title_layout).getLayoutParams();
        // Height equals navigation_height plus the status bar height. If the status bar lookup
        // fails it returns 0, and the title gets only navigation_height. This runs inside onCreate
        // before the first layout, so the new height is used.
        layoutParams.height = (int) getResources().getDimension(R.dimen.navigation_height) + getStatusBarHeight();
    }

    @Override
    protected void initListener() {
        super.initListener();
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check counts characters after trim, not digits: exactly 11 passes, while 10
                // or 12 fail.
                if (phone_et.getText().toString().trim().length() != 11) {
                    ShakeAnimation.create().with(findViewById(R.id.phone_et)).start();
                    showErrorToast("请输入手机号");
                    return;
                } else if (check_pw_et.getText().toString().trim().equals("")) {
                    ShakeAnimation.create().with(findViewById(R.id.check_pw_et)).start();
                    showErrorToast("请输入验证码");
                    return;
                }
                // Dismissed in every response branch except success, where connectRC's callbacks
                // dismiss it.
                progress.show();


                HashMap<String, String> stringStringHashMap = new HashMap<>();
                stringStringHashMap.put("mobile", phone_et.getText().toString().trim());
                stringStringHashMap.put("code", check_pw_et.getText().toString().trim());
                OkHttpHelper.getInstance().post("http://203.0.113.10/api/user/shoplogin", stringStringHashMap, new CompleteCallback<UserResponse>(UserResponse.class, getITopicApplication()) {
                    @Override
                    public void onComplete(Response httpResponse, UserResponse responseObj) {
                        if (responseObj.isSuccess()) {
                            connectRC(responseObj.getData());
                        } else if (responseObj.getCode() == -2) {
                            progress.dismiss();
                            Intent mIntent = new Intent(ShopRequireMobileActivity.this, ShopRequireDemoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("code", check_pw_et.getText().toString().trim());
                            bundle.putString("mobile", phone_et.getText().toString().trim());
                            mIntent.putExtra("bundle", bundle);
                            startActivity(mIntent);
                        } else {
                            progress.dismiss();
                            showErrorToast(responseObj.getMessage());
                        }
                    }
                });

            }
        });

    }

    /**
     * Empty override; this screen's status bar is configured in onCreate instead.
     */
    @Override
    protected void initStatusBar() {

    }

    private void connectRC(final UserBean userBean) {
        // Same connect sequence as after registration. Here the intent sets only SINGLE_TOP, so
        // the task is not cleared and finish removes just this activity.
        RongIM.connect(userBean.getRctoken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                progress.dismiss();
                showErrorToast("连接失败，请稍后再试");
            }

            @Override
            public void onSuccess(String userid) {
                getITopicApplication().getMyUserBeanManager().storeUserInfoAndNotity(userBean);
                // 打开数据库
                SealUserInfoManager.getInstance().openDB();
                // 更新用户本人信息
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(userBean.getUserid(), userBean.getName(), Uri.parse(ValueUtil.getQiniuUrlByFileName(userBean.getAvatar(), true))));
                // 缓存所有信息
                SealUserInfoManager.getInstance().requireTotalIMInfoFromServce();
                progress.dismiss();
                Intent intent = new Intent(ShopRequireMobileActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                progress.dismiss();
                showErrorToast("连接失败，请稍后再试：code = " + errorCode);
            }
        });
    }

    /**
     * 获取状态栏高度
     */
    protected int getStatusBarHeight() {
        try {
            // Looks up the platform's internal status_bar_height dimension by reflection. The
            // field holds a resource id, which getDimensionPixelSize turns into pixels. Any
            // exception, such as a missing class or field, returns 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The static field's value is read through an instance and parsed from its string form
            // into the resource id.
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            return 0;
        }
    }
}
