/*
 * Shows the shop-opening notes and a button that proceeds to ShopRequireFirstActivity only when
 * the agreement checkbox is ticked. If it is not, an error toast is shown and the user stays here.
 * The caller's "bundle" extra is handed on unchanged to that next screen. A separate text view
 * opens the full notes in WebViewActivity. This screen stays open under the next one, so going
 * back returns here.
 */
package com.altero.shop.activity.shop.require;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.common.WebViewActivity;

public class ShopRequireDemoActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_require_demo);
        initView();
        initListener();
    }

    private void initListener() {
        BackButtonListener();
        findViewById(R.id.complete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read at click time, so its current state decides whether the
                // user may continue.
                CheckBox dealcb = (CheckBox)findViewById(R.id.deal_cb);
                if(dealcb.isChecked() ){
                    Intent intent = new Intent(ShopRequireDemoActivity.this,ShopRequireFirstActivity.class);
                    // Forwards the incoming bundle as is; getBundleExtra yields null when the
                    // caller set none.
                    intent.putExtra("bundle",ShopRequireDemoActivity.this.getIntent().getBundleExtra("bundle"));
                    startActivity(intent);
                }else{
                    showErrorToast("请同意开店说明");
                }

            }
        });
    }

    private void initView() {
        findViewById(R.id.web_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopRequireDemoActivity.this, WebViewActivity.class);
                // The page address is passed under the "url" extra for WebViewActivity to load.
                intent.putExtra("url","https://mp.weixin.qq.com/s/JLS1wb2JLD5ip2j3piwOLA");
                startActivity(intent);
            }
        });
    }
}
