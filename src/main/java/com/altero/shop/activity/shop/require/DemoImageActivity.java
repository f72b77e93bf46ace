/*
 * Shows one full-screen image whose drawable resource id the caller passes in the "demoimage"
 * extra, and wires the back button.
 */
package com.altero.shop.activity.shop.require;

import android.os.Bundle;
import android.widget.ImageView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;

public class DemoImageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_demo);
        initView();
        initListener();
    }


    private void initView() {
        ImageView imageView = (ImageView)findViewById(R.id.demoImageView);
        // When the caller passes no id, the placeholder drawable is shown.
        int resourceId = getIntent().getIntExtra("demoimage",R.drawable.picture_placeholder);
        imageView.setImageResource(resourceId);
    }

    private void initListener() {
        BackButtonListener();
    }
}
