/*
 * Withdrawal form that prefills the user's bank details from the server, shows the balance and
 * submits a take-money request. The takepoint extra chooses the mode: diamonds (type 1), where
 * amounts are whole numbers, or money (type 2), where typed yuan is sent in hundredths. The
 * balance reply sets income, which the "all" button copies into the amount field and the submit
 * check uses as the upper limit. A successful submit shows ApplySuccessDialog, whose button
 * finishes this activity.
 */
package com.altero.shop.activity.mine.money;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.bean.BaseResponse;
import com.altero.shop.bean.HashMapResponse;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;

import java.math.BigDecimal;
import java.util.HashMap;

import okhttp3.Response;

public class MineTakeMoneyActivity extends BaseActivity {
    private EditText money_et, bank_et, realname_et, banknumber_et;
    /**
     * Read from the intent with a default of true, so a caller that passes no extra gets diamond
     * mode.
     */
    private boolean takepoint;
    /**
     * Balance from the last successful countprove reply: diamonds in point mode, the unformatted
     * money value otherwise. It stays 0 until that reply arrives.
     */
    private int income;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_takemoney);
        initView();
        initListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        initProgressDialog();

        takepoint = getIntent().getBooleanExtra("takepoint", true);

        realname_et = (EditText) findViewById(R.id.realname_et);
        bank_et = (EditText) findViewById(R.id.bank_et);
        banknumber_et = (EditText) findViewById(R.id.banknumber_et);
        money_et = (EditText) findViewById(R.id.money_et);


        // The same empty parameter map is reused for both GET requests, and neither request adds
        // to it.
        HashMap<String, String> itemParams = new HashMap<String, String>();
        OkHttpHelper.getInstance()
                .get("http://203.0.113.10/api/mission/bankinfo", itemParams, new CompleteCallback<HashMapResponse>(HashMapResponse.class, getITopicApplication()) {
                    @Override
                    public void onComplete(Response response, HashMapResponse data) {
                        if (data.isSuccess()) {
                            // Prefills whatever the server returned; the user can still edit each
                            // field before submitting.
                            realname_et.setText(data.getData().get("realname"));
                            bank_et.setText(data.getData().get("bank"));
                            banknumber_et.setText(data.getData().get("banknumber"));
                        }
                    }
                });

        OkHttpHelper.getInstance()
                .get("http://203.0.113.10/api/user/countprove", itemParams, new CompleteCallback<HashMapResponse>(HashMapResponse.class, getITopicApplication()) {
                    @Override
                    public void onComplete(Response response, HashMapResponse data) {
                        if (data.isSuccess()) {
                            TextView balance_tv = (TextView) findViewById(R.id.balance_tv);
                            // Only the field matching the mode is parsed into income. The money
                            // value is formatted by ValueUtil for display but stored unformatted.
                            if (takepoint) {
                                balance_tv.setText("余额：" + data.getData().get("point") + "钻石");
                                income = Integer.parseInt(data.getData().get("point"));
                            } else {
                                balance_tv.setText("余额：" + ValueUtil.findMoneyString(data.getData().get("money")) + "元");
                                income = Integer.parseInt(data.getData().get("money"));
                            }
                        }
                    }
                });
    }

    private void initListener() {
        BackButtonListener();
        // Copies the whole balance into the amount field: as a plain integer in diamond mode, or
        // through ValueUtil.findMoneyString in money mode.
        findViewById(R.id.all_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (takepoint) {
                    money_et.setText(income + "");
                } else {
                    money_et.setText(ValueUtil.findMoneyString(income));
                }
            }
        });
        findViewById(R.id.pay_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure: name, bank, card
                // number, blank amount, amount above balance, and finally amount not positive.
                if (TextUtils.isEmpty(realname_et.getText().toString())) {
                    showErrorToast("输入真实姓名");
                    return;
                }
                if (TextUtils.isEmpty(bank_et.getText().toString())) {
                    showErrorToast("输入银行名");
                    return;
                }
                if (TextUtils.isEmpty(banknumber_et.getText().toString())) {
                    showErrorToast("输入银行卡号");
                    return;
                }

                if (money_et.getText().toString().trim().equals("")) {
                    showErrorToast("输入金额");
                    return;
                }

                // Diamond amounts are compared with income as typed, while money amounts are first
                // converted to hundredths by findPrice. Because income is 0 until countprove
                // succeeds, any positive amount is refused before then.
                if (takepoint) {
                    if (Integer.parseInt(money_et.getText().toString().trim()) > income) {
                        showErrorToast("金额不能大于可结余额");
                        return;
                    }
                } else {
                    if (Integer.parseInt(findPrice(money_et)) > income) {
                        showErrorToast("金额不能大于可结余额");
                        return;
                    }
                }

                // findPrice is applied in both modes here. So a typed "0", or "0.001" (0.1
                // hundredths, cast to 0), is refused.
                if (Integer.parseInt(findPrice(money_et)) <= 0) {
                    showErrorToast("金额必须大于0");
                    return;
                }

                initProgressDialog();
                progress.show();

                final HashMap<String, String> itemParams = new HashMap<String, String>();
                // This takemoney entry is replaced by the mode-specific put below, since
                // HashMap.put overwrites an existing key.
                itemParams.put("takemoney", findPrice(money_et));
                itemParams.put("realname", realname_et.getText().toString().trim());
                itemParams.put("bank", bank_et.getText().toString().trim());
                itemParams.put("banknumber", banknumber_et.getText().toString().trim());

                // Diamond mode sends type 1 with the typed integer. Money mode sends type 2 with
                // the amount in hundredths, so "8.5" is sent as "850".
                if (takepoint) {
                    itemParams.put("type", "1");
                    itemParams.put("takemoney", money_et.getText().toString().trim());
                } else {
                    itemParams.put("type", "2");
                    itemParams.put("takemoney", findPrice(money_et));
                }

                OkHttpHelper.getInstance()
                        .post("http://203.0.113.10/api/mission/takemoney", itemParams, new CompleteCallback<BaseResponse>(BaseResponse.class, getITopicApplication()) {
                            @Override
                            public void onComplete(Response response, BaseResponse data) {
                                // The progress dialog closes whenever onComplete runs, whether or
                                // not the server accepted the request. On refusal the server's
                                // message is shown and the form stays open.
                                progress.dismiss();
                                if (data.isSuccess()) {
                                    // The activity finishes only from the dialog's button, so the
                                    // caller's onActivityResult runs after the user confirms.
                                    new ApplySuccessDialog(MineTakeMoneyActivity.this, new ApplySuccessDialog.SureButtonClick() {
                                        @Override
                                        public void onSureButtonClick() {
                                            MineTakeMoneyActivity.this.finish();
                                        }
                                    }).show();
                                } else {
                                    showErrorToast(data.getMessage());
                                }
                            }
                        });
            }
        });
    }

    /**
     * Blank input gives "0"; otherwise the yuan text is multiplied by 100 and truncated to an int,
     * so "3.14" gives "314".
     */
    private String findPrice(EditText editText) {
        if (editText.getText().toString().trim().equals("")) {
            return "0";
        }
        BigDecimal c = new BigDecimal(Float.toString(Float.parseFloat(editText.getText().toString().trim())));
        BigDecimal d = new BigDecimal(Float.toString(100));

        return (int) c.multiply(d).floatValue() + "";
    }
}
