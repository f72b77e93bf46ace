// Stand-in for ViewPagerIndicator's Indicator: a tab strip that shows one tab per page of an
// IndicatorViewPager, highlights the current one and reports tab clicks.
package com.shizhefei.view.indicator;

import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public interface Indicator {

    void setScrollBar(ScrollBar scrollBar);

    void setOnTransitionListener(OnTransitionTextListener onTransitionListener);

    /** Builds the tabs from the adapter's getViewForTab. */
    void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter);

    /** Rebuilds the tabs after the adapter's count or content changed. */
    void notifyDataSetChanged();

    void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener);

    /** Gives the tab the selected look and brings it into view. */
    void setCurrentItem(int item);

    /** Follows the pages' scroll with the scroll bar. */
    void onPageScrolled(int position, float positionOffset);

    interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
