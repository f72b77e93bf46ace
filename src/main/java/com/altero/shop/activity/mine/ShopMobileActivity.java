/*
 * Loads the current shop's details and shows them on a read-only profile screen. After inflating
 * the layout, initView binds every view field and only then sends a GET request with the shop id.
 * The fields must be bound first because the response callback writes straight into them. On
 * success the callback fills the name, mobile, id code and license texts, loads the avatar image
 * and picks a status icon. Tapping picture_ll opens PictureActivity.
 */
package com.altero.shop.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.mine.edit.PictureActivity;
import com.altero.shop.bean.ShopBean;
import com.altero.shop.bean.ShopDetailResponse;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class ShopMobileActivity extends BaseActivity {
	
	private TextView title_tv;
	private TextView count_tv;
	private TextView time_tv;
	private TextView mobile_tv;
	private TextView idcode_tv;
	private ImageView avatar;
	private ImageView proved_iv;

	/**
	 * Holds the data from the last successful detail response and stays null until one arrives;
	 * nothing else in this screen reads it yet.
	 */
	private ShopBean shopBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_mobile);
		initView();
		initListener();
	}
	
	private void initView(){
		initProgressDialog();
		title_tv = (TextView) findViewById(R.id.title_tv);
		count_tv = (TextView) findViewById(R.id.count_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		mobile_tv = (TextView) findViewById(R.id.mobile_tv);
		idcode_tv = (TextView) findViewById(R.id.idcode_tv);
		avatar = (ImageView) findViewById(R.id.avatar);
		proved_iv = (ImageView) findViewById(R.id.proved_iv);
		
		Map<String, String> params = new HashMap<String, String>();
		// The shop id comes from the application's user bean manager and is the request's only
		// query parameter.
		params.put("shopid", getITopicApplication().getMyUserBeanManager().getInstance().getShopid());
		OkHttpHelper.getInstance().get("http://203.0.113.10/api/shop/detail", params, new CompleteCallback<ShopDetailResponse>(ShopDetailResponse.class,getITopicApplication()) {

			@Override
			public void onComplete(Response response,ShopDetailResponse result) {
				if(result.isSuccess()){
					shopBean = result.getData();
					idcode_tv.setText(shopBean.getIdcode());
					mobile_tv.setText(shopBean.getMobile());
					// A null license code is swapped for an empty string, because string
					// concatenation would otherwise print the literal text null after the label.
					time_tv.setText("营业执照号："+(shopBean.getLicense_code() == null ? "" : shopBean.getLicense_code()));
					title_tv.setText(shopBean.getName());
					count_tv.setText("唯一识别码："+shopBean.getIdcode());
					ImageLoader.getInstance().displayImage(ValueUtil.getQiniuUrlByFileName(shopBean.getAvatar(),true), avatar);
					// Only status 1 shows the proved icon; every other value, including 0 or an
					// unknown code, shows the unproved one.
					proved_iv.setImageResource(shopBean.getStatus() == 1 ? R.drawable.mine_mobile_proved : R.drawable.mine_mobile_unprove);
				}else{
					// On a failed result only a toast is shown, so all views keep their layout
					// defaults.
					showErrorToast(result.getMessage());
				}
			}
		});	
	}
	
	private void initListener(){
		BackButtonListener();
		findViewById(R.id.picture_ll).setOnClickListener(v -> startActivity(new Intent(this, PictureActivity.class)));
	}
	
}
