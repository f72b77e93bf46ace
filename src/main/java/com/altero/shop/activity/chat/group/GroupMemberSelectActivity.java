/*
 * Lists local buddies as a multi-choice list, leaving out every id passed in the "disableIdlist"
 * extra, and returns the checked buddies as SearchedMemberBean objects in the "selectedList"
 * extra. friends and the adapter's names are filled in the same loop, so row i of the list always
 * matches friends.get(i), which the confirm handler relies on.
 */
package com.altero.shop.activity.chat.group;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.bean.BuddyBean;
import com.altero.shop.bean.SearchedMemberBean;
import com.altero.shop.tools.DBReq;
import com.altero.shop.tools.ValueUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 从好友中选择成员，disableIdlist 中的人不列出；确定时返回 selectedList
 */
public class GroupMemberSelectActivity extends BaseActivity {

    /**
     * Kept in step with the names shown, one entry per row.
     */
    private final List<SearchedMemberBean> friends = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_select);
        setTitleName("选择成员");
        BackButtonListener();
        // The extra is a single string that ValueUtil splits into ids.
        List<String> disableIds = ValueUtil.StringToArrayList(getIntent().getStringExtra("disableIdlist"));
        List<String> names = new ArrayList<>();
        for (BuddyBean buddy : DBReq.getInstence(getITopicApplication()).getBuddyBeanList()) {
            if (!disableIds.contains(buddy.getUserid())) {
                SearchedMemberBean member = new SearchedMemberBean();
                member.setMemberId(buddy.getUserid());
                member.setMemberName(buddy.getName());
                member.setMemberAvatar(buddy.getAvatar());
                friends.add(member);
                names.add(buddy.getName());
            }
        }
        final ListView listView = (ListView) findViewById(R.id.member_lv);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The multiple-choice layout draws a checkbox per row, and the ListView itself keeps the
        // checked state.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // The empty view shows when there are no buddies or when every buddy is excluded.
        listView.setEmptyView(findViewById(R.id.empty_tv));
        TextView sure = (TextView) findViewById(R.id.title_right);
        sure.setText("确定");
        sure.setOnClickListener(v -> {
            ArrayList<SearchedMemberBean> selectedList = new ArrayList<>();
            // Walks by index, relying on friends matching the row order.
            for (int i = 0; i < friends.size(); i++) {
                if (listView.isItemChecked(i)) {
                    selectedList.add(friends.get(i));
                }
            }
            // Nothing checked yields RESULT_CANCELED, still carrying an empty list; the creating
            // screen ignores canceled results.
            setResult(selectedList.isEmpty() ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra("selectedList", selectedList));
            finish();
        });
    }
}
