/*
 * Takes the text of a scanned code, parses it as JSON and, when it holds both userid and couponid,
 * posts them with the shop id to redeem the coupon. The server reply decides which dialog appears.
 * On success the dialog's button closes the activity. On a failed reply or an unreadable code an
 * error dialog appears, and its button calls restartPreview so the user can scan again.
 */
package com.altero.shop.activity.home;

import android.text.TextUtils;

import com.altero.shop.bean.HashMapResponse;
import com.altero.shop.layout.ErrorDialog;
import com.altero.shop.layout.PaySuccessDialog;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.JsonUtil;
import com.altero.shop.tools.OkHttpHelper;

import java.util.HashMap;
import java.util.Objects;

import okhttp3.Response;

public class FishScanActivity extends CaptureActivity{

	@Override
	protected void initView() {
		super.initView();
		// Created here because handleResult shows it.
		initProgressDialog();
		setTitleName("扫描优惠券二维码");
	}

	@Override
	protected void handleResult(String result) {
		 	HashMap<String, Object> data = JsonUtil.getObject(result, HashMap.class);
		    // Objects.toString with a null default means a missing key and a JSON null both count
		    // as empty, so either sends the flow to the error branch.
		    if (data != null && !TextUtils.isEmpty(Objects.toString(data.get("userid"), null)) && !TextUtils.isEmpty(Objects.toString(data.get("couponid"), null))) {
		    	progress.show();
				HashMap<String, Object> parmas = new HashMap<String, Object>();
				// The parsed values are passed on as they came from the JSON, not converted to
				// strings.
				parmas.put("to_userid", data.get("userid"));
				parmas.put("couponid", data.get("couponid"));
				parmas.put("shopid", getITopicApplication().getMyUserBeanManager().getInstance().getShopid());
				OkHttpHelper.getInstance().post("http://203.0.113.1/api/coupon/usecoupon", parmas,
						new CompleteCallback<HashMapResponse>(HashMapResponse.class,getITopicApplication()) {

							@Override
							public void onComplete(Response response, HashMapResponse result) {
								progress.dismiss();
								if (result.isSuccess()) {
									PaySuccessDialog payDialog = new PaySuccessDialog(FishScanActivity.this, new PaySuccessDialog.SureButtonClick() {

										@Override
										public void onSureButtonClick() {
											finish();
										}
									});
									// The dialog's title and message both come from the data map
									// in the server reply.
									payDialog.name_tv.setText(result.getData().get("title"));
									payDialog.intro_tv.setText(result.getData().get("message"));
									payDialog.sure_tv.setText("知道了");
									payDialog.show();
								} else {
									ErrorDialog errorDialog = new ErrorDialog(FishScanActivity.this, new ErrorDialog.SureButtonClick() {

										@Override
										public void onSureButtonClick() {
											// Restarting the preview lets the next scan reach
											// handleResult again.
											restartPreview();
										}
									});
									errorDialog.name_tv.setText(result.getData().get("title"));
									errorDialog.intro_tv.setText(result.getData().get("message"));
									errorDialog.sure_tv.setText("知道了");
									errorDialog.show();

								}
							}
						});
		    } else {
		    	ErrorDialog errorDialog = new ErrorDialog(FishScanActivity.this, new ErrorDialog.SureButtonClick() {

					@Override
					public void onSureButtonClick() {
						restartPreview();
					}
				});
				// Local text is used here, since no request was made for a code without both ids.
				errorDialog.name_tv.setText("扫券失败");
				errorDialog.intro_tv.setText("请扫描正确的优惠券二维码");
				errorDialog.sure_tv.setText("重新扫描二维码");
				errorDialog.show();
		    }
	}

}
