/*
 * Checkout screen that shows the amount, lets PayBaseActivity load the balance and run the
 * payment, and on success opens the receipt and closes itself.
 */
package com.altero.shop.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.tools.ValueUtil;

import java.util.HashMap;

/**
 * 收银台: pays "totalprice" (fen) for the order in "payParams" by one of PayBaseActivity's ways;
 * a paid order opens PaySuccessActivity and, with "needCallBack", answers the caller with 120.
 */
public class PayActivity extends PayBaseActivity {

    private int totalprice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
        initListener();
        BackButtonListener();
        setTitleName("支付");
        // A missing extra gives 0; this one value is shown, added to the pay parameters and passed
        // to the receipt.
        totalprice = getIntent().getIntExtra("totalprice", 0);
        ((TextView) findViewById(R.id.price_tv)).setText("¥" + ValueUtil.findMoneyString(totalprice));
        findViewById(R.id.pay_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies payParams on each tap, so adding totalprice never changes the intent's
                // own map and a second tap starts from the same values.
                @SuppressWarnings("unchecked")
                HashMap<String, String> map = new HashMap<>((HashMap<String, String>) getIntent().getSerializableExtra("payParams"));
                map.put("totalprice", totalprice + "");
                pay(map);
            }
        });
    }

    /**
     * Called by PayBaseActivity with the balance, which is formatted by ValueUtil like the total.
     */
    @Override
    protected void getBalenceMoneyFromNetwork(int balanceMoney) {
        ((TextView) findViewById(R.id.balance_tv)).setText("余额支付（可用" + ValueUtil.findMoneyString(balanceMoney) + "元）");
    }

    @Override
    protected void paySuccess() {
        Intent intent = new Intent(this, PaySuccessActivity.class);
        intent.putExtra("content", "钻石充值");
        intent.putExtra("totalprice", totalprice);
        startActivity(intent);
        // Result 120 is set only when the caller asked for it, and it is set before finish so the
        // caller receives it.
        if (getIntent().getBooleanExtra("needCallBack", false)) {
            setResult(120);
        }
        finish();
    }
}
