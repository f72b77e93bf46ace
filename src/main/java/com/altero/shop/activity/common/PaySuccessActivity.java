/*
 * Shows a receipt after payment, built from the launching intent's extras (content, totalprice,
 * count, seller_name) plus the current device time. Both the home button and Back start
 * MainActivity and finish this screen, so Back never returns to the payment page.
 */
package com.altero.shop.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.tools.ValueUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PaySuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        initView();
        initListener();
    }

    private void initView() {
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        TextView price_tv = (TextView) findViewById(R.id.price_tv);
        TextView time_tv = (TextView) findViewById(R.id.time_tv);
        TextView count_tv = (TextView) findViewById(R.id.count_tv);
        TextView member_tv = (TextView) findViewById(R.id.member_tv);
        title_tv.setText(getIntent().getStringExtra("content"));
        // A missing totalprice or count extra falls back to 1. The price is formatted by ValueUtil
        // and shown with a leading minus sign.
        price_tv.setText("- " + ValueUtil.findMoneyString(getIntent().getIntExtra("totalprice", 1)));
        count_tv.setText(getIntent().getIntExtra("count", 1) + "件");
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time_tv.setText(timeFormat.format(new Date()));
        member_tv.setText(getIntent().getStringExtra("seller_name"));
    }

    private void initListener() {
        findViewById(R.id.home_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaySuccessActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Overrides the default back behaviour and goes to MainActivity instead.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PaySuccessActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
