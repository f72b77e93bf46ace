/*
 * Builds the name prefix of a comment reply with tappable names. setCommentItem writes the author
 * and, when the reply targets a user, that user too; setCommentText writes only the target part.
 * Both replace the whole text, so the reply body must be appended afterwards.
 */
package com.altero.shop.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.bean.CommentBean;

/**
 * 回复的文字开头："A 回复 B: "，名字可以点；回复内容由调用者随后append
 */
public class SpannableTextView extends TextView {

    public interface MemberClickListener {
        void onMemberClick(CommentBean bean);
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without LinkMovementMethod, taps on the ClickableSpans would not be delivered.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 评论下的一条回复："A: "，回复某人时"A 回复 B: "
     */
    public void setCommentItem(CommentBean bean, MemberClickListener fromListener, MemberClickListener toListener) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        appendName(text, bean.getUsername(), bean, fromListener);
        // A non-empty to_userid marks a reply to someone; otherwise the text is just the author
        // and a colon.
        if (!TextUtils.isEmpty(bean.getTo_userid())) {
            text.append(" 回复 ");
            appendName(text, bean.getTo_username(), bean, toListener);
        }
        setText(text.append(": "));
    }

    /**
     * 回复列表里回复者的名字另有显示：回复某人时为"回复 B: "，否则为空
     */
    public void setCommentText(CommentBean bean, MemberClickListener toListener) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(bean.getTo_userid())) {
            text.append("回复 ");
            appendName(text, bean.getTo_username(), bean, toListener);
            text.append(": ");
        }
        setText(text);
    }

    /**
     * Both listeners receive the same bean, so which name was tapped is known only from which
     * listener fires. The listener must not be null once its name can be tapped.
     */
    private void appendName(SpannableStringBuilder text, String name, final CommentBean bean, final MemberClickListener listener) {
        int start = text.length();
        text.append(String.valueOf(name));
        // EXCLUSIVE_EXCLUSIVE keeps the link from spreading to text appended after the name.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onMemberClick(bean);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // Only the colour is set; super isn't called, so the name shows without the
                // default underline.
                paint.setColor(getResources().getColor(R.color.blue_dark_color));
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
