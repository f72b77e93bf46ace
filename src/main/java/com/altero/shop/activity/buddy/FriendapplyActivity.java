/*
 * Shows the current user's incoming friend requests in a paged, pull-to-refresh list and lets the
 * user accept pending ones. A pull, or the automatic one fired shortly after setup, calls
 * requireFirstPageDate. That method replaces list and the adapter and sets pageNumber to 2.
 * Reaching the end of the list then runs the load-more listener, which appends the next page to
 * the same list and advances pageNumber. Accepting a request posts it to the server, marks the row
 * done and adds the sender to the local buddy store if absent.
 */
package com.altero.shop.activity.buddy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.bean.BaseResponse;
import com.altero.shop.bean.BuddyBean;
import com.altero.shop.bean.FriendapplyBean;
import com.altero.shop.bean.FriendapplyListResponse;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.DBReq;
import com.altero.shop.tools.NetWorkCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.GlideLoaderUtil;
import com.altero.shop.views.PagedListView;
import com.altero.shop.views.PtrSimpleFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class FriendapplyActivity extends BaseActivity {

    private PagedListView pagedListView;
    /**
     * Page asked for by the next load-more; set to 2 once page 1 arrives and raised by one after
     * each page that is appended.
     */
    private int pageNumber = 1;
    /**
     * Backing data shared with the adapter; replaced on each refresh, appended to on load-more,
     * and null until the first page succeeds.
     */
    private List<FriendapplyBean> list;
    /**
     * Shown by the list only when the first page comes back with no items.
     */
    private View mEmptyLayout;
    private PtrSimpleFrameLayout mPtrFrame;
    private MemberAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_refresh_paged_title);
        initView();
        initListener();
    }

    private void initView() {
        initProgressDialog();
        setTitleName("好友申请");
        findViewById(R.id.title_right).setVisibility(View.GONE);
        mEmptyLayout = LayoutInflater.from(this).inflate(R.layout.listview_empty, null);
        pagedListView = (PagedListView) findViewById(R.id.paged_listview);

        mPtrFrame = (PtrSimpleFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Lets a new pull start as soon as the previous one ends, and keeps the header open for at
        // least 600 ms even if the response is faster.
        mPtrFrame.setEnabledNextPtrAtOnce(true);
        mPtrFrame.setLoadingMinTime(600);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requireFirstPageDate();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the list is scrolled to its top, so a swipe
                // inside the list scrolls it instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pagedListView, header);
            }
        });
        // autoRefresh opens the header and calls onRefreshBegin, so the first page is fetched 150
        // ms after setup through the same path as a manual pull.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 150);


        // Calls readAllApply and notityBuddyRemindCount on the application's managers each time
        // this screen is created.
        getITopicApplication().getRongCloudManager().readAllApply();
        getITopicApplication().getFollowManager().notityBuddyRemindCount();
    }

    /**
     * Fetches page 1 for the current user and rebuilds the list from scratch; it is reached only
     * through the refresh handler.
     */
    private void requireFirstPageDate() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", getUserID());
        params.put("page", "" + 1);
        OkHttpHelper.getInstance().get("http://203.0.113.10/api/buddy/applylist", params,
                new NetWorkCallback<FriendapplyListResponse>(FriendapplyListResponse.class, getITopicApplication()) {
                    @Override
                    public void onSuccess(Response response, FriendapplyListResponse t) {
                        // The header is closed before the success check, so it also closes when
                        // the server reports an error.
                        mPtrFrame.refreshComplete();
                        if (t.isSuccess()) {
                            list = t.getData().getItems();
                            // hasMore tells the paged list whether to keep asking for pages when
                            // the bottom is reached.
                            pagedListView.onFinishLoading(t.getData().hasMore());
                            // A new adapter is built because list itself was replaced; notifying
                            // the old adapter would leave it showing the old list object.
                            adapter = new MemberAdapter(FriendapplyActivity.this, list);
                            pagedListView.setAdapter(adapter);
                            // Page 1 is now shown, so the next load-more asks for page 2.
                            pageNumber = 2;
                            // Example: zero items shows the empty layout; one or more items clear
                            // it.
                            pagedListView.setEmptyView(list.isEmpty() ? mEmptyLayout : null);
                        } else {
                            // Reports no more pages, so the list stops asking for another one
                            // after an error.
                            pagedListView.onFinishLoading(false);
                            showErrorToast(t.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        // A network failure also closes the header and ends loading, but shows no
                        // message.
                        mPtrFrame.refreshComplete();
                        pagedListView.onFinishLoading(false);
                    }
                });
    }

    private void initListener() {
        BackButtonListener();
        // Appends to list, which the adapter also holds, so notifyDataSetChanged is enough to show
        // the new rows.
        pagedListView.setOnLoadMoreListener(new PagedListView.OnLoadMoreListener() {
            @Override
            public void onLoadMoreItems() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", getUserID());
                params.put("page", "" + pageNumber);
                // Unlike the page-1 request, this one also sends the roomid extra taken from the
                // launching intent.
                params.put("roomid", "" + getIntent().getStringExtra("roomid"));

                OkHttpHelper.getInstance().get("http://203.0.113.10/api/buddy/applylist", params,
                        new NetWorkCallback<FriendapplyListResponse>(FriendapplyListResponse.class, getITopicApplication()) {
                            @Override
                            public void onSuccess(Response response, FriendapplyListResponse t) {
                                if (t.isSuccess()) {
                                    list.addAll(t.getData().getItems());
                                    adapter.notifyDataSetChanged();
                                    pagedListView.onFinishLoading(t.getData().hasMore());
                                    // pageNumber advances only on success; after an error it still
                                    // holds the number of the page that failed.
                                    pageNumber++;
                                } else {
                                    pagedListView.onFinishLoading(false);
                                    showErrorToast(t.getMessage());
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
                // ListView positions include header views, so they are subtracted to index list;
                // with one header, position 1 maps to item 0.
                FriendapplyBean bean = list.get(position - pagedListView.getHeaderViewsCount());
                jumpToHisInfoActivity(bean.getUserid(), bean.getName(), bean.getAvatar());
            }
        });
    }


    /**
     * Caches a row's child views on the row through setTag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private ImageView avator;
        private Button item_btn;
        private TextView item_name;
        private TextView item_content;
        private TextView done_tv;
    }

    /**
     * Binds each application row to its avatar, name and message, plus an accept button when
     * status is 0 or a done label otherwise.
     */
    private class MemberAdapter extends BaseAdapter {

        private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局

        /**
         * Same list object the activity holds, so appends made there appear after
         * notifyDataSetChanged.
         */
        private List<FriendapplyBean> list;

        /* 构造函数*/
        public MemberAdapter(Context context, List<FriendapplyBean> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final FriendapplyBean item;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_friendapply, null);

                holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.done_tv = (TextView) convertView.findViewById(R.id.done_tv);
                holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
                holder.item_btn = (Button) convertView.findViewById(R.id.item_btn);
                holder.avator = (ImageView) convertView.findViewById(R.id.avator);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // item is final so the click listener below captures the application bound now; the
            // listener is set again on every bind because rows are recycled across positions.
            item = list.get(position);
            GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(item.getAvatar(), true), R.drawable.user_photo, holder.avator);
            // Appending "" turns a null name or content into the text "null" instead of passing
            // null to setText.
            holder.item_name.setText(item.getName() + "");
            holder.item_content.setText(item.getContent() + "");


            // Example: a pending request has status 0 and shows the button; after a successful
            // accept it holds 1 and the row shows the done label.
            if (item.getStatus() == 0) {
                holder.item_btn.setVisibility(View.VISIBLE);
                holder.done_tv.setVisibility(View.GONE);
            } else {
                holder.item_btn.setVisibility(View.GONE);
                holder.done_tv.setVisibility(View.VISIBLE);
            }

            holder.item_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog stays up until onComplete dismisses it, whatever the
                    // result.
                    progress.show();
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", FriendapplyActivity.this.getUserID());
                    params.put("applyid", item.getApplyid());
                    OkHttpHelper.getInstance().post("http://203.0.113.10/api/buddy/applyconfirm", params, new CompleteCallback<BaseResponse>(BaseResponse.class, getITopicApplication()) {
                        @Override
                        public void onComplete(Response response, BaseResponse t) {
                            progress.dismiss();
                            if (t.isSuccess()) {

                                // Updating the bean and refreshing the adapter redraws this row as
                                // done without reloading the list from the server.
                                item.setStatus(1);
                                MemberAdapter.this.notifyDataSetChanged();

                                // Inserts the sender into the local buddy store only when that
                                // user id is not already there, so a second accept adds no
                                // duplicate.
                                if (!DBReq.getInstence(getITopicApplication()).checkBuddyExist(item.getUserid())) {
                                    BuddyBean buddy = new BuddyBean();
                                    buddy.setUserid(item.getUserid());
                                    buddy.setName(item.getName());
                                    buddy.setAvatar(item.getAvatar());
                                    // Uses the same first-letter rule that PinyinComparator sorts
                                    // buddies by.
                                    buddy.setFirstletter(PinyinComparator.firstLetter(item.getName()));
                                    DBReq.getInstence(getITopicApplication()).addBuddyBean(buddy);
                                    // Notifies the follow manager only when a buddy was actually
                                    // inserted.
                                    getITopicApplication().getFollowManager().notityBuddyChange();
                                }

                            } else {
                                showErrorToast(t.getMessage());
                            }

                        }
                    });

                }
            });

            return convertView;
        }
    }

}
