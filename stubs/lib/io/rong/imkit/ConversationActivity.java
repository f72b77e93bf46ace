// Stand-in for RongCloud IMKit's conversation screen, built in code: a title bar (with a "详情" button
// in group conversations that starts the action "io.rong.intent.action.GROUP_DETAIL" with the extra
// "TargetId"), the other side's name and avatar from RongIM's info cache or the app's provider, the
// messages typed this session, and a text box with a send button. It sends nothing anywhere.
package io.rong.imkit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class ConversationActivity extends Activity {
    public static final String ACTION_GROUP_DETAIL = "io.rong.intent.action.GROUP_DETAIL";
    static final String EXTRA_TYPE = "conversationType";
    static final String EXTRA_TARGET_ID = "targetId";
    static final String EXTRA_TITLE = "title";

    private Conversation.ConversationType type;
    private String targetId;
    private String title;
    private TextView titleView;
    private TextView nameView;
    private ImageView avatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = Conversation.ConversationType.valueOf(getIntent().getStringExtra(EXTRA_TYPE));
        targetId = getIntent().getStringExtra(EXTRA_TARGET_ID);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        int unit = (int) getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(this);
        titleView = new TextView(this);
        titleView.setTextSize(18);
        titleView.setPadding(12 * unit, 12 * unit, 12 * unit, 12 * unit);
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (type == Conversation.ConversationType.GROUP) {
            Button detailButton = new Button(this);
            detailButton.setText("详情");
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ACTION_GROUP_DETAIL).putExtra("TargetId", targetId);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            });
            titleBar.addView(detailButton);
        }
        root.addView(titleBar);

        LinearLayout targetRow = new LinearLayout(this);
        targetRow.setPadding(12 * unit, 0, 12 * unit, 0);
        avatarView = new ImageView(this);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        targetRow.addView(avatarView, new LinearLayout.LayoutParams(40 * unit, 40 * unit));
        nameView = new TextView(this);
        nameView.setPadding(8 * unit, 0, 0, 0);
        targetRow.addView(nameView);
        root.addView(targetRow);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // Only the texts sent from this screen and kept by RongIM are listed, each prefixed "我："
        // as the user's own, whereas RongCloud's conversation screen also shows the messages
        // received from the other side.
        for (String text : RongIM.getInstance().getMessages(type, targetId)) {
            adapter.add("我：" + text);
        }
        ListView messageList = new ListView(this);
        messageList.setAdapter(adapter);
        root.addView(messageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(this);
        final EditText input = new EditText(this);
        inputBar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(this);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    RongIM.getInstance().sendText(type, targetId, title, text);
                    adapter.add("我：" + text);
                    input.setText("");
                }
            }
        });
        inputBar.addView(sendButton);
        root.addView(inputBar);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RongIM.getInstance().shownConversation = this;
        showTarget();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (RongIM.getInstance().shownConversation == this) {
            RongIM.getInstance().shownConversation = null;
        }
    }

    void showTarget() {
        String name = null;
        Uri portraitUri = null;
        if (type == Conversation.ConversationType.GROUP) {
            Group group = RongIM.getInstance().findGroupInfo(targetId);
            if (group != null) {
                name = group.getName();
                portraitUri = group.getPortraitUri();
            }
        } else {
            UserInfo userInfo = RongIM.getInstance().findUserInfo(targetId);
            if (userInfo != null) {
                name = userInfo.getName();
                portraitUri = userInfo.getPortraitUri();
            }
        }
        titleView.setText(TextUtils.isEmpty(title) ? name : title);
        nameView.setText(TextUtils.isEmpty(name) ? targetId : name);
        if (portraitUri != null && !TextUtils.isEmpty(portraitUri.toString()) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(portraitUri.toString(), avatarView);
        }
    }
}
