/*
 * Shows the user list returned by the follow/fanslist endpoint as a paged, pull-to-refresh list. A
 * refresh, triggered automatically 150 ms after setup, requests page 1, builds a new adapter
 * around the returned list and sets pageNumber to 2. Load-more then requests pageNumber, appends
 * the rows to that same list and advances pageNumber. So list, adapter and pageNumber are shared
 * between the two paths, and load-more depends on a first page having loaded. Tapping a row opens
 * that user's info screen.
 */
package com.altero.shop.activity.mine;

import android.content.Context;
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
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class UserBaseActivity extends BaseActivity {

	private MyListAdapter adapter;
	private PagedListView pagedListView;
	private PtrSimpleFrameLayout mPtrFrame;
	private View mEmptyLayout;
	/**
	 * The next page that load-more will request. Starting at 1, it becomes 2 after a first-page
	 * load and grows by one after each appended page, so after a refresh and two load-mores it is
	 * 4.
	 */
	private int pageNumber = 1;
	/**
	 * The adapter holds this same list object, so addAll followed by notifyDataSetChanged is
	 * enough to show appended rows; each refresh swaps in a new list.
	 */
	private List<UserBaseBean> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_refresh_paged_title);
		initView();
		initListener();
	}
	private void initView() {
		initProgressDialog();
		setTitleName("我的粉丝");
		findViewById(R.id.title_right).setVisibility(View.GONE);
		// Inflated once with no parent and reused as the empty view whenever a refresh returns no
		// items.
		mEmptyLayout = LayoutInflater.from(this).inflate(R.layout.listview_empty, null);
		pagedListView = (PagedListView) findViewById(R.id.paged_listview);
		mPtrFrame = (PtrSimpleFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setEnabledNextPtrAtOnce(true);
        mPtrFrame.setLoadingMinTime(600);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
            	requireFirstPageDate();
            }
            
            @Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				//TODO  可以增加一个mEmptyLayout.getVisibility() != View.VISIBLE,当数据为空的时候禁止下拉刷新
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, pagedListView, header);
			}
        });
        mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Running autoRefresh fires onRefreshBegin, which loads the first page, so the
				// screen fills itself on open without a separate request.
				mPtrFrame.autoRefresh();
			}
		},150);
	}
	
	private void requireFirstPageDate() {
		Map<String, String> params = new HashMap<String, String>();
		// A refresh always asks for page 1, whatever pageNumber holds.
		params.put("page", "1");
		OkHttpHelper.getInstance().get("http://203.0.113.10/api/follow/fanslist", params, new NetWorkCallback<UserBaseListResponse>(UserBaseListResponse.class,getITopicApplication()) {

			@Override
			public void onSuccess(Response response,UserBaseListResponse result) {
				// refreshComplete runs on the success path and also in onFailure, so the refresh
				// header is released whatever the outcome.
				mPtrFrame.refreshComplete();
				if(result.isSuccess()){
					list = result.getData().getItems();
					pagedListView.onFinishLoading(result.getData().hasMore());
					// A new adapter around the new list replaces the old rows instead of appending
					// to them.
					adapter = new MyListAdapter(UserBaseActivity.this,list);
					pagedListView.setAdapter(adapter);
					pageNumber = 2;
					// A null empty view is passed when items exist, clearing any empty layout left
					// from an earlier empty refresh.
					pagedListView.setEmptyView(list.isEmpty() ? mEmptyLayout : null);
					resetFriendCount(result.getData().getTotal());
				}else{
					// Passes false, the same value the success path uses when the server reports
					// no more pages.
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
	private void resetFriendCount(int total) {
	}
	private void initListener() {
		BackButtonListener();
		
		pagedListView.setOnLoadMoreListener(new PagedListView.OnLoadMoreListener() {
			@Override
			public void onLoadMoreItems() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("page", pageNumber+"");
				OkHttpHelper.getInstance().get("http://203.0.113.10/api/follow/fanslist", params, new NetWorkCallback<UserBaseListResponse>(UserBaseListResponse.class,getITopicApplication()) {
					
					@Override
					public void onSuccess(Response response,UserBaseListResponse result) {
						if(result.isSuccess()){
							List<UserBaseBean> items = result.getData().getItems();
							list.addAll(items);
							adapter.notifyDataSetChanged();
							pagedListView.onFinishLoading(result.getData().hasMore());
							// pageNumber advances only on success, so after a failed or rejected
							// page the next load-more asks for the same page again.
							pageNumber++;
						}else{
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
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// The adapter position counts header views, so they are subtracted first: with one
				// header, tapping index 3 opens list item 2.
				UserBaseBean bean = list.get(index - pagedListView.getHeaderViewsCount());
				jumpToHisInfoActivity(bean.getUserid(),bean.getName(),bean.getAvatar());
			}
		});
	}
	
    private class MyListAdapter extends BaseAdapter {
    	private List<UserBaseBean> list;
		private LayoutInflater mInflater;
		@SuppressWarnings("unused")
		private Context mContext;
  
        public MyListAdapter(Context context,List<UserBaseBean> list) {
        	this.mContext = context;
            this.list = list;
            this.mInflater = LayoutInflater.from(context);
        }  
  
        public int getCount() {  
            return list.size();
        }  
  
        /**
         * Returns the position itself rather than the bean, so code that needs the row data reads
         * list directly, as the click listener does.
         */
        public Object getItem(int position) {
            return position;
        }  
  
        public long getItemId(int position) {  
            return position;  
        }  
  
        public View getView(int position, View convertView, ViewGroup parent) {  
            ViewHolder holder;  
            // Recycled rows reuse the ViewHolder stored as their tag, avoiding repeated
            // findViewById lookups; only new rows inflate the layout.
            if (convertView == null) {  
                holder = new ViewHolder();  
                convertView = mInflater.inflate(R.layout.listitem_user_simple, null);  
                holder.item_name = (TextView) convertView.findViewById(R.id.item_name);  
                holder.item_memo2 = (TextView) convertView.findViewById(R.id.item_memo2);  
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);  
                convertView.setTag(holder);  
            } else {  
                holder = (ViewHolder) convertView.getTag();  
            }  
            UserBaseBean bean = list.get(position);
            // The avatar file name is turned into a URL, with user_photo passed as the default
            // image for the view.
            UniversalLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(bean.getAvatar(),true), R.drawable.user_photo, holder.avatar);
            holder.item_name.setText(bean.getName()+"");
            // The creation time is shown as a string relative to now, as built by ValueUtil.
            holder.item_memo2.setText(ValueUtil.getTimeStringFromNow(bean.getCreate_time()));
            return convertView;  
        }  
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Caches a row's subviews; it is attached to the row with setTag and read back when the row is
	 * recycled.
	 */
	private static class ViewHolder {
		private TextView item_name;
		private ImageView avatar;
		private TextView item_memo2;
	}
}
