/*
 * A trampoline screen that starts the activity whose class name comes in newActivity, within this
 * app's package, then finishes so only that screen stays.
 */
package com.altero.shop.activity.home;

import android.content.Intent;
import android.os.Bundle;

import com.altero.shop.activity.common.BaseActivity;

/**
 * 搜索入口：打开 extra "newActivity" 给出类名的搜索页
 */
public class SearchTagActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent().setClassName(this, getIntent().getStringExtra("newActivity")));
        finish();
    }
}
