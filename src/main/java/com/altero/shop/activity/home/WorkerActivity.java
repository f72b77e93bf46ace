/*
 * Shows a pull-to-refresh, paged list of the workers for the current shop. A refresh, started on
 * its own 150 ms after creation, loads page 1 and builds a new adapter around that page's list.
 * Load-more then asks for pageNumber and appends to the same list object the adapter holds, so
 * notifyDataSetChanged shows the new rows. Tapping a row opens either a user's info screen or a
 * shop detail screen, depending on the row's type. Load-more depends on list and adapter, which
 * the first page sets.
 */
package com.altero.shop.activity.home;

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

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.shop.ShopDetailActivity;
import com.altero.shop.bean.UserBaseBean;
import com.altero.shop.bean.UserBaseListResponse;
import com.altero.shop.tools.NetWorkCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.UniversalLoaderUtil;
import com.altero.shop.views.PagedListView;
import com.altero.shop.views.PtrSimpleFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class WorkerActivity extends BaseActivity {
    private PagedListView pagedListView;
    private View mEmptyLayout;
    /**
     * The same object the adapter reads: page 1 replaces it, and later pages are appended to it.
     */
    private List<UserBaseBean> list;
    /**
     * Next page for load-more; it becomes 2 after page 1 and goes up by one after each successful
     * page.
     */
    private int pageNumber = 1;
    private MyListAdapter adapter;

    private PtrSimpleFrameLayout mPtrFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_refresh_paged_title);
        initView();
        initListener();
    }

    private void initView() {
        initProgressDialog();

        setTitleName("打工记录");
        View mTvTitleRight = findViewById(R.id.title_right);
        mTvTitleRight.setVisibility(View.GONE);
        // Inflated with no parent and used as the list's empty view only when page 1 has no items.
        mEmptyLayout = LayoutInflater.from(this).inflate(R.layout.listview_empty, null);
        pagedListView = (PagedListView) findViewById(R.id.paged_listview);
        mPtrFrame = (PtrSimpleFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setEnabledNextPtrAtOnce(true);

        mPtrFrame.setLoadingMinTime(600);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requireFirstPageDate();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list cannot scroll further up, so pulling
                // in the middle of the list scrolls it instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pagedListView, header);
            }
        });
        // The short delay lets the layout settle before autoRefresh, which calls onRefreshBegin
        // and so loads page 1.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 150);
    }

    /**
     * Loads page 1 for the shop and resets paging. It is used for every refresh, so a refresh
     * throws away the pages loaded so far.
     */
    private void requireFirstPageDate() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", "1");
        map.put("shopid", getITopicApplication().getMyUserBeanManager().getInstance().getShopid());
        OkHttpHelper.getInstance()
                .get("http://203.0.113.10/api/shop/workerlist", map,
                        new NetWorkCallback<UserBaseListResponse>(
                                UserBaseListResponse.class, getITopicApplication()) {
                            @Override
                            public void onSuccess(Response response,
                                                  UserBaseListResponse result) {
                                // The refresh ends before the result is checked, so the header
                                // closes on success and on failure alike.
                                mPtrFrame.refreshComplete();
                                if (result.isSuccess()) {
                                    list = result.getData().getItems();
                                    // The has-more flag decides whether the list keeps asking for
                                    // more pages.
                                    pagedListView.onFinishLoading(result.getData().hasMore());
                                    // A new adapter wraps the fresh list on each refresh, so that
                                    // later appends to list reach it.
                                    adapter = new MyListAdapter(WorkerActivity.this, list);
                                    pagedListView.setAdapter(adapter);
                                    // Page 1 is in, so the next load-more asks for page 2.
                                    pageNumber = 2;
                                    pagedListView.setEmptyView(list.isEmpty() ? mEmptyLayout : null);
                                    resetFriendCount(result.getData().getTotal());
                                } else {
                                    // False is passed as the has-more flag after an error, and a
                                    // toast shows the server message.
                                    pagedListView.onFinishLoading(false);
                                    showErrorToast(result.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                // A network failure also ends the refresh and stops paging, but
                                // shows no message.
                                mPtrFrame.refreshComplete();
                                pagedListView.onFinishLoading(false);
                            }

                        });
    }


    private void initListener() {
        BackButtonListener();
        // Asks for page pageNumber and appends the result to list in place.
        pagedListView.setOnLoadMoreListener(new PagedListView.OnLoadMoreListener() {
            @Override
            public void onLoadMoreItems() {
                HashMap<String, String> map = new HashMap<>();
                map.put("page", pageNumber + "");
                map.put("shopid", getITopicApplication().getMyUserBeanManager().getInstance().getShopid());
                OkHttpHelper.getInstance()
                        .get("http://203.0.113.10/api/shop/workerlist", map,
                                new NetWorkCallback<UserBaseListResponse>(
                                        UserBaseListResponse.class, getITopicApplication()) {
                                    @Override
                                    public void onSuccess(Response response,
                                                          UserBaseListResponse result) {
                                        if (result.isSuccess()) {
                                            List<UserBaseBean> items = result.getData().getItems();
                                            list.addAll(items);
                                            adapter.notifyDataSetChanged();
                                            pagedListView.onFinishLoading(result.getData().hasMore());
                                            // Only success moves the counter, so a failed page
                                            // keeps its number; starting from 2, two successful
                                            // loads leave it at 4.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the list's header rows, so they are subtracted to index the
                // data; with one header, position 3 maps to item 2.
                UserBaseBean user = list.get(position - pagedListView.getHeaderViewsCount());
                // Type 0 opens the user info screen with id, name and avatar; any other type opens
                // the shop detail screen with only the user id.
                if (user.getType() == 0) {
                    jumpToHisInfoActivity(user.getUserid(),
                            user.getName(),
                            user.getAvatar());
                } else {
                    Intent intent = new Intent(WorkerActivity.this, ShopDetailActivity.class);
                    intent.putExtra("to_userid", user.getUserid());
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void resetFriendCount(int total) {
    }


    /**
     * Reads the list it was given by reference, so items appended by the activity appear after
     * notifyDataSetChanged.
     */
    private class MyListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private List<UserBaseBean> list;

        public MyListAdapter(Context mContext, List<UserBaseBean> list) {
            this.mContext = mContext;
            this.list = list;
            mInflater = LayoutInflater.from(mContext);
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
            ViewHolder holder = null;
            // Only new rows are inflated, with their child views cached in a ViewHolder stored as
            // the tag; recycled rows get the holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater
                        .inflate(R.layout.listitem_user_simple, null);
                holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.item_memo2 = (TextView) convertView.findViewById(R.id.item_memo2);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UserBaseBean user = list.get(position);
            // ValueUtil turns the avatar file name into a URL, and user_photo is the fallback
            // drawable given to the loader.
            UniversalLoaderUtil.getInstance()
                    .loadImage(ValueUtil.getQiniuUrlByFileName(user.getAvatar(), true),
                            R.drawable.user_photo, holder.avatar);
            // Adding an empty string shows a null name as the text null.
            holder.item_name.setText("" + user.getName());
            // The creation time is shown relative to the present moment.
            holder.item_memo2.setText(ValueUtil.getTimeStringFromNow(user.getCreate_time()));
            return convertView;
        }

    }

    /**
     * Caches one row's child views so that getView does not look them up again on recycled rows.
     */
    private static class ViewHolder {
        private ImageView avatar;
        private TextView item_name;
        private TextView item_memo2;
    }
}
