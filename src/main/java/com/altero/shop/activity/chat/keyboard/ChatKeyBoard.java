/*
 * Compound input bar with an emoticon button, an EmoticonsEditText, a send button and an emoticon
 * panel beneath them. The face button toggles between the panel and the soft keyboard, touching
 * the text field closes the panel, and reset closes both. Opening and closing the panel are
 * reported to every registered OnFuncKeyBoardListener so the host can adjust its layout. The host
 * supplies the pages with setAdapter and handles sending through getBtnSend.
 */
package com.altero.shop.activity.chat.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.altero.shop.R;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.EmoticonsFuncView;
import sj.keyboard.widget.FuncLayout;

/**
 * 聊天式输入条：表情按钮、输入框、发送按钮，下方是表情面板。面板打开时收起软键盘，点输入框时收起面板。
 */
public class ChatKeyBoard extends LinearLayout {
    private final EmoticonsEditText etChat;
    private final View btnSend;
    private final EmoticonsFuncView funcView;
    /**
     * Listeners are called in the order they were added; none are ever removed.
     */
    private final List<FuncLayout.OnFuncKeyBoardListener> listeners = new ArrayList<>();

    public ChatKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // which is why findViewById works on the next lines.
        LayoutInflater.from(context).inflate(R.layout.view_chat_keyboard, this, true);
        etChat = (EmoticonsEditText) findViewById(R.id.keyboard_et);
        btnSend = findViewById(R.id.keyboard_send_btn);
        funcView = (EmoticonsFuncView) findViewById(R.id.keyboard_func_view);
        findViewById(R.id.keyboard_face_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the panel open the button switches back to typing: reset hides the panel,
                // then the soft keyboard opens.
                if (funcView.getVisibility() == VISIBLE) {
                    reset();
                    EmoticonsKeyboardUtils.openSoftKeyboard(etChat);
                } else {
                    // The keyboard is closed before the panel shows, so the two are never open at
                    // once.
                    EmoticonsKeyboardUtils.closeSoftKeyboard(etChat);
                    funcView.setVisibility(VISIBLE);
                    for (FuncLayout.OnFuncKeyBoardListener listener : listeners) {
                        // The height passed on comes from the panel's layout params, not from a
                        // measured size.
                        listener.OnFuncPop(funcView.getLayoutParams().height);
                    }
                }
            }
        });
        etChat.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (funcView.getVisibility() == VISIBLE) {
                    reset();
                }
                // Returning false lets the EditText still handle the touch, so the cursor moves
                // and the keyboard can open as usual.
                return false;
            }
        });
    }

    public EmoticonsEditText getEtChat() {
        return etChat;
    }

    public View getBtnSend() {
        return btnSend;
    }

    public void setAdapter(PageSetAdapter adapter) {
        funcView.setAdapter(adapter);
    }

    public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener listener) {
        listeners.add(listener);
    }

    /**
     * 收起软键盘和表情面板
     */
    public void reset() {
        // The keyboard is always closed, but listeners hear OnFuncClose only when the panel was
        // really visible, so a reset with the panel closed sends no event.
        EmoticonsKeyboardUtils.closeSoftKeyboard(etChat);
        if (funcView.getVisibility() == VISIBLE) {
            funcView.setVisibility(GONE);
            for (FuncLayout.OnFuncKeyBoardListener listener : listeners) {
                listener.OnFuncClose();
            }
        }
    }

    /**
     * 全屏时返回键先收起打开着的表情面板
     */
    public boolean dispatchKeyEventInFullScreen(KeyEvent event) {
        // While the panel is open both the down and up of Back are consumed, and only the up acts,
        // so Back closes the panel and not the screen; otherwise false leaves the key to the
        // caller.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && funcView.getVisibility() == VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                reset();
            }
            return true;
        }
        return false;
    }
}
