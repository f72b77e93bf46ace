/*
 * Shows a red packet dialog with a random amount from 1 to 10 animated into the price label, sized
 * relative to the screen width. Tapping the pay button dismisses the dialog and passes the number
 * parsed from the label's current text to the caller's callback.
 */
package com.altero.shop.activity.topic.layout;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.views.NumAnim;

/**
 * 红包弹窗
 */
public class RedPacketDialog extends Dialog {

	public RedPacketDialog(Activity context, SureButtonClick onSureButtonClick) {
		super(context, R.style.LoadingDialog);
		initView(context, onSureButtonClick);
	}

	private void initView(Activity context,
			final SureButtonClick onSureButtonClick) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_redpacket, null);
		final TextView priceTv = (TextView) view.findViewById(R.id.price_tv);
		// Math.random() is in [0, 1), so 10 times it truncates to 0 through 9, and adding 1 gives
		// 1 through 10.
		int price = (int) (10 * Math.random()) + 1;
		NumAnim.startAnim(priceTv, price);

		setContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// The dialog can only find this button after setContentView has run, which is why the
		// button is wired after it.
		findViewById(R.id.pay_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RedPacketDialog.this.dismiss();
				if (onSureButtonClick != null) {
					// The amount is read from the label text at tap time, so it reflects what
					// NumAnim has written there, not the price variable.
					onSureButtonClick.onSureButtonClick(Float
							.parseFloat(priceTv.getText().toString()));
				}
			}
		});

		/**
		 * 调整dialog宽度为屏幕的3/4，高度为宽度的2/3
		 */
		Window dialogWindow = this.getWindow();
		WindowManager m = context.getWindowManager();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// With integer division, a 1080 px wide screen gives 1080 * 3 / 4 = 810 px width and 810 *
		// 2 / 3 = 540 px height.
		p.width = m.getDefaultDisplay().getWidth() * 3 / 4;
		p.height = p.width * 2 / 3;
		dialogWindow.setAttributes(p);
	}

	public interface SureButtonClick {
		void onSureButtonClick(float price);
	}
}
