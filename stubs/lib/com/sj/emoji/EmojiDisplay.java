// Stand-in for AndroidEmoji's EmojiDisplay: finds emoji characters in text and marks each with an
// EmojiSpan of the given size (the font draws them; the stand-in has no emoji pictures).
package com.sj.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiDisplay {
    private static final Pattern EMOJI = Pattern.compile("[\\x{1F300}-\\x{1FAFF}\\x{2600}-\\x{27BF}]");

    public static Matcher getMatcher(String text) {
        return EMOJI.matcher(text);
    }

    public static void emojiDisplay(Context context, Spannable spannable, String emojiHex, int fontSize, int start, int end) {
        spannable.setSpan(new EmojiSpan(fontSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
