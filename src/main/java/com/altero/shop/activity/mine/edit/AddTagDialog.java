/*
 * A dialog with a title, a text field and cancel and confirm buttons, built from dialog_add_tag in
 * the constructor; confirm passes the trimmed text to the caller's SureButtonClick.
 */
package com.altero.shop.activity.mine.edit;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altero.shop.R;

/**
 * 输入一行文字的对话框：内容为空时提示并留在原处，否则关闭并通知SureButtonClick
 */
public class AddTagDialog extends Dialog {

    /**
     * Public so callers can fill in or read the text directly.
     */
    public EditText tag_et;
    private TextView title_tv;

    public interface SureButtonClick {
        void onSureButtonClick(String tag);
    }

    public AddTagDialog(Context context, final SureButtonClick onSureButtonClick) {
        super(context, R.style.LoadingDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_tag, null);
        tag_et = (EditText) view.findViewById(R.id.tag_et);
        title_tv = (TextView) view.findViewById(R.id.title_tv);
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = tag_et.getText().toString().trim();
                // Checked after trim, so input of only spaces counts as empty and the dialog stays
                // open.
                if (tag.equals("")) {
                    Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog closes before the callback runs; with a null callback it just closes.
                dismiss();
                if (onSureButtonClick != null)
                    onSureButtonClick.onSureButtonClick(tag);
            }
        });
        setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes a String, so for String arguments it is chosen over Dialog's setTitle(CharSequence)
     * and sets title_tv instead of the window title.
     */
    public void setTitle(String title) {
        title_tv.setText(title);
    }
}
