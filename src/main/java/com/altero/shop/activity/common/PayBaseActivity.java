/*
 * Base screen for paying an order by WeChat, Alipay or account balance, where subclasses supply
 * the order map and react through the hooks paySuccess, useBalance and getBalenceMoneyFromNetwork.
 * Tapping one of three rows checks that method's two checkboxes and clears the others, and pay()
 * picks its path from whichever primary checkbox is checked. Balance payment is one POST. Alipay
 * and WeChat first fetch prepay data from the server and then hand it to their SDKs. The Alipay
 * result returns through MyHandler on the handler's thread, and the WeChat result arrives through
 * onWeChatResp. initView must run before initListener and pay, because both use the checkboxes it
 * binds.
 */
package com.altero.shop.activity.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.altero.shop.R;
import com.altero.shop.bean.BaseResponse;
import com.altero.shop.bean.HashMapResponse;
import com.altero.shop.bean.StringResponse;
import com.altero.shop.manager.MyUserBeanManager;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

public class PayBaseActivity extends BaseActivity implements MyUserBeanManager.WeChatRespListener {

    /**
     * Message code that marks the Alipay result, so handleMessage can tell it apart from any other
     * message.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Shared by all instances; the pattern gives one run of digits from year down to millisecond,
     * with no separators.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);

    /**
     * pay() reads only these three boxes to choose a branch.
     */
    private CheckBox alipay_cb;
    private CheckBox wechat_cb;
    private CheckBox balance_cb;

    /**
     * These mirror boxes are only switched in step with the three above and are never read when
     * paying.
     */
    private CheckBox balance_iv_cb;
    private CheckBox alipay_iv_cb;
    private CheckBox wechat_iv_cb;

    /**
     * Holds the activity weakly, so Alipay results posted from the background pay thread reach
     * this activity without keeping it alive.
     */
    private MyHandler handler = new MyHandler(this);

    protected void initView() {
        initProgressDialog();
        alipay_cb = (CheckBox) findViewById(R.id.alipay_cb);
        wechat_cb = (CheckBox) findViewById(R.id.wechat_cb);
        balance_cb = (CheckBox) findViewById(R.id.balance_cb);
        balance_iv_cb = (CheckBox) findViewById(R.id.balance_iv_cb);
        alipay_iv_cb = (CheckBox) findViewById(R.id.alipay_iv_cb);
        wechat_iv_cb = (CheckBox) findViewById(R.id.wechat_iv_cb);
    }

    protected void initListener() {

        // Each row listener checks its own pair and clears the other two pairs, so at most one
        // method stays selected.
        findViewById(R.id.wechat_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechat_cb.setChecked(true);
                balance_cb.setChecked(false);
                alipay_cb.setChecked(false);

                wechat_iv_cb.setChecked(true);
                balance_iv_cb.setChecked(false);
                alipay_iv_cb.setChecked(false);
            }
        });

        findViewById(R.id.balance_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechat_cb.setChecked(false);
                balance_cb.setChecked(true);
                alipay_cb.setChecked(false);

                wechat_iv_cb.setChecked(false);
                balance_iv_cb.setChecked(true);
                alipay_iv_cb.setChecked(false);
            }
        });

        findViewById(R.id.alipay_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechat_cb.setChecked(false);
                balance_cb.setChecked(false);
                alipay_cb.setChecked(true);

                wechat_iv_cb.setChecked(false);
                balance_iv_cb.setChecked(false);
                alipay_iv_cb.setChecked(true);
            }
        });

        // Fetches the balance with no parameters. On success the "money" value must parse as a
        // decimal integer. On failure the hook is still called, with 0, while the balanceMoney
        // field keeps its previous value.
        HashMap<String, String> hashMap = new HashMap<>();
        OkHttpHelper.getInstance().get("http://203.0.113.1/api/user/countprove", hashMap, new CompleteCallback<HashMapResponse>(HashMapResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, HashMapResponse result) {
                if (result.isSuccess()) {
                    balanceMoney = Integer.parseInt(result.getData().get("money"));
                    getBalenceMoneyFromNetwork(balanceMoney);
                } else {
                    showErrorToast(result.getMessage());
                    getBalenceMoneyFromNetwork(0);
                }
            }
        });
    }

    /**
     * Hook that is empty by default; it receives the fetched balance, or 0 when the request
     * reports failure.
     */
    protected void getBalenceMoneyFromNetwork(int balanceMoney) {

    }

    /**
     * Checks WeChat, then Alipay, then balance. If nothing is checked, only a toast is shown and
     * no request is sent. The map may gain a use_balance entry along the way.
     */
    protected void pay(Map<String, String> map) {
        if (wechat_cb.isChecked()) {
            progress.show();
            weixinPay(map);
        } else if (alipay_cb.isChecked()) {
            progress.show();
            alipayPay(map);
        } else if (balance_cb.isChecked()) {
            progress.show();
            payByIdeal(map);
        } else {
            showErrorToast("请选择一种支付方式");
        }
    }

    /**
     * Hook shared by all three payment paths; the default does nothing.
     */
    protected void paySuccess() {

    }

    /**
     * With the default false, the Alipay and WeChat prepay requests send use_balance "0".
     */
    protected boolean useBalance() {
        return false;
    }

    private int balanceMoney;

    protected int getBalanceMoney() {
        return balanceMoney;
    }

    /**
     * Posts the caller's map unchanged, with no use_balance entry, and dismisses the progress
     * dialog before checking the result.
     */
    private void payByIdeal(Map<String, String> map) {
        OkHttpHelper.getInstance().post("http://203.0.113.1/api/pay/balance", map, new CompleteCallback<BaseResponse>(BaseResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, BaseResponse result) {
                progress.dismiss();
                if (result.isSuccess()) {
                    paySuccess();
                } else {
                    showErrorToast(result.getMessage());
                }
            }
        });
    }

    private void alipayPay(Map<String, String> map) {
        if (useBalance()) {
            map.put("use_balance", "1");
        } else {
            map.put("use_balance", "0");
        }
        // The prepay response's data is the order string handed to the Alipay SDK.
        OkHttpHelper.getInstance().get("http://203.0.113.1/api/pay/alipaypre", map, new CompleteCallback<StringResponse>(StringResponse.class, getITopicApplication()) {

            @Override
            public void onComplete(Response response, final StringResponse baseResponse) {
                progress.dismiss();
                if (baseResponse.isSuccess()) {
                    // payV2 blocks until the user finishes, so it runs on a new thread and posts
                    // the result map back through the handler.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PayBaseActivity.this);
                            Map<String, String> result = alipay.payV2(baseResponse.getData(), true);
                            Log.i("msp", result.toString());

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    progress.dismiss();
                    showErrorToast(baseResponse.getMessage());
                }
            }
        });
    }

    private void weixinPay(Map<String, String> map) {
        if (useBalance()) {
            map.put("use_balance", "1");
        } else {
            map.put("use_balance", "0");
        }
        // The response data must carry partnerid, prepayid, package, noncestr, timestamp and sign.
        // These are copied one-to-one into the WeChat PayReq.
        OkHttpHelper.getInstance().get("http://203.0.113.1/api/pay/wechatpre", map, new CompleteCallback<HashMapResponse>(HashMapResponse.class, getITopicApplication()) {

            @Override
            public void onComplete(Response response, HashMapResponse result) {
                progress.dismiss();
                if (result.isSuccess()) {
                    HashMap<String, String> map = result.getData();
                    // Registering before sendReq lets the WeChat result callback reach
                    // onWeChatResp on this activity.
                    getITopicApplication().getMyUserBeanManager().setOnWeChatRespListener(PayBaseActivity.this);
                    IWXAPI api = getITopicApplication().getMyUserBeanManager().getWeChatApi();
                    PayReq req = new PayReq();

                    req.appId = "YOUR_WECHAT_APP_ID";
                    req.partnerId = map.get("partnerid");
                    req.prepayId = map.get("prepayid");
                    req.packageValue = map.get("package");
                    req.nonceStr = map.get("noncestr");
                    req.timeStamp = map.get("timestamp");
                    req.sign = map.get("sign");
                    api.sendReq(req);
                } else {
                    showErrorToast(result.getMessage());
                }
            }

        });
    }

    /**
     * Static, with only a weak reference, so a queued message does not hold on to a destroyed
     * activity; if it is already gone, the message is dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            PayBaseActivity activity = (PayBaseActivity) reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    // Any other status, including a missing key (null), leads to the failure
                    // toast.
                    String resultInfo = result.get("resultStatus");
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        activity.paySuccess();
                    } else {
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Only pay-type responses with errCode 0 trigger paySuccess. Other results just dismiss the
     * dialog and show no message.
     */
    @Override
    public void onWeChatResp(BaseResp resp) {
        progress.dismiss();
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == 0) {
            paySuccess();
        }
    }

    /**
     * Formats the current time with the shared formatter.
     */
    private static String genBillNum() {
        return simpleDateFormat.format(new Date());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
