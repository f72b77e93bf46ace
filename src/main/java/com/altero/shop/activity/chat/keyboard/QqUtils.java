/*
 * Builds one emoticon page from DefQqEmoticons.sQqEmoticonHashMap: each entry's drawable resource
 * id becomes an android.resource URI for the icon, and its key is the text that a tap inserts. The
 * order of the icons follows the map's iteration order.
 */
package com.altero.shop.activity.chat.keyboard;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.interfaces.EmoticonClickListener;

/**
 * QQ表情页：DefQqEmoticons里的每个表情，点击插入它的名字，如"[微笑]"
 */
public class QqUtils {

    public static void addQqPageSetEntity(PageSetAdapter pageSetAdapter, Context context, EmoticonClickListener emoticonClickListener) {
        List<EmoticonEntity> emoticons = new ArrayList<>();
        for (Map.Entry<String, Integer> face : DefQqEmoticons.sQqEmoticonHashMap.entrySet()) {
            emoticons.add(new EmoticonEntity("android.resource://" + context.getPackageName() + "/" + face.getValue(), face.getKey()));
        }
        pageSetAdapter.add(new PageSetAdapter.PageSetEntity(emoticons, EmojiConstants.EMOTICON_CLICK_TEXT, emoticonClickListener));
    }
}
