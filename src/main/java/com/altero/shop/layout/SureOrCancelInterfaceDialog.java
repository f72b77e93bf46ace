/*
 * Shows a confirmation dialog whose message and two button labels come from the caller, and routes
 * the choice to one ButtonClick implementation. The constructor forwards everything to initView.
 * initView inflates R.layout.dialog_sure, sets the three texts, wires both buttons and installs
 * the view. Each button closes the dialog before its callback runs.
 */
package com.altero.shop.layout;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.altero.shop.R;

public class SureOrCancelInterfaceDialog extends Dialog {
    /**
     * Both methods must be implemented even when only the confirm choice matters, since one object
     * serves both buttons.
     */
    public interface ButtonClick {
        void onSureButtonClick();
        void onCancelButtonClick();

    }

    /**
     * buttonClick receives both the sure and the cancel callbacks. If it is null, both buttons
     * only close the dialog.
     */
    public SureOrCancelInterfaceDialog(Context context, String message, String sureText, String cancelText,
            ButtonClick buttonClick) {
        super(context, R.style.LoadingDialog);
        initView(context, message, sureText, cancelText, buttonClick);
    }

    private void initView(Context context, String message, String sureText, String cancelText,
            final ButtonClick buttonClick) {


        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_sure, null);
        TextView message_tv = (TextView) view.findViewById(R.id.message_tv);
        message_tv.setText(message);
        TextView sure_tv = (TextView) view.findViewById(R.id.sure_tv);
        sure_tv.setText(sureText);
        TextView cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
        cancel_tv.setText(cancelText);
        // Only a tap on the cancel view calls onCancelButtonClick; closing the dialog another way,
        // such as with Back, reaches neither callback.
        cancel_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (buttonClick != null)
                    buttonClick.onCancelButtonClick();
            }
        });

        sure_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (buttonClick != null)
                    buttonClick.onSureButtonClick();
            }
        });

        setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
