/*
 * Shows a paged, pull-to-refresh list of public groups fetched from the server, and opens a group
 * chat when a row is tapped. A pull, or the automatic refresh scheduled at startup, loads page 1,
 * replaces the list and adapter, and sets pageNumber to 2. Each load-more request then fetches
 * pageNumber, appends to the same list the adapter holds, and increments pageNumber. Tapping a row
 * checks the locally stored groups. If the group is there the chat opens at once; otherwise the
 * user is joined, the group and its members are saved locally, and only then does the chat open.
 */
package com.altero.shop.activity.chat.group;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.bean.BaseResponse;
import com.altero.shop.bean.GroupBean;
import com.altero.shop.bean.GroupListResponse;
import com.altero.shop.rongcloud.SealUserInfoManager;
import com.altero.shop.rongcloud.db.Groups;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.NetWorkCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.GlideLoaderUtil;
import com.altero.shop.views.PagedListView;
import com.altero.shop.views.PtrSimpleFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 公开群
 */
public class GroupPublicActivity extends BaseActivity{

    /**
     * Inflated once, and attached as the list's empty view only when the first page comes back
     * with no items.
     */
    private View mEmptyLayout;
    private PagedListView pagedListView;
    private PtrSimpleFrameLayout mPtrFrame;
    private MyListAdapter adapter;
    /**
     * The first page replaces this list and load-more appends to it in place. It stays null until
     * a first page has succeeded.
     */
    private List<GroupBean> list;

    /**
     * 加载的页码
     */
    private int pageNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_refresh_paged_title);
        initView();
        initListener();
    }

    /**
     * Connects the pull-to-refresh frame to a reload of page 1 and schedules a refresh, so the
     * first page is fetched without user action.
     */
    private void initView() {
        initProgressDialog();
        setTitleName("公开群");
        findViewById(R.id.title_right).setVisibility(View.GONE);
        mEmptyLayout = LayoutInflater.from(this).inflate(R.layout.listview_empty, null);
        pagedListView = (PagedListView)findViewById(R.id.paged_listview);
        mPtrFrame = (PtrSimpleFrameLayout)findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setEnabledNextPtrAtOnce(true);
        // Keeps the refresh header visible for at least 600 ms, even when the response arrives
        // sooner.
        mPtrFrame.setLoadingMinTime(600);
        mPtrFrame.setPtrHandler(
                new PtrHandler() {
                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        requireFirstPageDate();
                    }

                    @Override
                    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                        // A pull is allowed only when the list is scrolled to its top; the check
                        // uses pagedListView rather than the content view passed in.
                        return PtrDefaultHandler.checkContentCanBePulledDown(frame, pagedListView, header);
                    }
                }
        );
        // autoRefresh is posted to the frame with a 150 ms delay rather than called directly in
        // onCreate; it triggers onRefreshBegin and so the first page request.
        mPtrFrame.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrame.autoRefresh();
                    }
                },
                150);
    }

    /**
     * 请求第一页数据
     */
    private void requireFirstPageDate() {
        // Always requests page 1, whatever pageNumber holds, so a pull-to-refresh discards every
        // page loaded so far.
        HashMap<String, String> par = new HashMap<>();
        par.put("page", "1");
        OkHttpHelper.getInstance().get("http://203.0.113.1/api/chat/publicgrouplist", par, new NetWorkCallback<GroupListResponse>(GroupListResponse.class, getITopicApplication()) {
            @Override
            public void onSuccess(Response response, GroupListResponse groupListResponse) {
                // The refresh header is closed first, whether or not the server reports success.
                mPtrFrame.refreshComplete();
                if (groupListResponse.isSuccess()) {
                    list = groupListResponse.getData().getItems();
                    // 指定listview是否还有数据可以加载
                    pagedListView.onFinishLoading(groupListResponse.getData().hasMore());
                    // A new adapter is built around the new list instead of notifying the old one,
                    // because list now refers to a different object than the old adapter holds.
                    adapter = new MyListAdapter(GroupPublicActivity.this, list);
                    pagedListView.setAdapter(adapter);
                    // The next load-more request therefore asks for page 2.
                    pageNumber = 2;
                    // Passing null removes the empty view when items exist, for example after a
                    // refresh that follows an empty result.
                    pagedListView.setEmptyView(list.isEmpty() ? mEmptyLayout : null);
                } else {
                    // Handled like a last page: the list view is told there is nothing more to
                    // load, and the server's message is shown.
                    pagedListView.onFinishLoading(false);
                    showErrorToast(groupListResponse.getMessage());
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                mPtrFrame.refreshComplete();
                // A network failure is handled the same way, but without a toast.
                pagedListView.onFinishLoading(false);
            }
        });
    }

    private void initListener() {
        BackButtonListener();
        pagedListView.setOnLoadMoreListener(new PagedListView.OnLoadMoreListener() {
            @Override
            public void onLoadMoreItems() {
                HashMap<String, String> par = new HashMap<>();
                // pageNumber is 2 right after the first page and grows by one per successful
                // append; a failed request leaves it unchanged.
                par.put("page", pageNumber + "");
                OkHttpHelper.getInstance().get("http://203.0.113.1/api/chat/publicgrouplist", par, new NetWorkCallback<GroupListResponse>(GroupListResponse.class, getITopicApplication()) {
                    @Override
                    public void onSuccess(Response response, GroupListResponse groupListResponse) {
                        if (groupListResponse.isSuccess()) {
                            // Appends into the same list object the adapter holds, so
                            // notifyDataSetChanged is enough to show the new rows.
                            list.addAll(groupListResponse.getData().getItems());
                            adapter.notifyDataSetChanged();
                            pagedListView.onFinishLoading(groupListResponse.getData().hasMore());
                            pageNumber++;
                        } else {
                            pagedListView.onFinishLoading(false);
                            showErrorToast(groupListResponse.getMessage());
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
                // Converts the ListView position to an index into list by subtracting header rows;
                // with one header, position 3 maps to index 2.
                int pos = position - pagedListView.getHeaderViewsCount();
                final GroupBean bean = list.get(pos);
                // The locally stored groups decide whether the user already belongs to this group;
                // a null result leads to a join request, the same as no match.
                List<Groups> groupsFromDB = SealUserInfoManager.getInstance().getGroupsFromDB();
                boolean find = false;
                if (groupsFromDB != null) {
                    for (Groups groups : groupsFromDB) {
                        // Groups are matched by group id. The first match opens the chat and ends
                        // the loop.
                        if (groups.getGroupsId().equals(bean.getGroupid())) {
                            //本地有数据
                            find = true;
                            RongIM.getInstance().startGroupChat(GroupPublicActivity.this, bean.getGroupid(), bean.getName());
                            break;
                        }
                    }
                }
                if (!find) {
                    //本地没有数据
                    progress.show();
                    progress.setMessage("加入群组");
                    // The join request sends this group's id, with the current user's id as the
                    // only member.
                    HashMap<String, String> par = new HashMap<>();
                    par.put("groupid", bean.getGroupid());
                    par.put("members", getUserID());
                    OkHttpHelper.getInstance().post("http://203.0.113.1/api/chat/joingroup", par, new CompleteCallback<BaseResponse>(BaseResponse.class, getITopicApplication()) {
                        @Override
                        public void onComplete(Response response, BaseResponse baseResponse) {
                            // On success the group is stored locally before the chat opens, so a
                            // later tap finds it and skips the join. The stored record's last
                            // value is "0" when the current user owns the group and "1" otherwise.
                            if (baseResponse.isSuccess()) {
                                //加入成功
                                final Groups newGroup = new Groups(
                                        bean.getGroupid(),
                                        bean.getName(),
                                        ValueUtil.getQiniuUrlByFileName(bean.getPicture(), true),
                                        bean.getOwnerid().equals(getUserID()) ? "0" : "1");
                                SealUserInfoManager.getInstance().insertGroupsToDB(newGroup);
                                // Fetches and stores the group's members. The chat opens only if
                                // this succeeds; the progress dialog is dismissed on both
                                // outcomes.
                                SealUserInfoManager.getInstance().requireGroupMemberBeanAndInsert(
                                        newGroup.getGroupsId(),
                                        new SealUserInfoManager.ResultCallback() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                progress.dismiss();
                                                RongIM.getInstance().startGroupChat(GroupPublicActivity.this, bean.getGroupid(), bean.getName());
                                            }

                                            @Override
                                            public void onError(String errString) {
                                                // The group row is already stored at this point, so
                                                // the next tap opens the chat directly without
                                                // joining again.
                                                progress.dismiss();
                                            }
                                        });
                            } else {
                                progress.dismiss();
                                // The server refused the join: nothing is stored and the server's
                                // message is shown.
                                showErrorToast(baseResponse.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 列表适配器
     */
    private class MyListAdapter extends BaseAdapter {

        private List<GroupBean> list;

        private LayoutInflater mInflater;

        /**
         * Holds the activity's list object itself, so items appended there appear here after
         * notifyDataSetChanged.
         */
        public MyListAdapter(Context context, List<GroupBean> list) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row view is inflated once and then reused. The holder kept in its tag avoids
            // repeating findViewById when a row is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_group, null);
                holder.introduce_tv = (TextView) convertView.findViewById(R.id.introduce_tv);
                holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.member_count_tv = (TextView) convertView.findViewById(R.id.member_count_tv);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GroupBean bean = list.get(position);
            // The image URL is derived from the picture file name, and
            // R.drawable.group_avator_default is passed along as the default image.
            GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(bean.getPicture(), true),
                    R.drawable.group_avator_default, holder.avatar);
            // Concatenating with an empty string shows "null" rather than failing when the name is
            // missing.
            holder.item_name.setText(bean.getName() + "");
            // The member count is followed by 人, so 12 is shown as "12人".
            holder.member_count_tv.setText(bean.getMemberCount() + "人");
            // "无介绍" is shown when the introduction is null or empty.
            holder.introduce_tv.setText(TextUtils.isEmpty(bean.getIntroduce()) ? "无介绍" : bean.getIntroduce());
            return convertView;
        }
    }

    /**
     * Caches one row's child views and is stored as that row's tag.
     */
    private static class ViewHolder {
        private TextView member_count_tv;
        private TextView item_name;
        private TextView introduce_tv;
        private ImageView avatar;
    }
}
