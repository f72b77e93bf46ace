/*
 * Wraps a caller-supplied share panel in a full-width, focusable popup and forwards taps on its
 * four share targets to ShareClickedListener. initView binds the four share views to this class's
 * own onClick and binds the cancel button to a plain dismiss. The listener is set separately after
 * construction, so taps made before setOnShareClickedListener, or with a null listener, only close
 * the popup.
 */
package com.altero.shop.layout;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.altero.shop.R;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
    private ShareClickedListener    onShareClickedListener;

    public SharePopupWindow(Context context, LinearLayout view) {
        super(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // A non-null background lets PopupWindow dismiss on outside touches and on the Back key in
        // older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        // 初始化
        initView(view);
    }

    private void initView(LinearLayout view) {
        view.findViewById(R.id.share_weixin_friends_ll).setOnClickListener(this);
        view.findViewById(R.id.share_weixin_moments_ll).setOnClickListener(this);
        view.findViewById(R.id.share_QQfriends_ll).setOnClickListener(this);
        view.findViewById(R.id.share_qzone_ll).setOnClickListener(this);
        Button cancel_btn = (Button) view.findViewById(R.id.btn_cancel);
        cancel_btn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
    }

    public ShareClickedListener getOnShareClickedListener() {
        return onShareClickedListener;
    }

    public void setOnShareClickedListener(ShareClickedListener onShareClickedListener) {
        this.onShareClickedListener = onShareClickedListener;
    }

    @Override
    public void onClick(View view) {
        // The tapped view is passed through unchanged, so the listener tells the share targets
        // apart by the view's id.
        dismiss();
        if (onShareClickedListener != null)
            onShareClickedListener.onShareClicked(view);
    }

    public interface ShareClickedListener {
        public void onShareClicked(View view);
    }

}
