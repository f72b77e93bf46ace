/*
 * Builds a borderless dialog that lists one tappable row per menu string, with thin divider views
 * between rows, and reports the tapped row's index through MenuSelectedListener. The constructor
 * passes the context, strings and listener straight to initView. initView inflates
 * R.layout.dialog_menu as the container, appends a TextView per entry plus the dividers, and
 * installs the result as the content view. Each row closes the dialog before calling the listener,
 * and a null listener makes rows only close it.
 */
package com.altero.shop.layout;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.tools.ValueUtil;

import java.util.List;

public class MenuDialog extends Dialog {
    public TextView title_tv;

    public interface MenuSelectedListener {
        public void onMenuSelected(int index);
    }

    public MenuDialog(Context context, List<String> menus, MenuSelectedListener listener) {
        super(context, R.style.LoadingDialog);
        initView(context, menus, listener);
    }

    private void initView(Context context, List<String> menus, final MenuSelectedListener onMenuSelectedListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_menu, null);

        // For menus [A, B, C] the container receives A, divider, B, divider, C, which is five
        // children with no divider after the last row.
        for (int i = 0; i < menus.size(); i++) {
            final TextView menu_tv = new TextView(context);
            menu_tv.setText(menus.get(i));
            menu_tv.setTextSize(17);
            menu_tv.setPadding(0, ValueUtil.dip2px(context, 14), 0, ValueUtil.dip2px(context, 14));
            menu_tv.setGravity(Gravity.CENTER);
            menu_tv.setClickable(true);
            menu_tv.setTextColor(context.getResources().getColor(R.color.text_black_color));
            menu_tv.setBackgroundResource(R.drawable.white_background);
            layout.addView(menu_tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            // Copied into a final local so each anonymous listener keeps its own index rather than
            // the loop variable.
            final int position = i;
            menu_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onMenuSelectedListener != null)
                        onMenuSelectedListener.onMenuSelected(position);
                }
            });

            // 如果不是最后一个
            if (i != menus.size() - 1) {
                View view = new View(context);
                view.setBackgroundColor(context.getResources().getColor(R.color.divider_color));
                // The divider height is 0.5 dp, converted to pixels by ValueUtil.dip2px.
                layout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, ValueUtil.dip2px(context, 0.5f)));
            }
        }

        setContentView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

}
