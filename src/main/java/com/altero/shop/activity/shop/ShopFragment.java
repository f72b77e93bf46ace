/*
 * Shows a paged, pull-to-refresh list of shops fetched from the "shop/getlist" endpoint, with
 * extra query fields taken from the fragment's "params" argument. A refresh, started by a pull, by
 * the delayed auto-refresh at setup or by refreshLayout, fetches page 1 and replaces the list and
 * adapter. Reaching the end of the list fetches the page held in pageNumber and appends it to that
 * same list. pageNumber is the state these paths share: a first-page load sets it to 2, and each
 * appended page increases it. Tapping a row opens ShopDetailActivity with that row's ShopBean.
 */
package com.altero.shop.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.altero.shop.R;
import com.altero.shop.activity.common.BaseFragment;
import com.altero.shop.bean.ShopBean;
import com.altero.shop.bean.ShopListResponse;
import com.altero.shop.manager.OtherManager;
import com.altero.shop.tools.NetWorkCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.views.PagedListView;
import com.altero.shop.views.PtrSimpleFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class ShopFragment extends BaseFragment {
    /**
     * Next page for load-more to request; only changed after a successful response, so a failed
     * page is asked for again with the same number.
     */
    private int pageNumber = 1;
    private View mEmptyLayout;
    /**
     * The list object the current adapter also holds, so rows appended here show up after
     * notifyDataSetChanged; each first-page load replaces it.
     */
    private List<ShopBean> list;
    private PagedListView pagedListView;
    private PtrSimpleFrameLayout mPtrFrame;
    /**
     * Base query merged into every request, filled from the "params" argument when arguments are
     * present.
     */
    private HashMap<String, String> params;
    private MemberAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_listview_refresh_paged, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListener();
    }

    private void initView() {
        initProgressDialog();

        params = new HashMap<>();
        Bundle arguments = getArguments();
        if (arguments != null) {
            HashMap<String, String> map = (HashMap<String, String>) arguments.getSerializable("params");
            params.putAll(map);
        }

        pagedListView = (PagedListView) getView().findViewById(R.id.paged_listview);
        pagedListView.setDivider(getResources().getDrawable(R.drawable.clear_color));
        pagedListView.setDividerHeight((int) getResources().getDimension(R.dimen.item_space));
        // Inflated without a parent and attached as the list's empty view only when page 1 comes
        // back with no items.
        mEmptyLayout = LayoutInflater.from(getActivity()).inflate(R.layout.listview_empty, null);

        mPtrFrame = (PtrSimpleFrameLayout) getView().findViewById(R.id.rotate_header_list_view_frame);
        // Keeps the refresh header showing for at least 600 ms, and horizontal drags do not start
        // a pull.
        mPtrFrame.setEnabledNextPtrAtOnce(true);
        mPtrFrame.setLoadingMinTime(600);

        mPtrFrame.disableWhenHorizontalMove(true);

        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requireFirstPageDate();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only when the list cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pagedListView, header);
            }
        });

        // The first load goes through the same refresh path as a manual pull, so onRefreshBegin
        // fetches page 1 about 150 ms after setup.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 150);
    }

    /**
     * 获取第一页数据
     */
    private void requireFirstPageDate() {
        // "page" is put before the base params, so a "page" key in params would win; e.g. params
        // {categoryid:"", onlyfollow:"1"} gives {page:"1", categoryid:"", onlyfollow:"1"}.
        HashMap<String, String> everyPageparams = new HashMap<>();
        everyPageparams.put("page", "1");
        everyPageparams.putAll(params);

        String apiName = "http://203.0.113.1/api/" + getApi();
        OkHttpHelper.getInstance().get(apiName, everyPageparams, ShopFragment.this, new NetWorkCallback<ShopListResponse>(ShopListResponse.class, getITopicApplication()) {
            @Override
            public void onSuccess(Response response, final ShopListResponse result) {
                // Called on both success and failure so the refresh header always closes.
                mPtrFrame.refreshComplete();
                if (result.isSuccess()) {
                    list = result.getData().getItems();
                    boolean hasmore = result.getData().hasMore();
                    pagedListView.onFinishLoading(hasmore);
                    // A fresh adapter wraps the new list on each refresh, dropping any rows
                    // appended earlier.
                    adapter = new MemberAdapter(getActivity(), list);
                    pagedListView.setAdapter(adapter);
                    // Page 1 is now loaded, so the next load-more asks for page 2.
                    pageNumber = 2;
                    pagedListView.setEmptyView(list.isEmpty() ? mEmptyLayout : null);
                } else {
                    // A server-side error passes false to onFinishLoading, the same as an empty
                    // last page, and the message is shown.
                    pagedListView.onFinishLoading(false);
                    showErrorToast(result.getMessage());
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                mPtrFrame.refreshComplete();
                pagedListView.onFinishLoading(false);
            }
        });
    }

    /**
     * 光标回到最顶端
     */
    public void refreshLayout() {
        // Null until initView has run; mPtrFrame is set in that same method, so both are ready
        // together.
        if (pagedListView != null) {
            pagedListView.setSelection(0);
            // Scrolls back to the first row, then reloads page 1 through the refresh handler.
            mPtrFrame.autoRefresh();
        }
    }

    private void initListener() {
        pagedListView.setOnLoadMoreListener(new PagedListView.OnLoadMoreListener() {
            @Override
            public void onLoadMoreItems() {
                HashMap<String, String> everyPageparams = new HashMap<>();
                // After a refresh pageNumber is 2, so this requests page 2; on success it becomes
                // 3.
                everyPageparams.put("page", "" + pageNumber);
                everyPageparams.putAll(params);

                String apiName = "http://203.0.113.1/api/" + getApi();
                OkHttpHelper.getInstance().get(apiName, everyPageparams, ShopFragment.this, new NetWorkCallback<ShopListResponse>(ShopListResponse.class, getITopicApplication()) {
                    @Override
                    public void onSuccess(Response response, final ShopListResponse result) {
                        if (result.isSuccess()) {
                            List<ShopBean> items = result.getData().getItems();
                            // Appends into the list the adapter already holds, so it depends on a
                            // first-page load having set list and adapter.
                            list.addAll(items);
                            adapter.notifyDataSetChanged();
                            boolean hasmore = result.getData().hasMore();
                            pagedListView.onFinishLoading(hasmore);
                            pageNumber++;
                        } else {
                            pagedListView.onFinishLoading(false);
                            showErrorToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        // pageNumber is left as is, so the next load-more retries the same page.
                        pagedListView.onFinishLoading(false);
                    }
                });
            }
        });

        pagedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                // Positions count header views, so they are subtracted; with one header, position
                // 1 maps to list index 0.
                intent.putExtra("ShopBean", list.get(position - pagedListView.getHeaderViewsCount()));
                startActivity(intent);
            }
        });
    }

    /**
     * Path that both the first-page and load-more requests append to the base URL.
     */
    private String getApi() {
        return "shop/getlist";
    }


    /**
     * Builds shop rows from the list it was given; getItem and getItemId both return the position.
     */
    private class MemberAdapter extends BaseAdapter {
        private List<ShopBean> list;
        private LayoutInflater mInflater;
        private DisplayImageOptions defaultOptions;
        private ImageLoader imageLoader = ImageLoader.getInstance();

        public MemberAdapter(Context context, List<ShopBean> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(context);
            // Image display options applied to every cover image this adapter loads.
            defaultOptions = OtherManager.findGrayRectImageOptions(getBaseActivity());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // New rows cache their child views in a ViewHolder stored as the view's tag; recycled
            // rows read it back instead of searching again.
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listitem_action, null);
                holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
                holder.address_tv = (TextView) view.findViewById(R.id.address_tv);
                holder.title_tv = (TextView) view.findViewById(R.id.title_tv);
                holder.count_tv = (TextView) view.findViewById(R.id.count_tv);
                holder.cover = (ImageView) view.findViewById(R.id.cover);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            ShopBean shopBean = list.get(position);
            // Shops with no facade photo get the local placeholder; otherwise the file name is
            // turned into a URL by ValueUtil and loaded by ImageLoader.
            if (shopBean.getFacade_photo() == null) {
                holder.cover.setImageResource(R.drawable.picture_placeholder);
            } else {
                String iconurl = ValueUtil.getQiniuUrlByFileName(shopBean.getFacade_photo(), true);
                imageLoader.displayImage(iconurl, holder.cover, defaultOptions);
            }

            // Opening hours as label, open time, " -", close time; "09:00" and "21:00" give
            // "营业时间：09:00 -21:00".
            holder.time_tv.setText("营业时间：" + shopBean.getOpentime() + " -" + shopBean.getClosetime());
            holder.title_tv.setText(shopBean.getName());
            holder.address_tv.setText("地址：" + shopBean.getAddress());
            return view;
        }
    }

    /**
     * Holds one row's child views so getView can rebind a recycled row without repeated lookups.
     */
    private static class ViewHolder {
        private TextView time_tv;
        private TextView address_tv;
        private TextView title_tv;
        private TextView count_tv;
        private ImageView cover;
    }
}
