/*
 * Shows a paged, pull-to-refresh list of regions at one of three levels, chosen by the intent
 * extras: provinces when no code is given, the cities of provinceCode, or the areas of cityCode.
 * The first page loads through an automatic refresh soon after creation. Later pages come from the
 * list's load-more listener, and both call the same endpoint with the shared params plus a page
 * number. A tap either reports names and ids to the OnAreaSelected callback held by the
 * application's OtherManager and finishes, or opens a new instance one level deeper and finishes
 * this one. The loaders, the adapter and the click handler all share list and pageNumber.
 */
package com.altero.shop.activity.mine.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.bean.NameIDBean;
import com.altero.shop.bean.NameIdListResponse;
import com.altero.shop.manager.OtherManager;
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

public class AreaActivity extends BaseActivity {

	private PagedListView pagedListView;
	private View mEmptyLayout;
	private PtrSimpleFrameLayout mPtrFrame;
	/**
	 * Next page to request. A first-page load resets it to 2, and each successful extra page
	 * increments it.
	 */
	private int pageNumber = 1;
	/**
	 * Base query set once in initView. Each request copies it before adding "page", so the shared
	 * map never holds a page key.
	 */
	private HashMap<String,String> params;
	private List<NameIDBean> list;
	private MyAdapter adapter;
	private String provinceCode;
	private String cityCode;
	private String apiString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_refresh_paged_title);
		initView();
		initListener();
	}

	private void initView()
	{
		setTitleName(getIntent().getStringExtra("title"));
		findViewById(R.id.title_right).setVisibility(View.GONE);
		provinceCode = getIntent().getStringExtra("provinceCode");
		cityCode = getIntent().getStringExtra("cityCode");
		params = new HashMap<String, String>();
		// cityCode is checked first, so the deeper level wins. For example, with both codes set
		// the request goes to area/arealist with father_id = cityCode. With neither code set, no
		// father_id is sent.
		if (cityCode!=null){
			apiString = "area/arealist";
			params.put("father_id",cityCode);
		}else{
			if (provinceCode!=null){
				apiString = "area/citylist";
				params.put("father_id",provinceCode);
			}else{
				apiString = "area/provincelist";
			}
		}
		// Inflated without a parent. It is attached as the list's empty view only when the first
		// page has no rows.
		mEmptyLayout = LayoutInflater.from(this).inflate(R.layout.listview_empty, null);
		pagedListView = (PagedListView)findViewById(R.id.paged_listview);

		mPtrFrame = (PtrSimpleFrameLayout)findViewById(R.id.rotate_header_list_view_frame);
		mPtrFrame.setLoadingMinTime(600);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				requireFirstPageDate();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,pagedListView, header);
			}
		});

		// Starts the first load through the pull-to-refresh path, so the header animation and
		// onRefreshBegin run as they do for a manual pull.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 150);
	}



	/**
	 * Replaces list wholesale and builds a new adapter on every refresh. Both success and failure
	 * end the refresh animation.
	 */
	private void requireFirstPageDate() {
		HashMap<String,String> param = new HashMap<String, String>();
		param.putAll(params);
		param.put("page","1");
		OkHttpHelper.getInstance().get("http://203.0.113.10/api/" + apiString, param,new NetWorkCallback<NameIdListResponse>(NameIdListResponse.class,getITopicApplication()) {
			@Override
			public void onSuccess(Response response, NameIdListResponse result) {
				mPtrFrame.refreshComplete();
				if (result.isSuccess()){

					list = result.getData().getItems();
					// The blank-id row is inserted at index 0 only on a page-1 load. With
					// showUnlimit set, list always has at least this row, so the empty view is not
					// shown.
					if (getIntent().getBooleanExtra("showUnlimit",false)){
						NameIDBean bean = new NameIDBean();
						bean.setId("");
						bean.setName("不限");
						list.add(0,bean);
					}
					pagedListView.onFinishLoading(result.getData().hasMore());
					adapter = new MyAdapter(AreaActivity.this);
					pagedListView.setAdapter(adapter);
					pageNumber = 2;
					pagedListView.setEmptyView(list.isEmpty() ? mEmptyLayout : null);
				}
				else{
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

	private void initListener()
	{
		BackButtonListener();

		pagedListView.setOnLoadMoreListener(new PagedListView.OnLoadMoreListener()
		{
			@Override
			public void onLoadMoreItems()
			{
				// Uses the current pageNumber, which advances only on success. A failed page is
				// therefore requested again on the next load-more.
				HashMap<String,String> param = new HashMap<String, String>();
				param.putAll(params);
				param.put("page",pageNumber+"");
				OkHttpHelper.getInstance().get("http://203.0.113.10/api/" + apiString, param,new NetWorkCallback<NameIdListResponse>(NameIdListResponse.class,getITopicApplication()) {
					@Override
					public void onSuccess(Response response, NameIdListResponse result) {
						if (result.isSuccess()){
							boolean hasMore = result.getData().hasMore();
							List<NameIDBean> temp = result.getData().getItems();
							list.addAll(temp);
							adapter.notifyDataSetChanged();
							pagedListView.onFinishLoading(hasMore);
							pageNumber++;
						}
						else{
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
				// The click position counts the list's header rows, so the header count is
				// subtracted to index list.
				NameIDBean bean = list.get(position - pagedListView.getHeaderViewsCount());
				// An empty id is reported with the same name and id for province, city and area.
				if (bean.getId().equals("")){
					OtherManager.OnAreaSelected areaSelected = getITopicApplication().getOtherManage().getOnAreaSelected();
					if (areaSelected!=null){
						areaSelected.onAreaSelectedSuccess(bean.getName(),bean.getName(),bean.getName(),bean.getId(),bean.getId(),bean.getId());
					}
					finish();
					return;
				}
				// At area level the tapped row completes the selection. The province and city
				// names and codes come from this screen's extras.
				if (cityCode!=null){
					OtherManager.OnAreaSelected areaSelected = getITopicApplication().getOtherManage().getOnAreaSelected();
					if (areaSelected!=null){
						areaSelected.onAreaSelectedSuccess(getIntent().getStringExtra("provinceName"),getIntent().getStringExtra("cityName"),bean.getName(),provinceCode,cityCode,bean.getId());
					}
					finish();
				}
				else{
					if (provinceCode!=null){
						// With onlycity set, the chosen city ends the selection and is reported as
						// both city and area.
						if (getIntent().getBooleanExtra("onlycity",false)){
							OtherManager.OnAreaSelected areaSelected = getITopicApplication().getOtherManage().getOnAreaSelected();
							if (areaSelected!=null){
								areaSelected.onAreaSelectedSuccess(getIntent().getStringExtra("provinceName"),bean.getName(),bean.getName(),provinceCode,bean.getId(),bean.getId());
							}
							finish();
							return;
						}
						// Otherwise opens the area level for the chosen city and finishes this
						// screen, so Back does not return to the city list.
						Intent intent = new Intent(AreaActivity.this,AreaActivity.class);
						intent.putExtra("provinceCode",provinceCode);
						intent.putExtra("provinceName",getIntent().getStringExtra("provinceName"));
						intent.putExtra("cityCode",bean.getId());
						intent.putExtra("cityName",bean.getName());
						intent.putExtra("title",bean.getName());
						startActivity(intent);
						finish();
					}
					else {
						// At province level with onlycity set, ids in this fixed list are reported
						// directly as province, city and area, which skips the city level. Any
						// other id opens the city level.
						if (getIntent().getBooleanExtra("onlycity",false)){
							List<String> city = new ArrayList<String>();
							city.add("110000");
							city.add("120000");
							city.add("310000");
							city.add("500000");

							if (city.contains(bean.getId())){
								OtherManager.OnAreaSelected areaSelected = getITopicApplication().getOtherManage().getOnAreaSelected();
								if (areaSelected!=null){
									areaSelected.onAreaSelectedSuccess(bean.getName(),bean.getName(),bean.getName(),bean.getId(),bean.getId(),bean.getId());
								}
								finish();
								return;
							}
						}
						Intent intent = new Intent(AreaActivity.this,AreaActivity.class);
						intent.putExtra("provinceCode",bean.getId());
						intent.putExtra("provinceName",bean.getName());
						intent.putExtra("title",bean.getName());
						// The onlycity flag is passed on, so the city level also stops at city.
						intent.putExtra("onlycity",getIntent().getBooleanExtra("onlycity",false));
						startActivity(intent);
						finish();
					}
				}
			}
		});
	}

	/**
	 * Holds a row's text view. It is stored as the view tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		private TextView area_tv;
	}
	private class MyAdapter extends BaseAdapter {
		private ViewHolder viewHolder;
		private Context mContext;
		public MyAdapter(Context ctx) {
			mContext = ctx;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean. The click listener reads list directly
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_area, null);
				viewHolder.area_tv = (TextView) convertView.findViewById(R.id.area_tv);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Reads the shared list, so rows added by load-more appear after notifyDataSetChanged.
			viewHolder.area_tv.setText(list.get(position).getName());
			return convertView;
		}
	}
}
