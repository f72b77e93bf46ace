/*
 * Base for screens with a ChatKeyBoard input bar. A subclass assigns ekBar and then calls
 * initEmoticonsKeyBoardBar, which sets up the emoticon panels, the send button and the resize and
 * panel callbacks. An emoticon click deletes, inserts text at the cursor, or sends a big-image URI
 * through onSendBtnClick, which the subclass supplies along with scrollToBottom.
 */
package com.altero.shop.activity.topic.comment;

import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.altero.shop.activity.chat.keyboard.ChatKeyBoard;
import com.altero.shop.activity.chat.keyboard.EmojiConstants;
import com.altero.shop.activity.chat.keyboard.SimpleCommonUtils;
import com.altero.shop.activity.common.BaseActivity;
import com.sj.emoji.EmojiBean;

import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.FuncLayout;

public abstract class KeyboardActivity extends BaseActivity implements FuncLayout.OnFuncKeyBoardListener {
    /**
     * Must be assigned by the subclass before initEmoticonsKeyBoardBar or onPause run.
     */
    public ChatKeyBoard ekBar;

    public abstract void onSendBtnClick(String msg);

    /**
     * A click takes one of three paths: delete key, big image sent at once, or text inserted into
     * the input.
     */
    EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {
        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {

            if (isDelBtn) {
                SimpleCommonUtils.delClick(ekBar.getEtChat());
            } else {

                // Null emoticons are ignored on the non-delete paths.
                if (o == null) {
                    return;
                }

                if (actionType == EmojiConstants.EMOTICON_CLICK_BIGIMAGE) {

                    if (o instanceof EmoticonEntity) {
                        OnSendImage(((EmoticonEntity) o).getIconUri());
                    }

                } else {

                    String content = null;
                    if (o instanceof EmojiBean) {
                        content = ((EmojiBean) o).emoji;
                    } else if (o instanceof EmoticonEntity) {
                        content = ((EmoticonEntity) o).getContent();
                    }

                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    // Content is inserted at the selection start, so it goes at the cursor rather
                    // than at the end.
                    int index = ekBar.getEtChat().getSelectionStart();
                    Editable editable = ekBar.getEtChat().getText();
                    editable.insert(index, content);
                }
            }
        }
    };

    public void initEmoticonsKeyBoardBar() {
        SimpleCommonUtils.initEmoticonsEditText(ekBar.getEtChat());
        ekBar.setAdapter(SimpleCommonUtils.getCommonAdapter(this, emoticonClickListener));
        ekBar.addOnFuncKeyBoardListener(this);
        ekBar.getEtChat().setOnSizeChangedListener(new EmoticonsEditText.OnSizeChangedListener() {
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                scrollToBottom();
            }
        });

        ekBar.getBtnSend().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input is not sent; otherwise the untrimmed text is sent and the
                // field is cleared.
                if (!ekBar.getEtChat().getText().toString().trim().equals("")) {
                    onSendBtnClick(ekBar.getEtChat().getText().toString());
                    ekBar.getEtChat().setText("");
                }
            }
        });
    }

    public abstract void scrollToBottom();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In full-screen mode the keyboard bar gets the key first, and the activity handles it
        // only if the bar did not.
        if (EmoticonsKeyboardUtils.isFullScreen(this)) {
            boolean isConsume = ekBar.dispatchKeyEventInFullScreen(event);
            return isConsume ? isConsume : super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    private void OnSendImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Images are sent through the same text path, marked by the "[img]" prefix before the
            // path.
            onSendBtnClick("[img]" + path);
        }
    }

    @Override
    public void OnFuncPop(int height) {
        scrollToBottom();
    }

    @Override
    public void OnFuncClose() {

    }

    /**
     * 键盘类 Activity 在 onPause 的时候，收起键盘
     */
    protected void onPause() {
        super.onPause();
        ekBar.reset();
    }
}
