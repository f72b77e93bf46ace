/*
 * Intent extras configure the field. Save trims the text and rejects an empty value unless
 * CAN_EMPTY is true. It then shows progress and hands EVENT_NAME and the value to
 * startEditInfoRun, whose listener callbacks either close the screen or report the error.
 */
package com.altero.shop.activity.mine.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.manager.MyUserBeanManager;

/**
 * Edits one text field of the shop (extras TITLE_KEY, CONTENT, EVENT_NAME, MAX_LENGTH_KEY,
 * CAN_EMPTY, InputType) and saves it through MyUserBeanManager.startEditInfoRun. The address can
 * start from a province, city and area picked in AreaActivity.
 */
public class EditTextActivity extends BaseActivity implements MyUserBeanManager.EditInfoListener {

    private EditText content_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        initProgressDialog();
        BackButtonListener();
        final Intent intent = getIntent();
        setTitleName(intent.getStringExtra("TITLE_KEY"));
        content_et = (EditText) findViewById(R.id.content_et);
        // Without MAX_LENGTH_KEY the field holds at most 20 characters; the CONTENT text set below
        // is cut by this filter too.
        content_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(intent.getIntExtra("MAX_LENGTH_KEY", 20))});
        // Applied only when present, since the default 0 would otherwise replace the layout's
        // input type.
        if (intent.hasExtra("InputType")) {
            content_et.setInputType(intent.getIntExtra("InputType", 0));
        }
        content_et.setText(intent.getStringExtra("CONTENT"));
        // Puts the cursor after the existing text.
        content_et.setSelection(content_et.length());

        View area_btn = findViewById(R.id.area_btn);
        // The area picker is offered only when EVENT_NAME is "address".
        area_btn.setVisibility("address".equals(intent.getStringExtra("EVENT_NAME")) ? View.VISIBLE : View.GONE);
        area_btn.setOnClickListener(v -> {
            // Registered before AreaActivity starts so the pick reaches it; it replaces the field
            // with the joined names, e.g. 广东省, 广州市 and 天河区 give 广东省广州市天河区, and ignores the ids.
            getITopicApplication().getOtherManage().setOnAreaSelected((provinceName, cityName, areaName, provinceId, cityId, areaId) -> {
                content_et.setText(provinceName + cityName + areaName);
                content_et.setSelection(content_et.length());
            });
            startActivity(new Intent(this, AreaActivity.class).putExtra("title", "选择地区"));
        });

        TextView save = (TextView) findViewById(R.id.title_right);
        save.setText("保存");
        save.setOnClickListener(v -> {
            String value = content_et.getText().toString().trim();
            // Empty means empty after trim; CAN_EMPTY defaults to false.
            if (value.isEmpty() && !intent.getBooleanExtra("CAN_EMPTY", false)) {
                showErrorToast(intent.getStringExtra("TITLE_KEY") + "不能为空");
                return;
            }
            hideKeyboard();
            progress.show();
            getITopicApplication().getMyUserBeanManager().startEditInfoRun(intent.getStringExtra("EVENT_NAME"), value, this);
        });
    }

    @Override
    public void onEditFail(String errMsg) {
        progress.dismiss();
        showErrorToast(errMsg);
    }

    /**
     * Closes without a result; eventName and value are not used here.
     */
    @Override
    public void onEditSuccess(String eventName, String value) {
        progress.dismiss();
        finish();
    }
}
