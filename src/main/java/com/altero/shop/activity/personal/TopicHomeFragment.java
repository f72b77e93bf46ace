/*
 * Shows a paged list of topics inside a scrollable container and hands the list view to it.
 * Loading and paging are done by BaseTopicFragment; this class supplies the API path, the request
 * parameters, the empty view and the list setup. Setup runs from onActivityCreated, where initView
 * must come before initListener because the latter starts the first load on the list. When the
 * base reports that the first page has finished, the event is passed on to an optional listener.
 */
package com.altero.shop.activity.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altero.shop.R;
import com.altero.shop.activity.personal.scrollablelayout.ScrollableHelper;
import com.altero.shop.activity.topic.BaseTopicFragment;
import com.altero.shop.bean.TopicBean;
import com.altero.shop.views.PagedListView;

import java.util.HashMap;
import java.util.List;

public class TopicHomeFragment extends BaseTopicFragment implements ScrollableHelper.ScrollableContainer {
    private View mEmptyLayout;
    /**
     * Protected so a subclass or caller can add entries before the first request; the map is
     * returned as is on each request.
     */
    protected HashMap<String, String> params = new HashMap<>();
    private RequireFirstPageDateFinishListener onRequireFirstPageDateFinishListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_pagelistview, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListener();
    }


    @Override
    protected void initView() {
        super.initView();
        initProgressDialog();
        // Inflated with no parent and kept here, so it can be set as the empty view and cleared
        // again later.
        mEmptyLayout = LayoutInflater.from(getActivity()).inflate(R.layout.listview_empty, null);
        // getView is non-null here because onActivityCreated runs after onCreateView has returned
        // the layout.
        listView = (PagedListView) getView().findViewById(R.id.paged_listview);
        listView.setDivider(getResources().getDrawable(R.drawable.clear_color));
        listView.setDividerHeight((int) getResources().getDimension(R.dimen.item_space));
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Starts the first page load as soon as the listeners are in place.
        listView.startToGetMore();
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    @Override
    protected String getApi() {
        // The path comes from the host activity's intent; a missing or empty "api" extra falls
        // back to the default.
        String api = getActivity().getIntent().getStringExtra("api");
        if (TextUtils.isEmpty(api)) {
            return "topic/getlist";

        } else {
            return api;
        }
    }


    @Override
    public void onRequireFirstPageDateFinish() {
        // The listener is optional, so nothing happens when none was set.
        if (onRequireFirstPageDateFinishListener != null) {
            onRequireFirstPageDateFinishListener.onRequireFirstPageDateFinish();
        }
    }

    @Override
    public void onRefreshNetWorkSuccess(List<TopicBean> beans) {
        // The empty view is set only when a successful response has no topics, and removed
        // otherwise.
        listView.setEmptyView(beans.isEmpty() ? mEmptyLayout : null);
    }

    @Override
    protected HashMap<String, String> getRequireHashMap() {
        // Returns whatever has been placed in params, empty when nothing was.
        return params;
    }

    public interface RequireFirstPageDateFinishListener {
        void onRequireFirstPageDateFinish();
    }

    public void setOnRequireFirstPageDateFinishListener(RequireFirstPageDateFinishListener onRequireFirstPageDateFinishListener) {
        this.onRequireFirstPageDateFinishListener = onRequireFirstPageDateFinishListener;
    }
}
