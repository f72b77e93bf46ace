/*
 * Creates a group from a typed name and members picked in GroupMemberSelectActivity. The create
 * button in the title bar posts the name and the member ids to the server; on success the new
 * group is stored locally, its group chat opens and the activity finishes with RESULT_OK.
 * selectedList is shared state: onActivityResult replaces it and createGroup reads it.
 */
package com.altero.shop.activity.chat.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.bean.SearchedMemberBean;
import com.altero.shop.bean.StringResponse;
import com.altero.shop.rongcloud.SealUserInfoManager;
import com.altero.shop.rongcloud.db.Groups;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * 新建群组：群名称和从好友中选择的成员，创建后进入群聊
 */
public class GroupCreateActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to recognise the answer from the member picker.
     */
    private static final int REQUEST_CODE_SELECT_MEMBER = 0x101;
    private EditText name_et;
    private TextView members_tv;
    /**
     * Starts empty, so creating before picking anyone sends an empty member list.
     */
    private List<SearchedMemberBean> selectedList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_create);
        initProgressDialog();
        setTitleName("新建群组");
        BackButtonListener();
        name_et = (EditText) findViewById(R.id.name_et);
        members_tv = (TextView) findViewById(R.id.members_tv);
        members_tv.setOnClickListener(v -> startActivityForResult(new Intent(this, GroupMemberSelectActivity.class), REQUEST_CODE_SELECT_MEMBER));
        TextView create = (TextView) findViewById(R.id.title_right);
        create.setText("创建");
        create.setOnClickListener(v -> createGroup());
    }

    private void createGroup() {
        // Trimming makes a name of only spaces count as empty.
        final String name = name_et.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showErrorToast("请输入群名称");
            return;
        }
        List<String> ids = new ArrayList<>();
        for (SearchedMemberBean member : selectedList) {
            ids.add(member.getMemberId());
        }
        progress.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        // ValueUtil packs the id list into one string for the form field.
        params.put("members", ValueUtil.ArrayListToString(ids));
        OkHttpHelper.getInstance().post("http://203.0.113.10/api/chat/creategroup", params, new CompleteCallback<StringResponse>(StringResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, StringResponse body) {
                // The dialog is dismissed before the result is checked, so it closes on both
                // success and failure.
                progress.dismiss();
                if (body.isSuccess()) {
                    // The data returned by the server serves as the group id, both for the local
                    // record and as the chat target.
                    SealUserInfoManager.getInstance().insertGroupsToDB(new Groups(body.getData(), name, "", "0"));
                    RongIM.getInstance().startGroupChat(GroupCreateActivity.this, body.getData(), name);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showErrorToast(body.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker answers RESULT_CANCELED when nothing was checked, so an empty pick leaves the
        // earlier selection and its text unchanged.
        if (requestCode == REQUEST_CODE_SELECT_MEMBER && resultCode == RESULT_OK) {
            selectedList = (List<SearchedMemberBean>) data.getSerializableExtra("selectedList");
            List<String> names = new ArrayList<>();
            for (SearchedMemberBean member : selectedList) {
                names.add(member.getMemberName());
            }
            // Member names are joined with "、"; for example, two picked buddies show as
            // "name1、name2".
            members_tv.setText(TextUtils.join("、", names));
        }
    }
}
