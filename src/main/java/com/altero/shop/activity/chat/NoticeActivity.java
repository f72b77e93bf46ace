/*
 * Shows the user's system notices as a paged list with pull-to-refresh. A refresh fetches page 1
 * and replaces both the list and its adapter; it is also triggered once automatically 150 ms after
 * setup. The load-more listener fetches page pageNumber and appends the results to that same list.
 * So pageNumber, list and adapter are state shared between the two loaders, and a successful
 * first-page load must set them before paging can append. Opening the screen also calls
 * readAllNotice on the app's RongCloud manager and sends a received_cmdmessage broadcast carrying
 * NewNotice and 1.
 */
package com.altero.shop.activity.chat;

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
import com.altero.shop.activity.topic.layout.PictureGridLayout;
import com.altero.shop.bean.NoticeBean;
import com.altero.shop.bean.NoticeListResponse;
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

public class NoticeActivity extends BaseActivity
{
	private PagedListView pagedListView;
	private PtrSimpleFrameLayout mPtrFrame;
	private MemberAdapter adapter;
	private List<NoticeBean> list;
	private View mEmptyLayout;
	/**
	 * Next page to request. It is set to 2 after a successful first-page load and incremented
	 * after each successful append, so it stays one past the last page loaded.
	 */
	private int pageNumber = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_refresh_paged_title);
		initView();
		initListener();
	}

	private void initView()
	{
		initProgressDialog();
		findViewById(R.id.title_right).setVisibility(View.GONE);

		// Inflated without a parent and given to the list as its empty view only when the first
		// page comes back empty.
		mEmptyLayout = LayoutInflater.from(this).inflate(R.layout.listview_empty, null);

		pagedListView=(PagedListView)findViewById(R.id.paged_listview);
		// A transparent divider whose height is item_space spaces the rows apart without drawing a
		// visible line.
		pagedListView.setDivider(getResources().getDrawable(R.drawable.clear_color));
		int space = (int) getResources().getDimension(R.dimen.item_space);
		pagedListView.setDividerHeight(space);

		mPtrFrame=(PtrSimpleFrameLayout)findViewById(R.id.rotate_header_list_view_frame);
		// 下拉刷新设置
		mPtrFrame.setEnabledNextPtrAtOnce(true);
		// Keeps the refresh header shown for at least 600 ms, so a fast response does not make it
		// flash.
		mPtrFrame.setLoadingMinTime(600);
		mPtrFrame.setPtrHandler(new PtrHandler()
		{
			@Override
			public void onRefreshBegin(PtrFrameLayout frame)
			{
				// 这里执行的是第一页刷新
				requireFirstPageDate();
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
			{
				// Refresh is allowed only when the list is scrolled to its top, so pulling down
				// mid-list scrolls the list instead.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, pagedListView, header);
			}
		});

		// Starts the first load 150 ms after setup by triggering the same pull-to-refresh path,
		// which calls requireFirstPageDate.
		mPtrFrame.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mPtrFrame.autoRefresh();
			}
		}, 150);

		setTitleName("系统通知");
		//还原没读消息
		getITopicApplication().getRongCloudManager().readAllNotice();
		BroadcastManager.getInstance(getApplicationContext()).sendBroadcast("received_cmdmessage", "NewNotice",1);
	}

	private void requireFirstPageDate()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", getUserID());
		params.put("page", "1");

		OkHttpHelper.getInstance().get("http://203.0.113.10/api/remind/noticelist", params, new NetWorkCallback<NoticeListResponse>(
				NoticeListResponse.class, getITopicApplication())
		{

			@Override
			public void onSuccess(Response response, NoticeListResponse resp)
			{
				// refreshComplete is called in both the success and failure callbacks, so the
				// refresh header closes whatever the outcome.
				mPtrFrame.refreshComplete();
				if (resp.isSuccess())
				{
					// A new adapter over the fresh list replaces any earlier one, which discards
					// previously appended pages; load-more then appends to this list and notifies
					// this adapter.
					list = resp.getData().getItems();
					// hasMore from the response tells PagedListView whether to keep offering
					// further pages.
					pagedListView.onFinishLoading(resp.getData().hasMore());
					adapter = new MemberAdapter(NoticeActivity.this, list);
					pagedListView.setAdapter(adapter);
					pageNumber = 2;
					// Clears the empty view when items exist, so it does not linger after an
					// earlier empty result.
					pagedListView.setEmptyView(list.isEmpty() ? mEmptyLayout : null);

				} else
				{
					pagedListView.onFinishLoading(false);
					showErrorToast(resp.getMessage());
				}
			}

			@Override
			public void onFailure(Request arg0, Exception arg1)
			{
				mPtrFrame.refreshComplete();
				pagedListView.onFinishLoading(false);
			}
		});

	}

	private void initListener()
	{
		BackButtonListener();
		pagedListView.setOnLoadMoreListener(new PagedListView.OnLoadMoreListener()
		{
			@Override
			public void onLoadMoreItems()
			{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userid", getUserID());
				// After a refresh pageNumber is 2, so the first load-more asks for page 2 and
				// moves to 3 on success; a failed or rejected page leaves pageNumber unchanged.
				params.put("page", pageNumber + "");
				OkHttpHelper.getInstance().get("http://203.0.113.10/api/remind/noticelist", params, new NetWorkCallback<NoticeListResponse>(
						NoticeListResponse.class, getITopicApplication())
				{
					@Override
					public void onSuccess(Response response, NoticeListResponse resp)
					{
						if (resp.isSuccess())
						{
							// Appends into the same list object the adapter holds, so
							// notifyDataSetChanged is enough to show the new rows.
							list.addAll(resp.getData().getItems());
							adapter.notifyDataSetChanged();
							pagedListView.onFinishLoading(resp.getData().hasMore());
							pageNumber++;
						} else
						{
							pagedListView.onFinishLoading(false);
							showErrorToast(resp.getMessage());
						}
					}

					@Override
					public void onFailure(Request arg0, Exception arg1)
					{
						pagedListView.onFinishLoading(false);
					}
				});
			}
		});

		pagedListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});
	}

	private class MemberAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private List<NoticeBean> list;
		private FaceManager faceManager;

		public MemberAdapter(Context context, List<NoticeBean> list)
		{
			this.list = list;
			this.mInflater = LayoutInflater.from(context);
			faceManager = getITopicApplication().getFaceManager();
		}

		public int getCount()
		{
			return list.size();
		}

		public Object getItem(int position)
		{
			// Returns the position itself, not the NoticeBean at that position.
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_notice, null);
				holder.avator = (ImageView) convertView.findViewById(R.id.avatar);
				holder.header_name = (TextView) convertView.findViewById(R.id.header_name);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.header_time = (TextView) convertView.findViewById(R.id.header_time);
				holder.pictureGridLayout=(PictureGridLayout) convertView.findViewById(R.id.pictureGridLayout);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}


				NoticeBean noticeBean = list.get(position);
				// TextUtils.isEmpty treats null as empty. Content is first turned into a spannable
				// string by the FaceManager, then its mentions become links. VISIBLE is set again
				// because a recycled row may have been hidden for an earlier item.
				if (TextUtils.isEmpty(noticeBean.getContent()))
				{
					holder.content.setVisibility(View.GONE);
				} else
				{
					holder.content.setVisibility(View.VISIBLE);
					holder.content.setText(faceManager.convertNormalStringToSpannableString(NoticeActivity.this, noticeBean.getContent()), TextView.BufferType.SPANNABLE);
					FaceManager.extractMention2Link(holder.content);
				}


				// A partyid of "0" gets a fixed system label and the launcher icon. Other notices
				// load the party's cover through Glide, with user_photo as placeholder, and show
				// the party name. Both branches set the avatar and the name, so a recycled row
				// never keeps the previous sender.
				if (noticeBean.getPartyid().equals("0"))
				{
					holder.header_name.setText("系统消息");
					holder.avator.setImageResource(R.drawable.ic_launcher);
				}
				else
				{
					GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(noticeBean.getPartyCover(), true), R.drawable.user_photo, holder.avator);
					holder.header_name.setText(noticeBean.getPartyName());
				}
				holder.header_time.setText(noticeBean.getTimeString());

			return convertView;
		}
	}

	/**
	 * Caches a row's child views in its tag, so recycled rows skip repeated findViewById lookups.
	 */
	private static class ViewHolder
	{
		private ImageView avator;
		private TextView header_name;
		private TextView content;
		private TextView header_time;
		private PictureGridLayout pictureGridLayout;
	}

}
