/*
 * Shows a coupon's summary and a QR code that encodes a JSON map of the current user's id and the
 * coupon's id, so the coupon can be identified when it is scanned.
 */
package com.altero.shop.activity.shop;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.bean.CouponBean;
import com.altero.shop.tools.EncodingUtils;
import com.altero.shop.tools.JsonUtil;

import java.util.HashMap;

/**
 * 显示优惠券的二维码
 *
 */

public class ShopCodeActivity extends BaseActivity {
    private CouponBean couponBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycode);
        initView();
        initListener();
    }

    private void initListener() {
        BackButtonListener();
    }

    private void initView() {

        // The CouponBean extra is required, since it is dereferenced below without a null check.
        couponBean = (CouponBean) getIntent().getSerializableExtra("CouponBean");
        TextView title = (TextView) findViewById(R.id.title_tv);
        TextView subhead = (TextView) findViewById(R.id.subhead_tv);
        TextView introTv = (TextView) findViewById(R.id.intro_tv);
        title.setText(couponBean.getName());
        subhead.setText(couponBean.findThresholdText());
        introTv.setText("优惠券名称：" + couponBean.getName() + "\n" + "\n" +
                "使 用 门 槛：" + couponBean.findThresholdText() + "\n" + "\n" +
                "有   效   期：" + couponBean.findExpireText() + "\n" + "\n" +
                "说         明：" + couponBean.getIntro());


        // The map is serialized to JSON, and that string is what the QR code encodes.
        HashMap<String, String> codeContent = new HashMap<>();
        codeContent.put("userid", getUserID());
        codeContent.put("couponid", couponBean.getCouponid());
        ImageView code_imageview = (ImageView) findViewById(R.id.code_imageview);
        // The code_size dimension is converted to pixels and used for both width and height,
        // giving a square image.
        int size = (int) getResources().getDimension(R.dimen.code_size);
        code_imageview.setImageBitmap(EncodingUtils.createQRCode(JsonUtil.getJson(codeContent), size, size, null));

        ImageView code_avatar_imageview = (ImageView) findViewById(R.id.code_avatar_imageview);
    }
}
