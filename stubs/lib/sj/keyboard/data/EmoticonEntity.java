// Stand-in for XhsEmoticonsKeyboard's EmoticonEntity: an emoticon with a picture (iconUri, which an
// ImageView can show, such as "android.resource://...") and the text it stands for (content).
package sj.keyboard.data;

public class EmoticonEntity {
    private final String iconUri;
    private final String content;

    public EmoticonEntity(String iconUri, String content) {
        this.iconUri = iconUri;
        this.content = content;
    }

    public String getIconUri() {
        return iconUri;
    }

    public String getContent() {
        return content;
    }
}
