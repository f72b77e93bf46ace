/*
 * Shows the current user's shop details: name, contact phone, opening hours, notice, intro, avatar
 * and storefront photo. Views are bound once in initView, and the detail request runs in onResume,
 * so the data is refetched each time the screen comes to the front, for example after returning
 * from the edit screen opened by the title-right button.
 */
package com.altero.shop.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.mine.edit.MinePersonalInfoDetailActivity;
import com.altero.shop.bean.ShopBean;
import com.altero.shop.bean.ShopDetailResponse;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.UniversalLoaderUtil;

import java.util.HashMap;

import okhttp3.Response;

public class ShopIntroActivity extends BaseActivity {
    /**
     * Holds the shop detail from the latest successful response.
     */
    private ShopBean shopBean;

    private TextView mobile_tv;
    private TextView time_tv;
    private TextView name_tv;
    private TextView notice_tv;

    private TextView intro_tv;
    private ImageView avatar;
    private ImageView facade_iv;  //门脸照

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_intro);
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> map = new HashMap<>();
        // The shop id comes from the logged-in user, so this screen expects a current user with a
        // shop.
        map.put("shopid", getITopicApplication().getMyUserBeanManager().getInstance().getShopid());
        OkHttpHelper.getInstance().get("http://203.0.113.1/api/shop/detail", map, new CompleteCallback<ShopDetailResponse>(ShopDetailResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, ShopDetailResponse t) {
                if (t.isSuccess()) {
                    shopBean = t.getData();
                    mobile_tv.setText("联系电话：" + shopBean.getOwner_mobile());
                    // An empty intro or notice shows a placeholder text instead of a blank field.
                    intro_tv.setText(TextUtils.isEmpty(shopBean.getIntro()) ? "未填写" : shopBean.getIntro());
                    time_tv.setText("营业时间：" + shopBean.getOpentime() + " - " + shopBean.getClosetime());
                    name_tv.setText("店铺名称：" + shopBean.getName());
                    notice_tv.setText(TextUtils.isEmpty(shopBean.getNotice()) ? "未填写" : shopBean.getNotice());
                    // The avatar uses the thumbnail URL with no placeholder, while the storefront
                    // photo uses the full URL with a gray placeholder.
                    ImageLoader.getInstance().displayImage(ValueUtil.getQiniuUrlByFileName(shopBean.getAvatar(), true), avatar);

                    UniversalLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(shopBean.getFacade_photo(), false), R.drawable.gray_rect, facade_iv);
                } else {
                    showErrorToast(t.getMessage());
                }

            }
        });
    }

    private void initView() {
        initProgressDialog();
        TextView titleRightView = (TextView) findViewById(R.id.title_right);
        name_tv = (TextView) findViewById(R.id.name_tv);
        notice_tv = (TextView) findViewById(R.id.notice_tv);
        time_tv = (TextView) findViewById(R.id.time_tv);
        intro_tv = (TextView) findViewById(R.id.intro_tv);
        mobile_tv = (TextView) findViewById(R.id.mobile_tv);
        avatar = (ImageView) findViewById(R.id.avatar);
        facade_iv = (ImageView) findViewById(R.id.facade_iv);
    }

    private void initListener() {
        BackButtonListener();
        // Opens the personal info edit screen; the refetch in onResume shows any changes on
        // return.
        findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopIntroActivity.this, MinePersonalInfoDetailActivity.class);
                startActivity(intent);
            }
        });
    }

}
