package com.altero.shop.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.chat.keyboard.DefQqEmoticons;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文字转图片：文字里的"[微笑]"等QQ表情名换成表情图（DefQqEmoticons），"@名字"标成链接色
 */
public class FaceManager {
    private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");
    private static final Pattern MENTION = Pattern.compile("@[^\\s@:：,，]+");

    /**
     * 表情图的边长为edittext_emojicon_size
     */
    public CharSequence convertNormalStringToSpannableString(Context context, String text) {
        return convertNormalStringToSpannableString(context, text,
                (int) context.getResources().getDimension(R.dimen.edittext_emojicon_size));
    }

    /**
     * size: 表情图的边长（像素）
     */
    public CharSequence convertNormalStringToSpannableString(Context context, String text, int size) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Matcher matcher = FACE.matcher(spannable);
        while (matcher.find()) {
            Integer icon = DefQqEmoticons.sQqEmoticonHashMap.get(matcher.group());
            if (icon != null) {
                Drawable drawable = context.getResources().getDrawable(icon);
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * 把TextView文字里的"@名字"标成链接色，已有的span保留
     */
    public static void extractMention2Link(TextView textView) {
        Spannable text = new SpannableString(textView.getText());
        Matcher matcher = MENTION.matcher(text);
        boolean found = false;
        while (matcher.find()) {
            text.setSpan(new ForegroundColorSpan(textView.getResources().getColor(R.color.blue_dark_color)),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            found = true;
        }
        if (found) {
            textView.setText(text);
        }
    }
}
