/*
 * Searches users by keyword and shows the results in a paged, pull-to-refresh list. The send
 * button starts a search by triggering the refresh. The refresh handler fetches page 1 for the
 * trimmed keyword, replaces list and the adapter, and sets pageNumber to 2. Reaching the end of
 * the list fetches later pages and appends them to the same list. Every request is tagged with the
 * activity so onDestroy can cancel those still pending, and tapping a result opens a profile or a
 * shop page depending on its type.
 */
package com.altero.shop.activity.buddy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.shop.ShopDetailActivity;
import com.altero.shop.bean.UserBaseBean;
import com.altero.shop.bean.UserBaseListResponse;
import com.altero.shop.tools.CompleteCallback;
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

import okhttp3.Response;

public class SearchMemberActivity extends BaseActivity {

    private PagedListView listView;
    /**
     * Page asked for by the next load-more; set to 2 once page 1 arrives and raised by one after
     * each page that is appended.
     */
    private int pageNumber = 0;
    /**
     * Null until the first search succeeds; after that it is shared with the adapter.
     */
    private List<UserBaseBean> list;
    private View mEmptyLayout;
    private PtrSimpleFrameLayout mPtrFrame;
    private MemberAdapter adapter;
    private EditText searchbar_et;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_member);
        initView();
        initListener();
    }

    private void initView() {
        initProgressDialog();
        listView = (PagedListView) findViewById(R.id.paged_listview);

        mPtrFrame = (PtrSimpleFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Lets a new pull start as soon as the previous one ends, and keeps the header open for at
        // least 600 ms.
        mPtrFrame.setEnabledNextPtrAtOnce(true);
        mPtrFrame.setLoadingMinTime(600);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requireFirstPageDate();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        mEmptyLayout = LayoutInflater.from(this).inflate(R.layout.listview_empty, null);
        searchbar_et = (EditText) findViewById(R.id.searchbar_et);
        // Opens the keyboard on the search box 150 ms after setup; no search runs until the user
        // presses send or pulls.
        searchbar_et.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(searchbar_et);
            }
        }, 150);
    }

    /**
     * Fetches page 1 for the text currently in the search box; a pull with an empty box still
     * sends the request with an empty keyword.
     */
    private void requireFirstPageDate() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "1");
        params.put("keyword", searchbar_et.getText().toString().trim() + "");
        // Passing this activity as the tag lets onDestroy cancel the request.
        OkHttpHelper.getInstance().get("http://203.0.113.10/api/user/getlist", params, this, new CompleteCallback<UserBaseListResponse>(UserBaseListResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, UserBaseListResponse t) {
                // The header is closed before the success check, so it closes on every response.
                mPtrFrame.refreshComplete();
                if (t.isSuccess()) {
                    list = t.getData().getItems();
                    listView.onFinishLoading(t.getData().hasMore());
                    adapter = new MemberAdapter(SearchMemberActivity.this, list);
                    listView.setAdapter(adapter);
                    // Page 1 is now shown, so the next load-more asks for page 2.
                    pageNumber = 2;
                    // Example: no matches shows the empty layout; any match clears it.
                    listView.setEmptyView(list.isEmpty() ? mEmptyLayout : null);
                } else {
                    listView.onFinishLoading(false);
                }
            }
        });
    }

    private void initListener() {
        BackButtonListener();
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank query only reopens the keyboard; for example "  " trims to "" and starts
                // nothing.
                if (searchbar_et.getText().toString().trim().equals("")) {
                    showKeyboard(searchbar_et);
                } else {
                    hideKeyboard(searchbar_et);
                    // autoRefresh goes through onRefreshBegin, so a search from the button and one
                    // from a pull share the same request code.
                    mPtrFrame.autoRefresh();
                }

            }
        });
        listView.setOnLoadMoreListener(new PagedListView.OnLoadMoreListener() {
            @Override
            public void onLoadMoreItems() {
                Map<String, String> params = new HashMap<String, String>();
                // The keyword is read from the box when each page is requested, not kept from the
                // first search.
                params.put("keyword", searchbar_et.getText().toString().trim() + "");
                params.put("page", "" + pageNumber);
                OkHttpHelper.getInstance().get("http://203.0.113.10/api/user/getlist", params, SearchMemberActivity.this, new CompleteCallback<UserBaseListResponse>(UserBaseListResponse.class, getITopicApplication()) {
                    @Override
                    public void onComplete(Response response, UserBaseListResponse t) {
                        if (t.isSuccess()) {
                            List<UserBaseBean> items = t.getData().getItems();
                            list.addAll(items);
                            adapter.notifyDataSetChanged();
                            listView.onFinishLoading(t.getData().hasMore());
                            // pageNumber advances only on success, so after an error it still
                            // holds the page that failed.
                            pageNumber++;
                        } else {
                            listView.onFinishLoading(false);
                        }
                    }
                });
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header views, so they are subtracted to index list.
                UserBaseBean bean = list.get(position - listView.getHeaderViewsCount());
                // Type 0 opens the user's profile; any other type opens ShopDetailActivity,
                // passing the result's user id as to_userid.
                if (bean.getType() == 0) {
                    jumpToHisInfoActivity(bean.getUserid(), bean.getName(), bean.getAvatar());
                } else {
                    Intent intent = new Intent(SearchMemberActivity.this, ShopDetailActivity.class);
                    intent.putExtra("to_userid", bean.getUserid());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels any request still pending under this activity's tag before teardown.
        OkHttpHelper.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * Caches a row's child views on the row through setTag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private ImageView avatar;
        private TextView item_name;
    }

    /**
     * Binds each result row to its name and avatar; it holds the same list object as the activity,
     * so appended pages show after notifyDataSetChanged.
     */
    private class MemberAdapter extends BaseAdapter {

        private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局

        private List<UserBaseBean> list;

        /* 构造函数*/
        public MemberAdapter(Context context, List<UserBaseBean> list) {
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
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_member, null);

                holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UserBaseBean bean = list.get(position);
            holder.item_name.setText(bean.getName());
            // The avatar file name goes through ValueUtil to build the image address, with
            // user_photo as the placeholder image.
            GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(bean.getAvatar(), true), R.drawable.user_photo, holder.avatar);

            return convertView;
        }
    }
}
