// Stand-in for XhsEmoticonsKeyboard's EmoticonFilter: EmoticonsEditText runs each of its filters on
// every change of its text, so that they can mark emoticons in it with spans.
package sj.keyboard.interfaces;

import android.widget.EditText;

public abstract class EmoticonFilter {

    public abstract void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);
}
