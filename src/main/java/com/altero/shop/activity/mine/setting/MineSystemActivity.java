/*
 * Settings screen where one row opens ArticleActivity. The sign-out button clears the IM user
 * cache, closes its database, clears the stored user, and restarts the task at
 * ShopRequireMobileActivity.
 */
package com.altero.shop.activity.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.mine.ArticleActivity;
import com.altero.shop.activity.shop.require.ShopRequireMobileActivity;
import com.altero.shop.rongcloud.SealUserInfoManager;

/**
 * Settings: the articles, and signing out, which forgets the user and its cached IM info and
 * leaves the app on the phone sign-in.
 */
public class MineSystemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_system);
        setTitleName("设置");
        BackButtonListener();
        findViewById(R.id.article_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MineSystemActivity.this, ArticleActivity.class));
            }
        });
        findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SealUserInfoManager.getInstance().deleteAllUserInfo();
                SealUserInfoManager.getInstance().closeDB();
                getITopicApplication().getMyUserBeanManager().clearUserInfoAndNotity();
                // NEW_TASK with CLEAR_TASK empties the current task, so every screen in it is
                // removed and Back from the sign-in leaves the app.
                startActivity(new Intent(MineSystemActivity.this, ShopRequireMobileActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                // Ends this screen at once as well.
                finish();
            }
        });
    }
}
