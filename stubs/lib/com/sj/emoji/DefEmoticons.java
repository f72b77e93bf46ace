// Stand-in for AndroidEmoji's DefEmoticons: the emoji of the keyboard's emoji page.
package com.sj.emoji;

public class DefEmoticons {
    private static final int[] CODE_POINTS = {0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F609,
            0x1F60A, 0x1F60B, 0x1F60D, 0x1F618, 0x1F61C, 0x1F622, 0x1F62D, 0x1F621, 0x1F631, 0x1F44D, 0x1F44F,
            0x1F64F, 0x1F4AA, 0x2764, 0x1F339, 0x1F382, 0x1F389};

    /**
     * Only 24 entries, each text only; the library's beans also carry icons.
     */
    public static final EmojiBean[] sEmojiArray = new EmojiBean[CODE_POINTS.length];

    static {
        for (int i = 0; i < CODE_POINTS.length; i++) {
            sEmojiArray[i] = new EmojiBean(new String(Character.toChars(CODE_POINTS[i])));
        }
    }
}
