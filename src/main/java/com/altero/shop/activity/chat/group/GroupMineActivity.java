/*
 * Shows the user's chat groups in a pull-to-refresh paged list and opens a group chat when a row
 * is tapped. Every refresh goes through refresh(), which fetches the group list over HTTP,
 * replaces groupBeanList and its adapter, and rewrites the local group database when the counts
 * differ. A delayed auto refresh does the first load, and later reloads come from pulls, a
 * GROUP_LIST_UPDATE broadcast, or a successful return from the create screen. The click handler
 * reads groupBeanList, which is shared with the refresh callback.
 */
package com.altero.shop.activity.chat.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import com.altero.shop.bean.GroupBean;
import com.altero.shop.bean.GroupListResponse;
import com.altero.shop.rongcloud.SealUserInfoManager;
import com.altero.shop.rongcloud.server.broadcast.BroadcastManager;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.LogUtil;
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

import okhttp3.Response;

/**
 * 展示我的群组列表
 */
public class GroupMineActivity extends BaseActivity {

    /**
     * Request code for GroupCreateActivity, matched again in onActivityResult to decide whether to
     * reload.
     */
    private static final int GROUP_CREATE_REQUITE = 134; // 新建群组请求码

    private PtrSimpleFrameLayout mPtrFrame;
    private PagedListView pagedListView;
    /**
     * Replaced as a whole on each successful refresh; the item click handler indexes into whatever
     * list is current.
     */
    private List<GroupBean> groupBeanList;
    /**
     * Kept in a field so onDestroy can unregister the same receiver instance that initListener
     * registered.
     */
    private BroadcastReceiver groupListUpdateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_refresh_paged_title);
        initView();
        initListener();
    }

    private void initView(){
        this.initProgressDialog();
        setTitleName("我的群组");
        findViewById(R.id.title_right).setVisibility(View.GONE);

        pagedListView=(PagedListView)findViewById(R.id.paged_listview);
        mPtrFrame = (PtrSimpleFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setEnabledNextPtrAtOnce(true);
        mPtrFrame.setLoadingMinTime(600);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // Checks the list itself rather than the content view, so a pull starts a refresh
                // only when pagedListView is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pagedListView,
                        header);
            }
        });

        // Starts the first load through the same path as a manual pull: autoRefresh fires
        // onRefreshBegin, which calls refresh().
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 150);
        // Marks the list as having no further pages until the first response reports hasMore.
        pagedListView.onFinishLoading(false);

        //添加头view
        View header = LayoutInflater.from(this).inflate(R.layout.layout_group_header, null);
        // The empty listener makes the header absorb taps on its background; only the two buttons
        // inside it react.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        header.findViewById(R.id.group_search_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupMineActivity.this,GroupPublicActivity.class);
                startActivity(intent);
            }
        });
        header.findViewById(R.id.group_new_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupMineActivity.this,GroupCreateActivity.class);
                // The result comes back in onActivityResult under GROUP_CREATE_REQUITE.
                startActivityForResult(intent,GROUP_CREATE_REQUITE);
            }
        });
        pagedListView.addHeaderView(header);
    }

    private void refresh(){
        final HashMap<String, String> param = new HashMap<>();
        // Sends a GET with no parameters and parses the reply into GroupListResponse before
        // onComplete runs.
        OkHttpHelper.getInstance().get("http://203.0.113.10/api/chat/mygrouplist", param, new CompleteCallback<GroupListResponse>(GroupListResponse.class,getITopicApplication()) {
            @Override
            public void onComplete(Response response, GroupListResponse result) {
                // Ends the refresh animation before the success check, so the header is released
                // even when the result is not a success.
                mPtrFrame.refreshComplete();

                if (result.isSuccess()) {
                    groupBeanList = result.getData().getItems();
                    // Passes on the server's hasMore flag, so paging follows what the first page
                    // reported.
                    pagedListView.onFinishLoading(result.getData().hasMore());
                    // Builds a new adapter around the new list on each refresh instead of changing
                    // the old one.
                    MyListAdapter adapter = new MyListAdapter(GroupMineActivity.this, groupBeanList);
                    pagedListView.setAdapter(adapter);
                    if (groupBeanList.isEmpty()){
                        pagedListView.showEmptyFooter(GroupMineActivity.this, null);
                    }
                    // 本地数据库中的群数量与服务器不一致时，重新写入本地数据库
                    if(groupBeanList.size()!=SealUserInfoManager.getInstance().getGroupsFromDB().size()){
                        LogUtil.e("GroupMineAC 群数量不一致！");
                        // Only the counts are compared, so a different set of groups with the same
                        // count is left as is. If the server returns 5 groups and the DB holds 4,
                        // every stored group is deleted and all 5 are inserted.
                        SealUserInfoManager.getInstance().deleteGroups();
                        SealUserInfoManager.getInstance().insertGroupBeanListToDB(groupBeanList);
                    }
                }
            }
        });
    }

    private void initListener(){
        BackButtonListener();

        pagedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include header rows. With one header, position 1 maps to index 0. The
                // bound check skips any row past the data, such as a footer.
                if (position - pagedListView.getHeaderViewsCount() < groupBeanList.size()){
                    GroupBean bean = groupBeanList.get(position - pagedListView.getHeaderViewsCount());
                    RongIM.getInstance().startGroupChat(GroupMineActivity.this, bean.getGroupid(),bean.getName());
                }
            }
        });
        // Any GROUP_LIST_UPDATE broadcast reloads the list through autoRefresh.
        BroadcastManager.getInstance(getApplicationContext()).addAction("GROUP_LIST_UPDATE", groupListUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mPtrFrame.autoRefresh();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver first, so a broadcast after destruction cannot touch mPtrFrame.
        BroadcastManager.getInstance(getApplicationContext()).removeAction(groupListUpdateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GROUP_CREATE_REQUITE:
                // A cancelled create leaves the list as it is; only RESULT_OK reloads.
                if(resultCode == RESULT_OK){
                    mPtrFrame.autoRefresh();
                }
                break;
        }
    }

    /**
     * Holds the caller's list directly, so getCount and getView reflect that same instance.
     */
    private class MyListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<GroupBean> list;

        public MyListAdapter(Context context, List<GroupBean> list){
            this.list=list;
            this.mInflater=LayoutInflater.from(context);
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
            View view;
            // A row is inflated only when no recycled view is offered; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listitem_group, null);
                holder.introduce_tv = (TextView) view.findViewById(R.id.introduce_tv);
                holder.item_name=(TextView)view.findViewById(R.id.item_name);
                holder.member_count_tv=(TextView)view.findViewById(R.id.member_count_tv);
                holder.avatar=(ImageView)view.findViewById(R.id.avatar_iv);
                view.setTag(holder);
            }
            else {
                view=convertView;
                holder=(ViewHolder )view.getTag();
            }

            GroupBean bean=list.get(position);

            // Builds the avatar URL from the group's picture file name and shows
            // group_avator_default as the fallback image.
            GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(bean.getPicture(), true), R.drawable.group_avator_default, holder.avatar);
            holder.item_name.setText(bean.getName() + "");
            holder.member_count_tv.setText(bean.getMemberCount()+"人");
            // A null or empty introduction shows the placeholder "无介绍" instead of a blank line.
            holder.introduce_tv.setText(TextUtils.isEmpty(bean.getIntroduce()) ? "无介绍" : bean.getIntroduce());
            return view;
        }
    }

    /**
     * Static, so each row caches its view lookups without holding a reference to the activity.
     */
    private static class ViewHolder {

        private ImageView avatar;
        private TextView item_name;
        private TextView introduce_tv;
        private TextView member_count_tv;
    }

}
