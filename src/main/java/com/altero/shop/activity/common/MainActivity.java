/*
 * Hosts the signed-in user's five tab pages in one container, creating each page only when its tab
 * is first chosen and then keeping it hidden rather than removed, so it keeps its state. onCreate
 * sends a user who is not signed in away before any view exists, starts the push service, wires
 * each tab child to selectTab and opens tab 0 or, for swip="1", the messages tab. selectTab alone
 * changes the fragments, the tab colors and current.
 */
package com.altero.shop.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.chat.MessageRootFragment;
import com.altero.shop.activity.shop.ShopRootFragment;
import com.altero.shop.activity.home.CouponManagerFragment;
import com.altero.shop.activity.home.WorkFragment;
import com.altero.shop.activity.mine.MineFragment;
import com.altero.shop.tools.DemoPushService;
import com.igexin.sdk.PushManager;

/**
 * The main screen: five tabs (work, coupons, shops, messages, mine). A notification opens it with
 * swip="1", which shows the messages tab.
 */
public class MainActivity extends BaseActivity {

    /**
     * Matches case 3 of createFragment, so a change here must move that case too.
     */
    public static final int TAB_MESSAGE = 3;

    /**
     * One slot per tab index 0 to 4; a slot stays null until that tab is first selected.
     */
    private final Fragment[] fragments = new Fragment[5];
    private ViewGroup tabs;
    /**
     * -1 before the first selectTab, so that first call never returns early.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so tabs stays null and no tab is selected in this
        // instance.
        if (!checkLogined()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        PushManager.getInstance().initialize(getApplicationContext(), DemoPushService.class);
        tabs = (ViewGroup) findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Copied into a final local because the anonymous listener cannot capture the changing
            // loop variable i.
            final int index = i;
            tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        selectTab("1".equals(getIntent().getStringExtra("swip")) ? TAB_MESSAGE : 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any other new intent leaves the current tab as it is.
        if ("1".equals(intent.getStringExtra("swip"))) {
            selectTab(TAB_MESSAGE);
        }
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case 0:
                return new WorkFragment();
            case 1:
                return new CouponManagerFragment();
            case 2:
                return new ShopRootFragment();
            case 3:
                return new MessageRootFragment();
            // Index 4 lands here, as does any value outside 0 to 3.
            default:
                return new MineFragment();
        }
    }

    public void selectTab(int index) {
        // Reselecting the shown tab does nothing, so no empty transaction is committed.
        if (index == current) {
            return;
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            // The new page is added and committed at once, before the show/hide transaction below
            // refers to it.
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragments[index]).commitNow();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                if (i == index) {
                    transaction.show(fragments[i]);
                } else {
                    transaction.hide(fragments[i]);
                }
            }
            ((TextView) tabs.getChildAt(i)).setTextColor(getResources().getColor(i == index ? R.color.main_color : R.color.text_gray_color));
        }
        transaction.commitNow();
        current = index;
    }
}
