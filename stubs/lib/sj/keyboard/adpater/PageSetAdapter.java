// Stand-in for XhsEmoticonsKeyboard's PageSetAdapter: the pages of emoticons a keyboard shows
// (EmoticonsFuncView), each with the action type and the listener its taps are reported with.
package sj.keyboard.adpater;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.interfaces.EmoticonClickListener;

public class PageSetAdapter {
    private final List<PageSetEntity> pageSetEntityList = new ArrayList<>();

    public void add(PageSetEntity pageSetEntity) {
        pageSetEntityList.add(pageSetEntity);
    }

    public List<PageSetEntity> getPageSetEntityList() {
        return pageSetEntityList;
    }

    /**
     * One page: EmoticonEntity items show their picture, EmojiBean items their emoji.
     */
    public static class PageSetEntity {
        public final List<?> emoticons;
        public final int actionType;
        public final EmoticonClickListener listener;

        public PageSetEntity(List<?> emoticons, int actionType, EmoticonClickListener listener) {
            this.emoticons = emoticons;
            this.actionType = actionType;
            this.listener = listener;
        }
    }
}
