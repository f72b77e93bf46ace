/*
 * Dialog in the LoadingDialog style with public name, intro and confirm TextViews from
 * dialog_error. Callers fill the texts through the public fields. Pressing the confirm view closes
 * the dialog and then calls the optional SureButtonClick callback.
 */
package com.altero.shop.layout;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altero.shop.R;

/**
 * 错误提示框
 */

public class ErrorDialog extends Dialog {

    public TextView name_tv ;
    public TextView intro_tv ;
    public TextView sure_tv ;


    public ErrorDialog(Context context, final SureButtonClick onSureButtonClick) {
        super(context, R.style.LoadingDialog);
        initView(context, onSureButtonClick);
    }

    private void initView(Context context, final SureButtonClick onSureButtonClick){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_error, null);
        intro_tv = (TextView) view.findViewById(R.id.intro_tv);
        name_tv = (TextView) view.findViewById(R.id.name_tv);
        sure_tv = (TextView) view.findViewById(R.id.sure_tv);

        // The dialog is dismissed before the callback runs, so the callback can open another
        // dialog or finish the screen without this one still showing; a null callback just closes
        // it.
        sure_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(onSureButtonClick != null)
                    onSureButtonClick.onSureButtonClick();
            }
        });
        // Content is sized MATCH_PARENT in both directions; how it actually fills the window
        // depends on the LoadingDialog style.
        setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }


    public interface SureButtonClick {
        void onSureButtonClick () ;
    }

}
