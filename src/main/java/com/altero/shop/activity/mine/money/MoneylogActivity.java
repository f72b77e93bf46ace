/*
 * Shows the user's paged money and diamond log in a pull-to-refresh list. A header row opens the
 * withdrawal screen and a title button opens the recharge screen. The first page loads through the
 * refresh handler, which runs automatically shortly after setup and again whenever a launched
 * screen returns. Later pages are appended by the list's load-more listener. Both loaders write
 * into the single list the adapter reads, and pageNumber tracks which page to request next.
 */
package com.altero.shop.activity.mine.money;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.bean.MoneylogBean;
import com.altero.shop.bean.MoneylogListResponse;
import com.altero.shop.tools.NetWorkCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;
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

/**
 * 收支明细
 */
public class MoneylogActivity extends BaseActivity {
    private PtrSimpleFrameLayout mPtrFrame;

    private PagedListView pagedListView;
    private MemberAdapter adapter;
    /**
     * Shared with MemberAdapter by reference, so rows reach the screen by clearing or appending
     * here and then calling notifyDataSetChanged.
     */
    private List<MoneylogBean> list;
    private View mEmptyLayout;
    /**
     * Next page for load-more to request. It is reset to 2 after each first-page load and
     * incremented after each successful append.
     */
    private int pageNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_refresh_paged_title);
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        initProgressDialog();
        BackButtonListener();
        setTitleName("推客钱包");
        TextView txt = (TextView) findViewById(R.id.title_right);
        txt.setText("充值");
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent _intent = new Intent(MoneylogActivity.this, MineChargeActivity.class);
                MoneylogActivity.this.startActivityForResult(_intent, 1);
            }
        });


        mEmptyLayout = LayoutInflater.from(this).inflate(R.layout.listview_empty, null);

        pagedListView = (PagedListView) findViewById(R.id.paged_listview);
        mPtrFrame = (PtrSimpleFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setEnabledNextPtrAtOnce(true);
        // Keeps the refresh header visible for at least 600 ms, even when the reply is quicker.
        mPtrFrame.setLoadingMinTime(600);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every pull, and the automatic refresh below, reloads page 1 from scratch.
                requireFirstPageDate();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pagedListView, header);
            }
        });
        // autoRefresh runs onRefreshBegin, which makes the first data request; it is posted with a
        // 150 ms delay rather than called directly.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 150);

        // Inflated with the list as parent but not attached, then added as a header before
        // setAdapter, which older ListView versions require. Tapping it opens
        // MineTakeMoneyActivity in diamond mode with request code 2.
        View takeMoney = LayoutInflater.from(this).inflate(R.layout.header_moneylog_takemoney, pagedListView, false);
        takeMoney.setOnClickListener(v -> startActivityForResult(new Intent(this, MineTakeMoneyActivity.class).putExtra("takepoint", true), 2));
        pagedListView.addHeaderView(takeMoney);
        list = new ArrayList<MoneylogBean>();
        adapter = new MemberAdapter(this, list);
        pagedListView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads page 1 after any launched screen returns, whatever the request or result code,
        // so a recharge or withdrawal appears in the log.
        requireFirstPageDate();
    }

    /**
     * Replaces the list contents with page 1. On success the list is refilled, load-more follows
     * the server's hasMore, and pageNumber becomes 2. On an unsuccessful reply or a network
     * failure, the refresh header is released and onFinishLoading gets false.
     */
    private void requireFirstPageDate() {
        HashMap<String, String> itemParams = new HashMap<String, String>();
        itemParams.put("page", "1");
        OkHttpHelper.getInstance()
                .get("http://203.0.113.10/api/mission/moneylog", itemParams, new NetWorkCallback<MoneylogListResponse>(MoneylogListResponse.class, getITopicApplication()) {
                    @Override
                    public void onSuccess(Response response, MoneylogListResponse data) {
                        mPtrFrame.refreshComplete();
                        if (data.isSuccess()) {
                            list.clear();
                            list.addAll(data.getData().getItems());

                            pagedListView.onFinishLoading(data.getData().hasMore());
                            adapter.notifyDataSetChanged();


                            pageNumber = 2;
                        } else {
                            pagedListView.onFinishLoading(false);
                            showErrorToast(data.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        mPtrFrame.refreshComplete();
                        pagedListView.onFinishLoading(false);
                    }
                });
    }

    private void initListener() {
        // Requests pageNumber and appends its items. pageNumber advances only on success, so after
        // a failed or unsuccessful reply the same page number is requested next time.
        pagedListView.setOnLoadMoreListener(new PagedListView.OnLoadMoreListener() {
            @Override
            public void onLoadMoreItems() {
                HashMap<String, String> itemParams = new HashMap<String, String>();
                itemParams.put("page", pageNumber + "");
                OkHttpHelper.getInstance()
                        .get("http://203.0.113.10/api/mission/moneylog", itemParams, new NetWorkCallback<MoneylogListResponse>(MoneylogListResponse.class, getITopicApplication()) {
                            @Override
                            public void onSuccess(Response response, MoneylogListResponse data) {
                                if (data.isSuccess()) {
                                    List<MoneylogBean> tempList = data.getData().getItems();
                                    list.addAll(tempList);

                                    adapter.notifyDataSetChanged();
                                    pagedListView.onFinishLoading(data.getData().hasMore());
                                    pageNumber++;
                                } else {
                                    pagedListView.onFinishLoading(false);
                                    showErrorToast(data.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                pagedListView.onFinishLoading(false);
                            }
                        });
            }
        });
    }


    /**
     * Adapter over the activity's log list; each row shows the relative time, the remark and a
     * signed amount.
     */
    private class MemberAdapter extends BaseAdapter {
        private List<MoneylogBean> list;
        private LayoutInflater mInflater;

        public MemberAdapter(Context context, List<MoneylogBean> list) {
            this.list = list;
            mInflater = LayoutInflater.from(context);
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: only when convertView is null is a new row inflated and its three
            // TextViews cached in a ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_moneylog, null);

                holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
                holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
                holder.item_price = (TextView) convertView.findViewById(R.id.item_price);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MoneylogBean item = list.get(position);
            holder.item_time.setText(ValueUtil.getTimeStringFromNow(item.getCreate_time()));
            holder.item_content.setText(item.getRemark());
            // Positive amounts get a "+" prefix and red text; zero and negative amounts get no
            // added sign and dark green text. money_type 2 is formatted by
            // ValueUtil.findMoneyString and labelled "余额". Any other type shows the raw number
            // with "钻石", so money_add 50 reads "+50钻石".
            if (item.getMoney_add() > 0) {
                if (item.getMoney_type() == 2) {
                    holder.item_price.setText("+" + ValueUtil.findMoneyString(item.getMoney_add()) + "余额");
                } else {
                    holder.item_price.setText("+" + item.getMoney_add() + "钻石");
                }
                holder.item_price.setTextColor(getResources().getColor(R.color.red_color));
            } else {
                if (item.getMoney_type() == 2) {
                    holder.item_price.setText(ValueUtil.findMoneyString(item.getMoney_add()) + "余额");
                } else {
                    holder.item_price.setText(item.getMoney_add() + "钻石");
                }
                holder.item_price.setTextColor(getResources().getColor(R.color.green_dark_color));
            }
            return convertView;
        }

    }

    /**
     * Caches a row's three TextViews so getView skips findViewById on recycled rows.
     */
    private static class ViewHolder {
        private TextView item_content, item_time, item_price;
    }
}
