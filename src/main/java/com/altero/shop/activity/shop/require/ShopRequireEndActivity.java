/*
 * The final step of the shop application. It shows a summary of what earlier steps stored in the
 * "bundle" intent extra, generates an identification code, and sends everything as one
 * registration request. The click handler turns the bundle and the code into form parameters and
 * posts them. On success the returned user goes to connectRC, which connects the IM client, stores
 * and caches the user, and restarts the app at MainActivity in a cleared task. The progress dialog
 * opened before the post stays up until a failed response or one of the connect callbacks
 * dismisses it.
 */
package com.altero.shop.activity.shop.require;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.common.MainActivity;
import com.altero.shop.activity.common.WebViewActivity;
import com.altero.shop.bean.LocationBean;
import com.altero.shop.bean.UserBean;
import com.altero.shop.bean.UserResponse;
import com.altero.shop.rongcloud.SealUserInfoManager;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.GlideLoaderUtil;
import com.altero.shop.views.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Random;

import okhttp3.Response;

/**
 * 开店申请
 */
public class ShopRequireEndActivity extends BaseActivity {

    /**
     * Generated once per onCreate in initView. The same value is shown in the summary and sent as
     * the "idcode" parameter, so a recreated activity shows and submits a new code.
     */
    private String idcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_require_end);
        // initView must run first because it creates the progress dialog and idcode that the click
        // handler registered by initListener later reads.
        initView();
        initListener();
    }

    private void initListener() {
        BackButtonListener();
        findViewById(R.id.complete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement checkbox gates submission: while it is unchecked only a toast
                // appears and no request is sent.
                if (!((CheckBox) findViewById(R.id.deal_cb)).isChecked()) {
                    showErrorToast("请同意开店说明");
                    return;
                }

                // Read again at click time. The keys read below (category, name, owner, photos,
                // logo, code, mobile) are the ones earlier steps must have put into this bundle.
                final Bundle bundle = getIntent().getBundleExtra("bundle");
                // Shown before the request. The failure branch dismisses it directly, while the
                // success branch leaves it up for connectRC's callbacks to dismiss.
                progress.show();
                HashMap<String, String> params = new HashMap<>();
                // Location arrives as a Serializable LocationBean. Latitude and longitude become
                // strings by concatenation, and the ad code is mapped to a city id by ValueUtil.
                LocationBean mLocationBean = (LocationBean) bundle.getSerializable("LocationBean");

                params.put("latitude", mLocationBean.getLatitude() + "");
                params.put("longitude", mLocationBean.getLongitude() + "");
                params.put("cityid", ValueUtil.findCityIdByAdCode(mLocationBean.getAdCode()));
                params.put("categoryid", bundle.getString("categoryid"));
                params.put("name", bundle.getString("name"));
                params.put("owner_name", bundle.getString("owner_name"));
                params.put("owner_mobile", bundle.getString("owner_mobile"));
                params.put("address", bundle.getString("address"));
                params.put("facade_photo", bundle.getString("facade_photo"));
                params.put("inside_photo", bundle.getString("inside_photo"));
                // The picture stored under "logo" is sent as the "avatar" parameter.
                params.put("avatar", bundle.getString("logo"));
                params.put("license_photo", bundle.getString("license_photo"));
                params.put("permit_photo", bundle.getString("permit_photo"));
                params.put("id_photo", bundle.getString("id_photo"));
                params.put("idcode", idcode);
                params.put("code", bundle.getString("code"));
                params.put("mobile", bundle.getString("mobile"));

                // A fixed value sent with every submission from this screen.
                params.put("type", "1");

                OkHttpHelper.getInstance().post("http://203.0.113.10/api/user/register", params, new CompleteCallback<UserResponse>(UserResponse.class, getITopicApplication()) {
                    @Override
                    public void onComplete(Response httpResponse, UserResponse responseObj) {
                        if (responseObj.isSuccess()) {
                            // The success toast appears before the IM connection starts, so it is
                            // shown even if connecting later fails.
                            showErrorToast("您的申请已经提交成功，请等待审核");
                            connectRC(responseObj.getData());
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
     * Loads the six uploaded pictures by file name, each showing a placeholder until loading
     * completes, then builds the identification code and the summary text.
     */
    private void initView() {
        initProgressDialog();
        Bundle bundle = getIntent().getBundleExtra("bundle");

        ImageView iv1, iv2, iv3, iv4, iv5;
        CircleImageView avatar;
        TextView intro_tv;

        iv1 = findViewById(R.id.imageview1);
        iv2 = findViewById(R.id.imageview2);
        iv3 = findViewById(R.id.imageview3);
        iv4 = findViewById(R.id.imageview4);
        iv5 = findViewById(R.id.imageview5);

        avatar = findViewById(R.id.avatar);
        intro_tv = findViewById(R.id.intro_tv);

        GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(bundle.getString("facade_photo"), true), R.drawable.picture_placeholder, iv1);
        GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(bundle.getString("inside_photo"), true), R.drawable.picture_placeholder, iv2);
        GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(bundle.getString("license_photo"), true), R.drawable.picture_placeholder, iv3);
        GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(bundle.getString("id_photo"), true), R.drawable.picture_placeholder, iv4);
        GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(bundle.getString("permit_photo"), true), R.drawable.picture_placeholder, iv5);
        GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(bundle.getString("logo"), true), R.drawable.picture_placeholder, avatar);
        // 识别码：5 个随机大写字母 + "-" + 当前时间戳的后 9 位
        Random random = new Random();
        StringBuffer code = new StringBuffer();
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < 5; i++) {
            // Each of the 5 draws picks an index from 0 to 25 into the alphabet; for example,
            // indexes 16, 22, 4, 17, 19 give "QWERT".
            char c = chars.charAt(random.nextInt(26));
            code.append(c);
        }
        code.append("-");
        String time = System.currentTimeMillis() + "";
        // Keeps the last 9 characters of the millisecond count. A 13-digit value such as
        // 1712345678901 gives substring(4, 13) = "345678901", so the full code reads
        // QWERT-345678901.
        time = time.substring(time.length() - 9, time.length());
        code.append(time);
        idcode = code.toString();
        // The summary ends with the same buffer that produced idcode, so the displayed code and
        // the submitted code match.
        intro_tv.setText(new StringBuffer("店铺名称：").append(bundle.getString("name"))
                .append("\n").append("类      别：").append(bundle.getString("categorytitle"))
                .append("\n").append("地      址：").append(bundle.getString("address"))
                .append("\n").append("联 系 人 ：").append(bundle.getString("owner_name"))
                .append("\n").append("电      话：").append(bundle.getString("owner_mobile"))
                .append("\n").append("唯一识别码：").append(code).toString());

        findViewById(R.id.web_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed page in WebViewActivity, passed through the "url" extra.
                Intent webIntent = new Intent(ShopRequireEndActivity.this, WebViewActivity.class);
                webIntent.putExtra("url", "https://mp.weixin.qq.com/s/uPUxE8-1Wm6zA9bpjW453Q");
                startActivity(webIntent);
            }
        });
    }

    private void connectRC(final UserBean userBean) {
        // Connects the IM client with the token from the registration response. Each of the three
        // callbacks dismisses the progress dialog.
        RongIM.connect(userBean.getRctoken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                progress.dismiss();
                showErrorToast("连接失败，请稍后再试");
            }

            @Override
            public void onSuccess(String userid) {
                // The steps run in this order: store the user, open the local database, refresh
                // the user's own IM profile, request the full IM data, then navigate.
                getITopicApplication().getMyUserBeanManager().storeUserInfoAndNotity(userBean);
                // 打开数据库
                SealUserInfoManager.getInstance().openDB();
                // 更新用户本人信息
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(userBean.getUserid(), userBean.getName(), Uri.parse(ValueUtil.getQiniuUrlByFileName(userBean.getAvatar(), true))));
                // 缓存所有信息
                SealUserInfoManager.getInstance().requireTotalIMInfoFromServce();
                progress.dismiss();
                Intent intent = new Intent(ShopRequireEndActivity.this, MainActivity.class);
                // setFlags replaces any existing flags with SINGLE_TOP, and addFlags then adds
                // NEW_TASK and CLEAR_TASK. Together these clear the task, so Back from
                // MainActivity cannot return to the application screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                progress.dismiss();
                // The error code is appended to the toast text.
                showErrorToast("连接失败，请稍后再试：code = " + errorCode);
            }
        });
    }
}
