// Stand-in for XhsEmoticonsKeyboard's EmoticonClickListener: a tap on an emoticon of a keyboard page
// (o is the emoticon), or on the page's delete key (isDelBtn true, o null).
package sj.keyboard.interfaces;

public interface EmoticonClickListener<T> {

    void onEmoticonClick(T o, int actionType, boolean isDelBtn);
}
