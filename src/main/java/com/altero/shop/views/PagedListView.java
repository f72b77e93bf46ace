/*
 * Adds footer-based paging to ListView by watching its own scrolling. When the last item shows,
 * more pages remain and no load is pending, it shows the loading footer and asks the listener for
 * more. The caller must end each load with onFinishLoading, which clears the pending state and
 * says whether paging continues. All footers, including empty messages and the empty view, go
 * through showFooter, so each is added at most once.
 */
package com.altero.shop.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.altero.shop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页加载的ListView：滑到底部且还有下一页时，显示加载中的footer并请求下一页。
 */
public class PagedListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMoreItems();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private OnScrollListener onScrollListener;
    private View loadingFooter;
    private View emptyFooter;
    private View emptyView;
    /**
     * Tracks the footers currently added, so showFooter never adds a view twice or removes one
     * that is absent.
     */
    private final List<View> footers = new ArrayList<>();
    /**
     * Starts false, so scrolling loads nothing before the first onFinishLoading(true); the first
     * page is requested with startToGetMore.
     */
    private boolean hasMore;
    private boolean loading;

    public PagedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingFooter = LayoutInflater.from(context).inflate(R.layout.paged_list_view_footer, this, false);
        // Uses super because this class's setOnScrollListener only stores the caller's listener,
        // which the two scroll callbacks then forward to.
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * 立即请求下一页（第一页也由此开始）
     */
    public void startToGetMore() {
        // Set before the listener runs, so scroll events during the request cannot start a second
        // one.
        loading = true;
        showFooter(loadingFooter, true);
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMoreItems();
        }
    }

    /**
     * 一页加载结束。hasMore为false时移除加载footer，不再请求下一页
     */
    public void onFinishLoading(boolean hasMore) {
        this.hasMore = hasMore;
        loading = false;
        showFooter(loadingFooter, hasMore);
    }

    /**
     * 列表为空时在底部显示提示，message为null时显示默认提示
     */
    public void showEmptyFooter(Activity activity, String message) {
        if (emptyFooter == null) {
            emptyFooter = LayoutInflater.from(activity).inflate(R.layout.listview_empty, this, false);
        }
        // With a null message, the footer keeps whatever text it last showed.
        if (message != null) {
            ((TextView) emptyFooter.findViewById(R.id.textViewMessage)).setText(message);
        }
        showFooter(emptyFooter, true);
    }

    public void removeEmptyFooter() {
        if (emptyFooter != null) {
            showFooter(emptyFooter, false);
        }
    }

    /**
     * 空数据的提示作为footer显示在列表里（列表本身保持可见，可以下拉刷新），传null移除
     */
    @Override
    public void setEmptyView(View emptyView) {
        // Doesn't call super, so ListView never hides itself. The view becomes a non-selectable
        // footer, and a different previous view is removed first.
        if (this.emptyView != null && this.emptyView != emptyView) {
            showFooter(this.emptyView, false);
        }
        this.emptyView = emptyView;
        if (emptyView != null) {
            showFooter(emptyView, true);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Example: with 20 items in total, counting headers and footers, 15 above the screen and 5
        // visible, 15 + 5 >= 20, so the next page loads. The count check keeps an empty list from
        // loading.
        if (hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startToGetMore();
        }
    }

    private void showFooter(View footer, boolean show) {
        if (show && !footers.contains(footer)) {
            footers.add(footer);
            // Added as not selectable, so the footer can't be clicked or focused like an item.
            addFooterView(footer, null, false);
        } else if (!show && footers.remove(footer)) {
            removeFooterView(footer);
        }
    }
}
