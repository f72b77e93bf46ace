/*
 * Lays out every row of a BaseAdapter at once, with no scrolling and no view recycling.
 */
package com.altero.shop.activity.topic.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.altero.shop.R;

/**
 * 不滚动的竖直列表：setAdapter时把适配器的每一行都放进来，行间默认有分割线
 */
public class LinearLayoutForListView extends LinearLayout {
    private boolean disableDivider;

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDisableDivider(boolean disableDivider) {
        this.disableDivider = disableDivider;
    }

    public void setAdapter(BaseAdapter adapter) {
        // Old rows are removed, so each call rebuilds the list, and later data changes show only
        // after another call.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A divider goes before each row but the first, so 3 rows give 2 one-pixel dividers
            // and 5 children.
            if (i > 0 && !disableDivider) {
                View divider = new View(getContext());
                divider.setBackgroundResource(R.color.divider_color);
                addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
            }
            // No convertView is passed, so the adapter builds a new view for every row.
            addView(adapter.getView(i, null, this));
        }
    }
}
