package com.altero.shop.activity.personal.scrollablelayout;

import com.altero.shop.activity.common.BaseFragment;

/**
 * A fragment whose scrolling view a scrollable-header layout watches.
 */
public abstract class ScrollAbleFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {
}
