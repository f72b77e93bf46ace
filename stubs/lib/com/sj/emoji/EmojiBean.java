// Stand-in for AndroidEmoji's EmojiBean: one emoji of the keyboard's emoji page, as its text.
package com.sj.emoji;

public class EmojiBean {
    public String emoji;

    public EmojiBean(String emoji) {
        this.emoji = emoji;
    }
}
