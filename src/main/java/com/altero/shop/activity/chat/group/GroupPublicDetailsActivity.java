/*
 * Shows the public group detail layout and prepares only the progress dialog and the back button;
 * no group data is loaded.
 */
package com.altero.shop.activity.chat.group;

import android.os.Bundle;
import android.widget.Button;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;

/**
 * 公开群详细
 */
public class GroupPublicDetailsActivity extends BaseActivity{

    private Button reg_btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_public_detail);
        initView();
        initListener();
    }

    private void initView() {
        initProgressDialog();
    }

    private void initListener() {
        BackButtonListener();
    }
}
