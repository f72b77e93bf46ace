// Stand-in for ViewPagerIndicator's ScrollIndicatorView: a horizontally scrolling row of tabs
// (one per page, from the adapter's getViewForTab). The current tab gets the transition listener's
// selected look; the scroll bar under it follows the pages' scroll. A tab click selects its page.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {
    private final LinearLayout tabStrip;
    private IndicatorViewPager.IndicatorFragmentPagerAdapter adapter;
    private ScrollBar scrollBar;
    private OnTransitionTextListener onTransitionListener;
    private OnItemSelectedListener onItemSelectedListener;
    private int currentItem;
    private int scrollPosition;
    private float scrollOffset;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setOnTransitionListener(OnTransitionTextListener onTransitionListener) {
        this.onTransitionListener = onTransitionListener;
        showSelection();
    }

    @Override
    public void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        List<View> oldTabs = new ArrayList<>();
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            oldTabs.add(tabStrip.getChildAt(i));
        }
        tabStrip.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab = adapter.getViewForTab(i, i < oldTabs.size() ? oldTabs.get(i) : null, tabStrip);
            final int position = i;
            tab.setOnClickListener(v -> {
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(position);
                }
            });
            tabStrip.addView(tab);
        }
        showSelection();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void setCurrentItem(int item) {
        currentItem = item;
        showSelection();
        final View tab = tabStrip.getChildAt(item);
        if (tab != null) {
            post(() -> smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0));
        }
    }

    private void showSelection() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == currentItem);
            if (onTransitionListener != null) {
                // Tabs switch between the two looks only when the selection changes. The library's
                // transition listener also blends colour and size by the scroll fraction during a
                // swipe.
                onTransitionListener.onTransition(tab, i == currentItem);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabStrip.getChildAt(scrollPosition);
        if (scrollBar == null || tab == null) {
            return;
        }
        float centerX = tab.getLeft() + tab.getWidth() / 2f;
        float width = scrollBar.getWidth(tab);
        View next = tabStrip.getChildAt(scrollPosition + 1);
        if (next != null && scrollOffset > 0) {
            centerX += (next.getLeft() + next.getWidth() / 2f - centerX) * scrollOffset;
            width += (scrollBar.getWidth(next) - width) * scrollOffset;
        }
        scrollBar.draw(canvas, tabStrip.getLeft() + centerX, width, tabStrip.getBottom());
    }
}
