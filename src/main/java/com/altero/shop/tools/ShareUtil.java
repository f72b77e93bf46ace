/*
 * Collects the share data through setters and shows the share popup at the bottom of the
 * activity's window. When a target is clicked, it sends the text through the system chooser and
 * then reports to the listener. The setters must run before the click, because onShareClicked
 * reads the fields only at that moment.
 */
package com.altero.shop.tools;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.layout.SharePopupWindow;

/**
 * Shares a topic or a shop: the bottom popup picks the target, and the text with its link goes out
 * through Android's share intent. The listener hears of each share with the topic id and the target.
 */
public class ShareUtil implements SharePopupWindow.ShareClickedListener {

    /**
     * Used to inflate the popup, to supply the window that anchors it, and to start the chooser.
     */
    private final BaseActivity context;
    private String content;
    private String tid;
    private String shopid;
    private String url;
    private String imageUrl;
    private ShareSuccessListener onShareSuccessListener;

    public ShareUtil(BaseActivity context) {
        this.context = context;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setOnShareSuccessListener(ShareSuccessListener onShareSuccessListener) {
        this.onShareSuccessListener = onShareSuccessListener;
    }

    public void showBottomPopupWin() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_share, null);
        SharePopupWindow popupWindow = new SharePopupWindow(context, view);
        popupWindow.setOnShareClickedListener(this);
        // Anchored to the decor view with zero offsets, so the popup sits at the very bottom of
        // the window.
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onShareClicked(View view) {
        // The resource name of the clicked view's id stands for the chosen target, and it is
        // reported only when no shop id is set.
        String target = view.getResources().getResourceEntryName(view.getId());
        // Example: content "Hi", url "u" and an empty imageUrl give "Hi", a line break, then "u".
        // Null content starts the text empty.
        StringBuilder text = new StringBuilder(content == null ? "" : content);
        for (String part : new String[]{url, imageUrl}) {
            if (!TextUtils.isEmpty(part)) {
                text.append('\n').append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        context.startActivity(Intent.createChooser(intent, "分享到"));
        // The listener fires as soon as the chooser opens, not after the user finishes sharing in
        // another app.
        if (onShareSuccessListener != null) {
            onShareSuccessListener.onShareSuccess(tid, TextUtils.isEmpty(shopid) ? target : shopid);
        }
    }

    public interface ShareSuccessListener {
        void onShareSuccess(String tid, String res);
    }
}
