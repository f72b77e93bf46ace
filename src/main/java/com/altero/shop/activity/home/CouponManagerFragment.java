/*
 * Fragment that lists the shop's coupons with pull-to-refresh and paged loading. A refresh reloads
 * page 1 and replaces the list and adapter. It runs automatically 150 ms after setup, on pull,
 * from refreshLayout, or when CouponSubmitActivity returns its success code. Load-more requests
 * page pageNumber, appends the results to the same list the adapter holds and advances the
 * counter. Tapping an item opens the coupon's detail screen with the bean attached.
 */
package com.altero.shop.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseFragment;
import com.altero.shop.activity.shop.CouponDetailActivity;
import com.altero.shop.bean.CouponBean;
import com.altero.shop.bean.CouponListResponse;
import com.altero.shop.tools.NetWorkCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.views.PagedListView;
import com.altero.shop.views.PtrSimpleFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class CouponManagerFragment extends BaseFragment {

    /**
     * Shared with MemberAdapter: a first-page load passes this same reference to the new adapter,
     * so load-more appends appear after notifyDataSetChanged. The click handler also indexes into
     * it.
     */
    private List<CouponBean> list;
    private PagedListView pagedListView;
    private MemberAdapter adapter;

    /**
     * Next page to request. It is set to 2 after each first-page load and incremented after each
     * successful load-more (page 2 loads, then 3 is next).
     */
    private int pageNumber = 1;

    private PtrSimpleFrameLayout mPtrFrame;

    /**
     * Set as the list's empty view only when the first page has no items.
     */
    private View mEmptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_coupon_manager, container, false);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListener();
    }

    private void initView() {
        initProgressDialog();

        setTitleName("福利");
        // The right-hand title action opens the coupon submit screen with request code 1;
        // onActivityResult checks only the result code.
        TextView title_right_tv = (TextView) getView().findViewById(R.id.title_right);
        title_right_tv.setText("发券");
        title_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CouponSubmitActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        list = new ArrayList<>();
        pagedListView = (PagedListView) getView().findViewById(R.id.paged_listview);
        pagedListView.setBackgroundColor(Color.WHITE);
        pagedListView.setDivider(getResources().getDrawable(R.drawable.clear_color));
        pagedListView.setDividerHeight((int) getResources().getDimension(R.dimen.item_space));

        mEmptyLayout = LayoutInflater.from(getActivity()).inflate(R.layout.listview_empty_coupon, null);

        mPtrFrame = (PtrSimpleFrameLayout) getView().findViewById(R.id.rotate_header_list_view_frame);
        // Keeps the refresh header showing for at least 600 ms and ignores horizontal drags, so
        // sideways swipes do not start a refresh.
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
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pagedListView, header);
            }
        });
        // Starts the first load through autoRefresh after 150 ms, so it goes through the same
        // refresh handler as a manual pull.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 150);
    }

    private void requireFirstPageDate() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("page", "1");
        // The same shop id is sent with every page request.
        hashMap.put("shopid", getITopicApplication().getMyUserBeanManager().getInstance().getShopid());
        OkHttpHelper.getInstance().get("http://203.0.113.1/api/" + getApi(), hashMap, new NetWorkCallback<CouponListResponse>(CouponListResponse.class, getITopicApplication()) {
            @Override
            public void onSuccess(Response response, CouponListResponse result) {
                mPtrFrame.refreshComplete();
                if (result.isSuccess()) {
                    list = result.getData().getItems();
                    // Passes hasMore so the list knows whether to offer further loading.
                    pagedListView.onFinishLoading(result.getData().hasMore());
                    adapter = new MemberAdapter(getActivity(), list);
                    pagedListView.setAdapter(adapter);
                    // Reset on every first-page load, so a refresh always restarts paging at page
                    // 2, whatever was loaded before.
                    pageNumber = 2;
                    // Clears the empty view when items exist, so a refresh that finds items
                    // removes an earlier empty state.
                    pagedListView.setEmptyView(list.isEmpty() ? mEmptyLayout : null);
                } else {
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
     * Does nothing before initView has run, because pagedListView is still null until then.
     */
    public void refreshLayout(){
        if (pagedListView != null) {
            pagedListView.setSelection(0);
            mPtrFrame.autoRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code is not checked: any screen started from here with code 1, including the
        // detail screen, triggers a refresh by returning this code.
        if (resultCode == CouponSubmitActivity.COUPON_SUBMIT_SUCCESS && pagedListView != null) {
            pagedListView.setSelection(0);
            mPtrFrame.autoRefresh();
        }
    }

    private void initListener() {
        pagedListView.setOnLoadMoreListener(new PagedListView.OnLoadMoreListener() {
            @Override
            public void onLoadMoreItems() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("page", "" + pageNumber);
                hashMap.put("shopid", getITopicApplication().getMyUserBeanManager().getInstance().getShopid());
                // Uses the same endpoint and shop id as the first page, with the current
                // pageNumber.
                OkHttpHelper.getInstance().get("http://203.0.113.1/api/" + getApi(), hashMap, new NetWorkCallback<CouponListResponse>(CouponListResponse.class, getITopicApplication()) {
                    @Override
                    public void onSuccess(Response response, CouponListResponse result) {
                        if (result.isSuccess()) {
                            List<CouponBean> newList = result.getData().getItems();
                            list.addAll(newList);
                            // Relies on the adapter created by a first-page load.
                            adapter.notifyDataSetChanged();
                            pagedListView.onFinishLoading(result.getData().hasMore());
                            // Advances only on success, so a failed page is requested again with
                            // the same number.
                            pageNumber++;
                        } else {
                            pagedListView.onFinishLoading(false);
                            showErrorToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        pagedListView.onFinishLoading(false);
                    }
                });
            }
        });

        pagedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
                // List positions include header views, so the header count is subtracted; with one
                // header, position 3 maps to list index 2.
                intent.putExtra("CouponBean", list.get(pos - pagedListView.getHeaderViewsCount()));
                startActivityForResult(intent, 1);
            }
        });
    }

    private class MemberAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<CouponBean> list;


        public MemberAdapter(Context context, List<CouponBean> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();

        }

        @Override
        public Object getItem(int pos) {
            // Returns the position rather than the bean; the click handler reads the bean from
            // list directly.
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row once and keeps its views in a tagged ViewHolder, so recycled rows
            // skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_mycoupon, null);
                holder.waynum_tv = (TextView) convertView.findViewById(R.id.waynum_tv);
                holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
                holder.threshold_tv = (TextView) convertView.findViewById(R.id.threshold_tv);
                holder.right_tv1 = (TextView) convertView.findViewById(R.id.right_tv1);
                holder.right_tv2 = (TextView) convertView.findViewById(R.id.right_tv2);
                holder.right_tv3 = (TextView) convertView.findViewById(R.id.right_tv3);
                holder.bg_ll = convertView.findViewById(R.id.bg_ll);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CouponBean bean = list.get(pos);
            holder.title_tv.setText(bean.getName());
            holder.threshold_tv.setText(bean.findThresholdText());
            holder.waynum_tv.setText(bean.findWayNumText());

            // A delete_time of 0 shows the active style with the remaining count. Any other value
            // shows the disabled background and a delisted label instead.
            if (bean.getDelete_time() == 0) {
                holder.bg_ll.setBackgroundResource(R.drawable.coupon_bg_pink);
                holder.right_tv3.setText("剩余数量：" + bean.getLeftcount());
                holder.threshold_tv.setBackgroundResource(R.drawable.red_circle_0);
            } else {
                holder.bg_ll.setBackgroundResource(R.drawable.coupon_bg_disable);
                holder.right_tv3.setText("已下架");
                holder.threshold_tv.setBackgroundResource(R.drawable.black_circle_0);
            }

            // Received and used counts are shown in both states.
            holder.right_tv1.setText("领取人数：" + bean.getReceivecount());
            holder.right_tv2.setText("已使用人数：" + bean.getUsedcount());
            return convertView;
        }
    }

    private static class ViewHolder {
        private TextView title_tv, threshold_tv;
        private View bg_ll;
        private TextView waynum_tv;
        private TextView right_tv1, right_tv2, right_tv3;
    }

    /**
     * Path appended to the base URL by both the first-page and load-more requests.
     */
    private String getApi() {
        return "shop/couponlist";
    }
}
