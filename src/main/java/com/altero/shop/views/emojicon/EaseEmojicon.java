/*
 * Immutable pair of a drawable resource id and the text that stands for that emoticon.
 */
package com.altero.shop.views.emojicon;

/**
 * 一个表情：图（drawable资源）和它的文字，如"[微笑]"
 */
public class EaseEmojicon {
    private final int icon;
    private final String emojiText;

    public EaseEmojicon(int icon, String emojiText) {
        this.icon = icon;
        this.emojiText = emojiText;
    }

    public int getIcon() {
        return icon;
    }

    public String getEmojiText() {
        return emojiText;
    }
}
