// Stand-in for XhsEmoticonsKeyboard's FuncLayout, of which the app uses only the listener of the
// keyboard's function panel (the emoticon panel) opening and closing.
package sj.keyboard.widget;

public class FuncLayout {

    public interface OnFuncKeyBoardListener {
        void OnFuncPop(int height);

        void OnFuncClose();
    }
}
