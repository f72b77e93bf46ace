/*
 * Shows the fixed warning layout with one confirm control, which closes the dialog and then calls
 * SureButtonClick when one was supplied. initView exposes three text views as public fields so the
 * caller fills in the warning text itself.
 */
package com.altero.shop.layout;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.altero.shop.R;

/**
 * 警告对话框
 */
public class WarningDialog extends Dialog {

    public TextView intro_tv;
    public TextView name_tv;
    public TextView sure_tv;

    /**
     * Declared separately from PaySuccessDialog.SureButtonClick, so a listener written for one
     * dialog type does not fit the other.
     */
    public interface SureButtonClick {
        void onSureButtonClick();
    }

    public WarningDialog(Context context, SureButtonClick onSureButtonClick) {
        super(context, R.style.LoadingDialog);
        initView(context, onSureButtonClick);
    }

    private void initView(Context context, final SureButtonClick onSureButtonClick) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_warning, null);
        // Each findViewById result is cast without a check, so dialog_warning must contain
        // TextViews with these three ids.
        intro_tv = (TextView) view.findViewById(R.id.intro_tv);
        sure_tv = (TextView) view.findViewById(R.id.sure_tv);
        name_tv = (TextView) view.findViewById(R.id.name_tv);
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
