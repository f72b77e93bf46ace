package com.altero.shop.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.altero.shop.R;
import com.altero.shop.views.emojicon.EaseEmojicon;

/**
 * @description: 具有编辑表情功能的EditText
 */
public class EmotionEditText extends EditText {


    public EmotionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmotionEditText(Context context) {
        super(context);
    }

    /**
     * 插入表情
     * @param emotion
     */
    public void insertEmotion(Context context, EaseEmojicon emotion) {
        int start = getSelectionStart();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),emotion.getIcon());
        // The dimension is truncated to whole pixels before it is used as a float.
        float size = (int) context.getResources().getDimension(R.dimen.edittext_emojicon_size);
        if (bitmap != null) {
            int bit_height = bitmap.getHeight();
            int bit_width = bitmap.getWidth();

            // The factor maps the icon to size pixels; for example, a 64px icon with a 32px size
            // gives 0.5.
            float scaleWidth = size / bit_width;
            float scaleHeight = size / bit_height;

            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bit_width, bit_height, matrix, true);

            ImageSpan imageSpan = new ImageSpan(context, scaledBitmap);

            // An icon already at size comes back as the same bitmap, which the span still draws.
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
            }

            String emotionStr = emotion.getEmojiText();

            SpannableString spannableString = new SpannableString(emotionStr);
            // The span runs from the first '[' through the first ']', so the emoji text must
            // contain both characters.
            spannableString.setSpan(imageSpan, emotionStr.indexOf('['), emotionStr.indexOf(']') + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A negative selection (no cursor) inserts at the very start.
            getEditableText().insert(start <= 0 ? 0 : start, spannableString);
        }
    }


    /**
     * delete emoji
     */
    public void onEmojiconDeleteEvent() {
        // Text before the cursor that ends in ']' is removed back to its last '[' as one emoji.
        // Otherwise, or with no '[' before it, one character is removed. At position 0 nothing is
        // removed.
        int start = getSelectionStart();
        String text = getText().toString();
        if(start > 0) {
            String tmpText = text.substring(0, start);
            if(tmpText.endsWith("]")) {
                int lastIndex = tmpText.lastIndexOf("[");
                getText().delete(lastIndex < 0 ? start - 1 : lastIndex, start);
            }else{
                getText().delete(start - 1, start);
            }
        }
    }

}
