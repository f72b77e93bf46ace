package com.altero.shop.layout;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.altero.shop.R;

/**
 * 确认对话框：取消只关闭，确定关闭后通知SureButtonClick
 */
public class SureOrCancelDialog extends Dialog {

    public interface SureButtonClick {
        void onSureButtonClick();
    }

    public SureOrCancelDialog(Context context, String message, String sureText, SureButtonClick onSureButtonClick) {
        super(context, R.style.LoadingDialog);
        initView(context, message, sureText, onSureButtonClick);
    }

    private void initView(Context context, String message, String sureText, final SureButtonClick onSureButtonClick) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_sure_or_cancel, null);
        TextView message_tv = (TextView) view.findViewById(R.id.message_tv);
        message_tv.setText(message);
        TextView sure_tv = (TextView) view.findViewById(R.id.sure_tv);
        sure_tv.setText(sureText);
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (onSureButtonClick != null)
                    onSureButtonClick.onSureButtonClick();
            }
        });
        setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
