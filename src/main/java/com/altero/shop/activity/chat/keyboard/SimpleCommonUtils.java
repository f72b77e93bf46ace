/*
 * Shared setup for the emoticon keyboard: it adds an EmojiFilter to an EmoticonsEditText, builds a
 * PageSetAdapter with the QQ page first and the emoji page second, and supplies a click listener
 * that inserts a tapped emoticon's text at the cursor or deletes one character for the delete
 * button.
 */
package com.altero.shop.activity.chat.keyboard;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import com.sj.emoji.DefEmoticons;
import com.sj.emoji.EmojiBean;

import java.util.Arrays;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.widget.EmoticonsEditText;

/**
 * 表情键盘的公共设置：输入框的emoji过滤、表情页（QQ表情在前，emoji在后）、点表情插入文字
 */
public class SimpleCommonUtils {

    public static void initEmoticonsEditText(EmoticonsEditText etContent) {
        etContent.addEmoticonFilter(new EmojiFilter());
    }

    public static PageSetAdapter getCommonAdapter(Context context, EmoticonClickListener emoticonClickListener) {
        PageSetAdapter pageSetAdapter = new PageSetAdapter();
        // The order of these two calls sets the order of the pages in the panel.
        QqUtils.addQqPageSetEntity(pageSetAdapter, context, emoticonClickListener);
        addEmojiPageSetEntity(pageSetAdapter, context, emoticonClickListener);
        return pageSetAdapter;
    }

    public static void addEmojiPageSetEntity(PageSetAdapter pageSetAdapter, Context context, EmoticonClickListener emoticonClickListener) {
        // The emoji page lists every entry of DefEmoticons.sEmojiArray.
        pageSetAdapter.add(new PageSetAdapter.PageSetEntity(Arrays.asList(DefEmoticons.sEmojiArray),
                EmojiConstants.EMOTICON_CLICK_TEXT, emoticonClickListener));
    }

    /**
     * 点表情在光标处插入它的文字，点删除键删掉光标前一个字
     */
    public static EmoticonClickListener getCommonEmoticonClickListener(final EditText editText) {
        return new EmoticonClickListener() {
            @Override
            public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
                if (isDelBtn) {
                    delClick(editText);
                    return;
                }
                // Emoji pages deliver EmojiBean objects, whose emoji field is inserted; any other
                // object is cast to EmoticonEntity and its content inserted, which for the QQ page
                // is the map key.
                String content = o instanceof EmojiBean ? ((EmojiBean) o).emoji : ((EmoticonEntity) o).getContent();
                // getSelectionStart is -1 when the field has no cursor; the max clamps that to 0,
                // so the text goes at the start.
                editText.getText().insert(Math.max(0, editText.getSelectionStart()), content);
            }
        };
    }

    public static void delClick(EditText editText) {
        // Sends a DEL key down to the field, so the deletion follows the same rules as pressing
        // the real delete key.
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }
}
