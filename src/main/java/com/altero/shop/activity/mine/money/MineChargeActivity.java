/*
 * Lets the user enter a recharge amount in yuan and shows the exchange rate fetched from the
 * server. A valid amount is converted to hundredths and handed to PayActivity. When PayActivity
 * returns result code 120, the same code is passed back to the caller and this screen closes.
 */
package com.altero.shop.activity.mine.money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.common.PayActivity;
import com.altero.shop.bean.HashMapResponse;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;

import java.math.BigDecimal;
import java.util.HashMap;

import okhttp3.Response;

public class MineChargeActivity extends BaseActivity {
    private EditText money_et;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_recharge);
        initView();
        initListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        initProgressDialog();
        money_et = (EditText) findViewById(R.id.money_et);

        // Fetches the rate once on creation. On success, deal_tv reads "1元=" followed by the
        // server's exchange value and "钻石"; otherwise it keeps its layout text.
        OkHttpHelper.getInstance()
                .get("http://203.0.113.10/api/mission/exchange", new HashMap<String, String>(),
                        new CompleteCallback<HashMapResponse>(HashMapResponse.class, getITopicApplication()) {
                            @Override
                            public void onComplete(Response response, HashMapResponse data) {
                                if (data.isSuccess()) {
                                    ((TextView) findViewById(R.id.deal_tv)).setText("1元=" + data.getData().get("exchange") + "钻石");
                                }
                            }
                        });
    }

    private void initListener() {
        BackButtonListener();
        findViewById(R.id.pay_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (money_et.getText().toString().trim().equals("")) {
                    showErrorToast("输入金额");
                    return;
                }

                // findPrice turns the yuan text into hundredths, so the check below refuses 1 yuan
                // or less. For example, "1" gives 100 and is refused, while "1.01" gives 101 and
                // goes on to payment.
                int tprice = Integer.parseInt(findPrice(money_et));
                if (tprice <= 100) {
                    showErrorToast("金额必须大于1元");
                    return;
                } else {
                    Intent _intent = new Intent(MineChargeActivity.this, PayActivity.class);
                    HashMap<String, String> _params = new HashMap<String, String>();
                    // PayActivity receives payment type "3" and the user id in payParams, the
                    // amount in hundredths as totalprice, and needCallBack set to true. It is
                    // started for a result with request code 1.
                    _params.put("type", "3");
                    _params.put("userid", getUserID());

                    _intent.putExtra("payParams", _params);
                    _intent.putExtra("totalprice", tprice);
                    _intent.putExtra("needCallBack", true);
                    startActivityForResult(_intent, 1);
                }
            }
        });
    }

    /**
     * Converts yuan text to an integer count of hundredths and returns "0" for blank input. For
     * example, "12.5" becomes 12.5 × 100.0 = 1250.00, read as float 1250.0 and cast to "1250". The
     * int cast truncates, so "12.345" gives "1234".
     */
    private String findPrice(EditText editText) {
        if (editText.getText().toString().trim().equals("")) {
            return "0";
        }
        BigDecimal c = new BigDecimal(Float.toString(Float.parseFloat(editText.getText().toString().trim())));
        BigDecimal d = new BigDecimal(Float.toString(100));
        return (int) c.multiply(d).floatValue() + "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 120 is forwarded; any other result leaves this screen open.
        if (resultCode == 120) {
            setResult(120, new Intent());
            finish();
        }
    }
}
