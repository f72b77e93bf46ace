/*
 * Shows a full-screen confirmation dialog in the LoadingDialog style. Its single cancel_tv button
 * closes the dialog and then notifies the caller through SureButtonClick. MineTakeMoneyActivity
 * uses it to finish itself after a withdrawal request succeeds.
 */
package com.altero.shop.activity.mine.money;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altero.shop.R;

public class ApplySuccessDialog extends Dialog {

	/**
	 * Runs after the dialog has already been dismissed.
	 */
	public interface SureButtonClick {
		public void onSureButtonClick();
	}

	public ApplySuccessDialog(Context context, SureButtonClick sureButtonClick) {
		super(context, R.style.LoadingDialog);
		initView(context, sureButtonClick);
	}

	private void initView(Context context, final SureButtonClick sureButtonClick) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_apply_success, null);
		TextView cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
		cancel_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, and a null callback only
				// closes it.
				ApplySuccessDialog.this.dismiss();
				if (sureButtonClick != null)
					sureButtonClick.onSureButtonClick();
			}
		});
		setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}
}
