/*
 * Shows a pull-to-refresh, paged list of reminder entries for the current user, of the kind chosen
 * by the "remindType" intent extra. A refresh always fetches page 1 and replaces the list and
 * adapter. Reaching the end of the list fetches page pageNumber and appends it to that same list,
 * so both paths share list, adapter and pageNumber. Each row shows who acted, what they wrote and
 * a preview of the topic, and tapping a row opens the comments screen for that topic's tid. For
 * types 1 and 2, opening the screen also marks those items as read and broadcasts the change.
 */
package com.altero.shop.activity.chat;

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
import com.altero.shop.activity.topic.comment.TopicCommentsActivity;
import com.altero.shop.bean.RemindBean;
import com.altero.shop.bean.RemindListResponse;
import com.altero.shop.manager.FaceManager;
import com.altero.shop.rongcloud.server.broadcast.BroadcastManager;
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

import okhttp3.Request;
import okhttp3.Response;

public class RemindActivity extends BaseActivity {

    /**
     * Replaced on each first-page load and appended to on each load-more; the adapter holds this
     * same reference, so appended items appear after notifyDataSetChanged.
     */
    private List<RemindBean> list;

    private MemberAdapter adapter;
    private PagedListView pagedListView;
    private PtrSimpleFrameLayout mPtrFrame;

    private View mEmptyLayout;

    /**
     * Next page to request on load-more. A first-page load resets it to 2 and each successful
     * load-more adds one, so after a refresh and one more page it is 3.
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
     * The first data request is not made here directly; it comes from the delayed auto-refresh,
     * which calls onRefreshBegin.
     */
    private void initView(){
        initProgressDialog();
        findViewById(R.id.title_right).setVisibility(View.GONE);
        // Inflated without a parent and attached only when the first page comes back empty.
        mEmptyLayout = LayoutInflater.from(this).inflate(R.layout.listview_empty, null);
        pagedListView = (PagedListView) findViewById(R.id.paged_listview);
        pagedListView.setDivider(getResources().getDrawable(R.drawable.clear_color));
        pagedListView.setDividerHeight((int) getResources().getDimension(R.dimen.item_space));

        mPtrFrame = (PtrSimpleFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Header behaviour settings for the pull-to-refresh frame, including a 600 ms minimum
        // loading time.
        mPtrFrame.setEnabledNextPtrAtOnce(true);
        mPtrFrame.setLoadingMinTime(600);
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requireFirstPageDate();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start a refresh only when the paged list itself is scrolled to its
                // top; the list is checked instead of the content view the frame passes in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pagedListView, header);
            }
        });
        // Starts a refresh 150 ms after setup, which triggers onRefreshBegin and so loads page 1
        // without the user pulling.
        mPtrFrame.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 150);


        // The extra must hold a decimal integer string, since parseInt throws otherwise. The same
        // string is sent to the server as remindtype. Values other than 1, 2 and 3 leave the title
        // unchanged.
        switch (Integer.parseInt(getIntent().getStringExtra("remindType"))){
            case 1:
                setTitleName("评论");
                getITopicApplication().getRongCloudManager().readAllComment();
                // Notifies other receivers registered with BroadcastManager that the new-comment
                // state changed, after all comments were marked read above.
                BroadcastManager.getInstance(getApplicationContext()).sendBroadcast("received_cmdmessage", "NewComment", 1);
                break;
            case 2:
                setTitleName("赞");
                getITopicApplication().getRongCloudManager().readAllPraise();
                BroadcastManager.getInstance(getApplicationContext()).sendBroadcast("received_cmdmessage", "NewPraise", 1);
                break;
            case 3:
                setTitleName("@我");
                break;
        }
    }

    /**
     * Always requests page 1. Both callbacks call refreshComplete, so the refresh header collapses
     * whether the request succeeds, is rejected or fails.
     */
    private void requireFirstPageDate() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getUserID());
        params.put("remindtype", getIntent().getStringExtra("remindType"));
        params.put("page", "1");
        OkHttpHelper.getInstance().get("http://203.0.113.10/api/remind/getlist",
                params,new NetWorkCallback<RemindListResponse>(RemindListResponse.class,getITopicApplication()) {
                    @Override
                    public void onSuccess(Response response, RemindListResponse remindBeanResponse) {
                        mPtrFrame.refreshComplete();
                        if(remindBeanResponse.isSuccess()){
                            list = remindBeanResponse.getData().getItems();
                            // Tells the paged list whether to keep firing load-more when the user
                            // reaches the end.
                            pagedListView.onFinishLoading(remindBeanResponse.getData().hasMore());
                            // A new adapter is built around the new list, dropping any pages
                            // appended earlier.
                            adapter = new MemberAdapter(RemindActivity.this, list);
                            pagedListView.setAdapter(adapter);
                            pageNumber = 2;
                            // Cleared when there are items, so an empty view from an earlier empty
                            // result does not stay attached.
                            pagedListView.setEmptyView(list.isEmpty() ? mEmptyLayout : null);
                        }else {
                            // Passing false stops further load-more calls until the next refresh.
                            pagedListView.onFinishLoading(false);
                            showErrorToast(remindBeanResponse.getMessage());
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
     * Cached in each row's tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        private ImageView avator;
        private TextView header_name,content;
        private TextView header_time,topic_name_tv,topic_content_tv;
        private ImageView topic_imageview;
    }

    /**
     * Binds each RemindBean to a listitem_remind row. It reads from the list it is given, which is
     * the activity's list.
     */
    private class MemberAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<RemindBean> list;
        private FaceManager faceManager;

        public MemberAdapter(Context context, List<RemindBean> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(context);
            faceManager = getITopicApplication().getFaceManager();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the bean; the click handler reads the bean from
            // list itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;

            // A null convertView means no recycled row is available, so a row is inflated and its
            // holder is stored; otherwise the stored holder is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_remind, null);
                viewHolder.avator = (ImageView) convertView.findViewById(R.id.avator);
                viewHolder.header_name = (TextView) convertView.findViewById(R.id.header_name);
                viewHolder.content = (TextView) convertView.findViewById(R.id.content);
                viewHolder.header_time = (TextView) convertView.findViewById(R.id.header_time);

                viewHolder.topic_imageview = (ImageView)convertView.findViewById(R.id.topic_imageview);

                viewHolder.topic_name_tv = (TextView)convertView.findViewById(R.id.topic_name_tv);
                viewHolder.topic_content_tv = (TextView)convertView.findViewById(R.id.topic_content_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            RemindBean remindBean = list.get(position);

            // The avatar URL is built from the stored file name by getQiniuUrlByFileName, with
            // user_photo shown until it loads.
            GlideLoaderUtil.getInstance().loadImage(
                    ValueUtil
                            .getQiniuUrlByFileName(
                                    remindBean.getComment_user_avatar(), true),
                    R.drawable.user_photo, viewHolder.avator);

            viewHolder.header_time.setText(remindBean.getTimeString());
            // String concatenation turns a null name into the text "null" instead of throwing.
            viewHolder.header_name.setText(""+remindBean.getComment_user_name());
            // Comment text goes through FaceManager to become a spannable, so it is set with the
            // SPANNABLE buffer type.
            viewHolder.content.setText(faceManager.convertNormalStringToSpannableString(RemindActivity.this,remindBean.getComment_content()), TextView.BufferType.SPANNABLE);

            // The topic thumbnail uses the small URL of the first picture when the topic has any;
            // otherwise it uses the topic author's avatar. Both use picture_placeholder.
            if(remindBean.getPictures() != null && !remindBean.getPictures().isEmpty()){
                GlideLoaderUtil.getInstance().loadImage(
                        remindBean.getPictures().get(0).findSmallUrl(RemindActivity.this,false),
                        R.drawable.picture_placeholder, viewHolder.topic_imageview);
            }else {
                //没有图片时显示头像
                GlideLoaderUtil.getInstance().loadImage(
                        ValueUtil
                                .getQiniuUrlByFileName(
                                        remindBean.getTopic_user_avatar(), true),
                        R.drawable.picture_placeholder, viewHolder.topic_imageview);
            }

            viewHolder.topic_name_tv.setText(""+remindBean.getTopic_user_name());
            viewHolder.topic_content_tv.setText(faceManager.convertNormalStringToSpannableString(RemindActivity.this,remindBean.getTopic_content()), TextView.BufferType.SPANNABLE);

            return convertView;
        }

    }

    /**
     * Registers the back button, load-more paging and row clicks. It runs after initView, because
     * it needs pagedListView.
     */
    private void initListener() {
        BackButtonListener();
        pagedListView.setOnLoadMoreListener(new PagedListView.OnLoadMoreListener() {
            @Override
            public void onLoadMoreItems() {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userid", getUserID());
                params.put("remindtype", getIntent().getStringExtra("remindType"));
                // pageNumber only moves forward on success, so after a rejected or failed request
                // the same page is asked for again next time.
                params.put("page", "" + pageNumber);

                OkHttpHelper.getInstance().get("http://203.0.113.10/api/remind/getlist", params ,
                        new NetWorkCallback<RemindListResponse>(RemindListResponse.class,getITopicApplication()) {

                            @Override
                            public void onSuccess(Response response, RemindListResponse remindBeanResponse) {
                                if(remindBeanResponse.isSuccess()){
                                    // Appends into the list the adapter already holds, so
                                    // notifyDataSetChanged alone shows the new rows.
                                    list.addAll(remindBeanResponse.getData().getItems());
                                    adapter.notifyDataSetChanged();
                                    pagedListView.onFinishLoading(remindBeanResponse.getData().hasMore());
                                    // Advanced only after the page was added.
                                    pageNumber++;
                                }else{
                                    //加载失败
                                    pagedListView.onFinishLoading(false);
                                    showErrorToast(remindBeanResponse.getMessage());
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
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // ListView positions count header views, so the header count is subtracted to get
                // the list index. With one header, tapping position 1 gives index 0.
                RemindBean remindBean = list.get(position - pagedListView.getHeaderViewsCount());
                Intent intent = new Intent(RemindActivity.this, TopicCommentsActivity.class);
                intent.putExtra("tid",remindBean.getTid());
                startActivity(intent);
            }
        });
    }
}
