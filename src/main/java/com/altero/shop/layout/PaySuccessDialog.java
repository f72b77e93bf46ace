/*
 * Displays a fixed confirmation layout whose single confirm control closes the dialog and then
 * notifies SureButtonClick, if one was given. initView stores three text views in public fields so
 * the caller can set their text after construction.
 */
package com.altero.shop.layout;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.altero.shop.R;

public class PaySuccessDialog extends Dialog {

	public TextView intro_tv;
	public TextView name_tv;
	public TextView sure_tv;

	public interface SureButtonClick {
		void onSureButtonClick();
	}

	public PaySuccessDialog(Context context, SureButtonClick onSureButtonClick) {
		super(context, R.style.LoadingDialog);
		initView(context, onSureButtonClick);
	}

	private void initView(Context context, final SureButtonClick onSureButtonClick) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_fishbuy_success, null);
		intro_tv = (TextView) view.findViewById(R.id.intro_tv);
		name_tv = (TextView) view.findViewById(R.id.name_tv);
		sure_tv = (TextView) view.findViewById(R.id.sure_tv);
		sure_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissed before the callback runs, so the dialog closes even when no callback
				// was passed.
				dismiss();
				if (onSureButtonClick != null)
					onSureButtonClick.onSureButtonClick();
			}
		});
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
