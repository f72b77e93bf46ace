// Stand-in for XhsEmoticonsKeyboard's EmoticonsKeyBoardPopWindow: the emoticon panel
// (EmoticonsFuncView) in a popup at the bottom of the activity's window, leaving the focus with the
// text being typed.
package sj.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.widget.EmoticonsFuncView;

public class EmoticonsKeyBoardPopWindow extends PopupWindow {
    private final Context context;

    public EmoticonsKeyBoardPopWindow(Context context) {
        super(new EmoticonsFuncView(context), ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (220 * context.getResources().getDisplayMetrics().density));
        this.context = context;
    }

    public void setAdapter(PageSetAdapter adapter) {
        ((EmoticonsFuncView) getContentView()).setAdapter(adapter);
    }

    public void showPopupWindow() {
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
