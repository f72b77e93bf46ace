/*
 * Shows the message tab: entries to notices, comments, praises and @-mentions, unread badges on
 * the first three, and below them the recent RongIM conversations. onActivityCreated wires the
 * entry clicks, builds a two-line conversation adapter and registers a receiver for
 * "received_cmdmessage" broadcasts, which only redraws the badges. onResume reloads both the
 * conversation list and the badges each time the tab comes back. The counts come from the app's
 * RongCloudManager, and the static showCount helper is also used by ContactFragment.
 */
package com.altero.shop.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseFragment;
import com.altero.shop.manager.RongCloudManager;
import com.altero.shop.rongcloud.server.broadcast.BroadcastManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * 最新消息：系统通知、评论、赞、@我 的入口及未读数，下面是最近的会话，点开进入聊天
 */
public class ConversationTabFragment extends BaseFragment implements View.OnClickListener {

    private ArrayAdapter<Conversation> adapter;
    private RongCloudManager rongCloudManager;
    /**
     * Redraws the badges only; the conversation list is reloaded in onResume, not when a broadcast
     * arrives.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showCounts();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation_tab, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rongCloudManager = getITopicApplication().getRongCloudManager();
        // All four entries share this fragment's onClick, which tells them apart by view id.
        for (int id : new int[]{R.id.notice_ll, R.id.comment_ll, R.id.praise_ll, R.id.at_tv}) {
            getView().findViewById(id).setOnClickListener(this);
        }
        // ArrayAdapter first fills text1 from the item's toString, so getView overwrites it with
        // the title and fills text2 with the latest message.
        adapter = new ArrayAdapter<Conversation>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getConversationTitle());
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getLatestMessageText());
                return view;
            }
        };
        ListView listView = (ListView) getView().findViewById(R.id.conversation_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = adapter.getItem(position);
                // Group conversations open a group chat; every other conversation type opens a
                // private chat with the target id.
                if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                    RongIM.getInstance().startGroupChat(getActivity(), conversation.getTargetId(), conversation.getConversationTitle());
                } else {
                    RongIM.getInstance().startPrivateChat(getActivity(), conversation.getTargetId(), conversation.getConversationTitle());
                }
            }
        });
        BroadcastManager.getInstance(getActivity()).addAction("received_cmdmessage", receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up conversations that changed while another screen was in
        // front.
        adapter.clear();
        adapter.addAll(RongIM.getInstance().getConversationList());
        showCounts();
    }

    @Override
    public void onDestroyView() {
        // Drops the receiver together with the view, because showCounts reads views through
        // getView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Notices have their own screen, so this returns before the remind-type mapping below.
        if (v.getId() == R.id.notice_ll) {
            startActivity(new Intent(getActivity(), NoticeActivity.class));
            return;
        }
        // comment_ll maps to "1" and praise_ll to "2"; at_tv, and any other id that reaches this
        // line, maps to "3".
        String remindType = v.getId() == R.id.comment_ll ? "1" : v.getId() == R.id.praise_ll ? "2" : "3";
        startActivity(new Intent(getActivity(), RemindActivity.class).putExtra("remindType", remindType));
    }

    /**
     * Updates the notice, comment and praise badges; the @ entry has no badge.
     */
    private void showCounts() {
        showCount((TextView) getView().findViewById(R.id.notice_count_tv), rongCloudManager.getNoticeCount());
        showCount((TextView) getView().findViewById(R.id.comment_count_tv), rongCloudManager.getCommentCount());
        showCount((TextView) getView().findViewById(R.id.praise_count_tv), rongCloudManager.getPraiseCount());
    }

    /**
     * 未读数角标：0 时隐藏
     */
    public static void showCount(TextView view, int count) {
        // The text is set even for 0, so the view holds the right value whenever it becomes
        // visible again.
        view.setText(String.valueOf(count));
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
