// Stand-in for AndroidEmoji's EmojiSpan. The stand-in has no emoji pictures: the span keeps the
// emoji as text, drawn by the font at the size given.
package com.sj.emoji;

import android.text.style.AbsoluteSizeSpan;

public class EmojiSpan extends AbsoluteSizeSpan {

    public EmojiSpan(int size) {
        super(size);
    }
}
