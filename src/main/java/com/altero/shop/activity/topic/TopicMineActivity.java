/*
 * Hosts one TopicFragment under a title. The title comes from the "title" intent extra, and the
 * fragment's arguments come from the "params" bundle extra, which the fragment reads as its feed
 * filters.
 */
package com.altero.shop.activity.topic;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;

public class TopicMineActivity extends BaseActivity {
    private TopicFragment topicMineFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_framelayout_title);
        initView();
        initListener();
    }

    protected void initListener() {
        BackButtonListener();
    }

    protected void initView() {
        setTitleName(getIntent().getStringExtra("title"));
        topicMineFragment = new TopicFragment();
        // Without a "params" bundle the arguments are null and the fragment loads with no filters.
        topicMineFragment.setArguments(getIntent().getBundleExtra("params"));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container, topicMineFragment);
        transaction.commit();
    }
}
