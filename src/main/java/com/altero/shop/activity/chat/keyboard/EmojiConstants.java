/*
 * Type codes for an emoticon click callback: 1 for text and 2 for a big image.
 */
package com.altero.shop.activity.chat.keyboard;

public class EmojiConstants {

    /**
     * 表情点击回调的类型： 文本
     */
    public static int EMOTICON_CLICK_TEXT = 1;
    /**
     * 表情点击回调的类型： 大表情图片
     */
    public static int EMOTICON_CLICK_BIGIMAGE = 2;
}
