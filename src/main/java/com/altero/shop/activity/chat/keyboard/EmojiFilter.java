/*
 * Renders emoji characters typed or pasted into an EditText as emoji image spans. On each text
 * change it removes existing emoji spans from the change start to the end of the text. It then
 * finds the emoji in that same range and turns each match's first code point into hex, which picks
 * the image shown there.
 */
package com.altero.shop.activity.chat.keyboard;

import android.text.Spannable;
import android.widget.EditText;

import com.sj.emoji.EmojiDisplay;
import com.sj.emoji.EmojiSpan;

import java.util.regex.Matcher;

import sj.keyboard.interfaces.EmoticonFilter;
import sj.keyboard.utils.EmoticonsKeyboardUtils;

public class EmojiFilter extends EmoticonFilter {

   /**
    * -1 marks the size as not yet measured. It is taken from the EditText's font height on the
    * first filter call and reused after that.
    */
   private int emojiSize = -1;

   @Override
   public void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter) {

      if (emojiSize == -1) {
         emojiSize = EmoticonsKeyboardUtils.getFontHeight(editText);
      }
      Spannable emojiText = editText.getText();
      // Old spans are cleared first, so re-scanning the range does not stack a second span on the
      // same characters.
      clearSpan(emojiText, start, text.toString().length());
      Matcher matcher = EmojiDisplay.getMatcher(text.toString().substring(start, text.toString()
                  .length()));
      if (matcher != null) {
         while (matcher.find()) {
            String group = matcher.group();
            // Only the first code point identifies the emoji; for example, U+1F600 becomes the hex
            // string "1f600".
            int codePoint = Character.codePointAt(group, 0);
            String hexString = Integer.toHexString(codePoint);

            // Matcher offsets are relative to the substring, so start is added back to place the
            // span in the full text.
            EmojiDisplay.emojiDisplay(editText.getContext(), editText.getText(), hexString,
                  emojiSize, start + matcher.start(), start + matcher.end());
         }
      }
   }

   private void clearSpan(Spannable emojiText, int start, int end) {
      // Nothing to remove when the range is empty, for example when text is deleted at the very
      // end.
      if (start == end) {
         return;
      }
      EmojiSpan[] spans = emojiText.getSpans(start, end, EmojiSpan.class);
      for (int j = 0; j < spans.length; j++) {
         emojiText.removeSpan(spans[j]);
      }
   }
}
