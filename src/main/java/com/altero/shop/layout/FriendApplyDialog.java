/*
 * Edit-text dialog in the LoadingDialog style, built from dialog_edittext with a default title and
 * a hint of at most 30 characters. Cancel only closes it. Confirm hides the soft keyboard, closes
 * the dialog and then passes the trimmed text to the SureButtonClick callback, but only when that
 * text isn't blank. setTitle and setEditText let callers change the title and prefill the field
 * after construction.
 */
package com.altero.shop.layout;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;

/**
 * 添加好友 说点什么编辑框
 */

public class FriendApplyDialog extends Dialog {

    /**
     * Public so callers can read or change the field directly; the confirm handler reads its text
     * at click time.
     */
    public EditText tag_et ;
    public TextView title_tv ;


    public FriendApplyDialog(BaseActivity context, final SureButtonClick onSureButtonClick) {
        super(context, R.style.LoadingDialog);
        initView(context, onSureButtonClick);
    }




    private void initView(final BaseActivity context, final SureButtonClick onSureButtonClick){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null);

        tag_et = (EditText) view.findViewById(R.id.tag_et);
        // The hint only suggests the length; nothing here enforces the 30-character limit.
        tag_et.setHint("不超过30字");

        title_tv = (TextView) view.findViewById(R.id.title_tv);
        title_tv.setText("有什么要说的话");
        TextView cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView sure_tv = (TextView) view.findViewById(R.id.sure_tv);
        sure_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs the BaseActivity's input-method service and the edit field's window token
                // to hide the keyboard before the dialog goes away.
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tag_et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
                dismiss();
                // Whitespace-only or empty input closes the dialog without calling back; for
                // example, "  hi " is delivered as "hi", while "   " is dropped.
                if(onSureButtonClick != null && !tag_et.getText().toString().trim().equals(""))
                    onSureButtonClick.onSureButtonClick(FriendApplyDialog.this ,tag_et.getText().toString().trim());
            }
        });
        setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置标题
     * @param title
     */
    public void setTitle(String title){
        // Looks the title view up again in the dialog's content, which the constructor set, so it
        // also works if title_tv was reassigned; being an overload taking String, it is chosen
        // over Dialog.setTitle(CharSequence) only for String arguments.
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(title);
    }

    /**
     * 设置文本框内容
     * @param content
     */
    public void setEditText(String content){
        // Replaces any typed text; the confirm handler trims it later when delivering.
        tag_et.setText(content);
    }

    public interface SureButtonClick {
        void onSureButtonClick (FriendApplyDialog dialog, String tag) ;
    }
}
