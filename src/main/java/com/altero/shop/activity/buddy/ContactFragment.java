/*
 * Shows the buddies stored in the local database as a list sorted by PinyinComparator, with a
 * first-letter header over each group, plus entries to the friend-request screen and the my-groups
 * screen. onActivityCreated builds the adapter and click handlers, registers the fragment as a
 * FollowManager buddy listener, fills the list and the request badge once from local data, then
 * asks FollowManager to fetch the buddy list from the network. Later changes arrive through
 * onBuddyChanged and onBuddyRemindCountChanged, and the listener is removed in onDestroyView so
 * these callbacks stop once the view is gone.
 */
package com.altero.shop.activity.buddy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.chat.ConversationTabFragment;
import com.altero.shop.activity.chat.group.GroupMineActivity;
import com.altero.shop.activity.common.BaseFragment;
import com.altero.shop.bean.BuddyBean;
import com.altero.shop.manager.FollowManager;
import com.altero.shop.manager.ITopicApplication;
import com.altero.shop.tools.DBReq;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.GlideLoaderUtil;

import java.util.Collections;
import java.util.List;

import io.rong.imkit.RongIM;

/**
 * 好友：本地好友库按首字母排序，入口到好友申请和我的群组，点好友开始聊天
 */
public class ContactFragment extends BaseFragment implements FollowManager.BuddyListener {

    /**
     * Set in onActivityCreated; the listener callbacks and onDestroyView all go through it, so
     * they depend on that call having run.
     */
    private ITopicApplication app;
    /**
     * Holds the sorted buddy list; onBuddyChanged replaces its whole content each time.
     */
    private ArrayAdapter<BuddyBean> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = getITopicApplication();
        adapter = new ArrayAdapter<BuddyBean>(getActivity(), R.layout.listitem_buddy, R.id.item_name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                BuddyBean buddy = getItem(position);
                TextView letter = (TextView) view.findViewById(R.id.letter_tv);
                letter.setText(buddy.getFirstletter());
                // The header shows only on the first row of each letter group, which works because
                // onBuddyChanged sorts first. For example, rows with letters A, A, B show a header
                // at 0, hide it at 1 and show B at 2.
                letter.setVisibility(position > 0 && buddy.getFirstletter().equals(getItem(position - 1).getFirstletter()) ? View.GONE : View.VISIBLE);
                ((TextView) view.findViewById(R.id.item_name)).setText(buddy.getName());
                // The stored avatar is a file name that ValueUtil turns into a full image URL;
                // user_photo is the placeholder until it loads.
                GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(buddy.getAvatar(), true), R.drawable.user_photo, (ImageView) view.findViewById(R.id.avatar));
                return view;
            }
        };
        ListView listView = (ListView) getView().findViewById(R.id.buddy_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No list headers are added, so the click position maps straight to the adapter
                // item.
                BuddyBean buddy = adapter.getItem(position);
                RongIM.getInstance().startPrivateChat(getActivity(), buddy.getUserid(), buddy.getName());
            }
        });
        getView().findViewById(R.id.friendapply_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FriendapplyActivity.class));
            }
        });
        getView().findViewById(R.id.group_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GroupMineActivity.class));
            }
        });
        // Registering before the first fill and the network request means a change that lands
        // while the request runs still reaches this fragment.
        app.getFollowManager().addBuddyListener(this);
        onBuddyChanged();
        onBuddyRemindCountChanged();
        app.getFollowManager().requireBuddyListFromNet(false);
    }

    @Override
    public void onDestroyView() {
        app.getFollowManager().removeBuddyListener(this);
        super.onDestroyView();
    }

    @Override
    public void onBuddyChanged() {
        List<BuddyBean> list = DBReq.getInstence(app).getBuddyBeanList();
        // Sorting must come before the adapter is filled, since the header logic in getView
        // compares each row only with the row above.
        Collections.sort(list, new PinyinComparator());
        // clear followed by addAll replaces the content, and ArrayAdapter notifies the ListView on
        // both calls.
        adapter.clear();
        adapter.addAll(list);
    }

    @Override
    public void onBuddyRemindCountChanged() {
        // Reuses the shared badge helper, so the badge is hidden when the apply count is 0.
        ConversationTabFragment.showCount((TextView) getView().findViewById(R.id.apply_count_tv), app.getRongCloudManager().getApplyCount());
    }
}
