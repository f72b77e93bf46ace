/*
 * Shows one coupon's details in a list header and pages through the users who received it, with
 * pull-to-refresh, infinite scrolling and a button to take the coupon down. The coupon arrives
 * either as a serialized extra or, failing that, is fetched by its id, and initData fills the
 * header once it is known. The couponid is set synchronously in both paths, so the list requests
 * can start right away. The activity and its adapter share one list instance. pageNumber is reset
 * by the first-page request and advanced by each successful load-more.
 */
package com.altero.shop.activity.shop;

import android.content.Context;
import android.content.Intent;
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
import com.altero.shop.bean.CouponBean;
import com.altero.shop.bean.CouponDetailResponse;
import com.altero.shop.bean.HashMapResponse;
import com.altero.shop.bean.UserBaseBean;
import com.altero.shop.bean.UserBaseListResponse;
import com.altero.shop.layout.SureOrCancelDialog;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.NetWorkCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.UniversalLoaderUtil;
import com.altero.shop.views.PagedListView;
import com.altero.shop.views.PtrSimpleFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class CouponDetailActivity extends BaseActivity {
    /**
     * Next page that load-more will request: a refresh sets it to 2 and each successful load-more
     * adds one, so after a refresh and two more pages it is 4.
     */
    private int pageNumber = 1;
    private PagedListView pagedListView;
    private View headerView;
    private PtrSimpleFrameLayout mPtrFrame;
    /**
     * The same instance is handed to the adapter, so clearing or appending here followed by
     * notifyDataSetChanged is what updates the rows.
     */
    private List<UserBaseBean> list;
    private MyListAdapter adapter;
    /**
     * Stays null until the detail request succeeds when only an id was passed; initData must not
     * run before it is set.
     */
    private CouponBean couponBean;
    private String couponid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_winner);
        // initView must run first because the listeners are attached to pagedListView, which
        // initView looks up.
        initView();
        initListener();
    }

    private void initView() {
        initProgressDialog();
        pagedListView = (PagedListView) findViewById(R.id.paged_listview);
        // The header's fields are not filled here; initData fills them once the coupon is
        // available.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_coupon_header, null);
        pagedListView.addHeaderView(headerView);
        list = new ArrayList<>();
        adapter = new MyListAdapter(this, list);
        pagedListView.setAdapter(adapter);
        // A caller may pass the whole coupon; otherwise only its id is expected and the details
        // are fetched below.
        couponBean = (CouponBean) getIntent().getSerializableExtra("CouponBean");
        if (couponBean == null) {
            // Taken from the extra before the request, so the list requests can already use the id
            // while the detail response is still pending.
            couponid = getIntent().getStringExtra("couponid");
            HashMap<String, String> map = new HashMap<>();
            map.put("couponid", couponid);
            OkHttpHelper.getInstance().get("http://203.0.113.10/api/coupon/detail", map, new CompleteCallback<CouponDetailResponse>(CouponDetailResponse.class, getITopicApplication()) {
                @Override
                public void onComplete(Response response, CouponDetailResponse responseObj) {
                    // On an unsuccessful response the header cannot be filled, so the message is
                    // shown and the screen closes.
                    if (responseObj.isSuccess()) {
                        couponBean = responseObj.getData();
                        initData();
                    } else {
                        showErrorToast(responseObj.getMessage());
                        finish();
                    }
                }
            });
        } else {
            couponid = couponBean.getCouponid();
            initData();
        }

        mPtrFrame = (PtrSimpleFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setEnabledNextPtrAtOnce(true);
        // Keeps the refresh header showing for at least 600 ms so a fast response does not make it
        // flicker.
        mPtrFrame.setLoadingMinTime(600);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requireFirstPageDate();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pagedListView, header);
            }
        });

        // The first load goes through autoRefresh, which calls onRefreshBegin, so it uses the same
        // path as a manual pull; the 150 ms delay lets the layout settle first.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 150);
    }

    /**
     * Reloads from page 1 and replaces the list rather than appending, so a pull-to-refresh
     * discards pages loaded earlier.
     */
    private void requireFirstPageDate() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page", "1");
        paramsMap.put("couponid", couponid);
        OkHttpHelper.getInstance().get("http://203.0.113.10/api/coupon/userlist", paramsMap, new NetWorkCallback<UserBaseListResponse>(UserBaseListResponse.class, getITopicApplication()) {

            @Override
            public void onSuccess(Response response, UserBaseListResponse responseObj) {
                // Called before the success check so the refresh header retracts on every
                // response, as it also does in onFailure.
                mPtrFrame.refreshComplete();
                if (responseObj.isSuccess()) {
                    list.clear();
                    list.addAll(responseObj.getData().getItems());
                    // hasMore decides whether scrolling to the end triggers another load-more.
                    pagedListView.onFinishLoading(responseObj.getData().hasMore());
                    // Page 1 is now shown, so the next load-more asks for page 2.
                    pageNumber = 2;
                    // An empty first page shows a footer message instead of a blank list.
                    if (list.isEmpty()) {
                        pagedListView.showEmptyFooter(CouponDetailActivity.this, "尚没人领取");
                    } else {
                        pagedListView.removeEmptyFooter();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Passing false stops further load-more calls until the next refresh succeeds.
                    pagedListView.onFinishLoading(false);
                    showErrorToast(responseObj.getMessage());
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
        BackButtonListener();
        pagedListView.setOnLoadMoreListener(new PagedListView.OnLoadMoreListener() {

            @Override
            public void onLoadMoreItems() {
                HashMap<String, String> paramsMap = new HashMap<>();
                // pageNumber changes only after a successful page, so a failure leaves it pointing
                // at the same page.
                paramsMap.put("page", "" + pageNumber);
                paramsMap.put("couponid", couponid);
                OkHttpHelper.getInstance().get("http://203.0.113.10/api/coupon/userlist", paramsMap, new NetWorkCallback<UserBaseListResponse>(UserBaseListResponse.class, getITopicApplication()) {

                    @Override
                    public void onSuccess(Response response, UserBaseListResponse responseObj) {
                        if (responseObj.isSuccess()) {
                            List<UserBaseBean> temlist = responseObj.getData().getItems();
                            // Appends to the rows already shown, unlike the first-page request,
                            // which replaces them.
                            list.addAll(temlist);
                            adapter.notifyDataSetChanged();
                            pagedListView.onFinishLoading(responseObj.getData().hasMore());
                            pageNumber++;
                        } else {
                            pagedListView.onFinishLoading(false);
                            showErrorToast(responseObj.getMessage());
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
                // Click positions count the header rows, so the header count is subtracted to
                // index the list; with one header, position 1 maps to list entry 0.
                if (position >= pagedListView.getHeaderViewsCount()) {//点击头部时不处理
                    UserBaseBean userBaseBean = list.get(position - pagedListView.getHeaderViewsCount());
                    // Type 0 opens the user's profile; any other type opens the shop detail
                    // screen, with the same user id passed as to_userid.
                    if (userBaseBean.getType() == 0) {
                        jumpToHisInfoActivity(userBaseBean.getUserid(), userBaseBean.getName(), userBaseBean.getAvatar());
                    } else {
                        Intent intent = new Intent(CouponDetailActivity.this, ShopDetailActivity.class);
                        intent.putExtra("to_userid", userBaseBean.getUserid());
                        startActivity(intent);
                    }
                }
            }
        });


        findViewById(R.id.bottom_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taking the coupon down runs only after the user confirms in this dialog.
                new SureOrCancelDialog(CouponDetailActivity.this, "确定要下架该优惠券吗？（已经兑换过该券的依然有效）", "确定", new SureOrCancelDialog.SureButtonClick() {
                    @Override
                    public void onSureButtonClick() {
                        progress.show();
                        Map<String, String> paramsMap = new HashMap<>();
                        paramsMap.put("couponid", couponid);
                        // The shop id comes from the signed-in user's data, not from the coupon.
                        paramsMap.put("shopid", getITopicApplication().getMyUserBeanManager().getInstance().getShopid());
                        OkHttpHelper.getInstance().post("http://203.0.113.10/api/coupon/delete", paramsMap, new NetWorkCallback<HashMapResponse>(HashMapResponse.class, getITopicApplication()) {
                            @Override
                            public void onSuccess(Response response, HashMapResponse responseObj) {
                                progress.dismiss();
                                if (responseObj.isSuccess()) {
                                    // Disables and greys out the button the same way initData does
                                    // for a coupon that is already taken down, so it cannot be
                                    // pressed twice.
                                    Button button = (Button) findViewById(R.id.bottom_button);
                                    button.setText("已下架");
                                    button.setBackgroundColor(getResources().getColor(R.color.gray_color));
                                    button.setTextColor(getResources().getColor(R.color.text_black_color));
                                    button.setEnabled(false);
                                    // Returns result code 2313 to the activity that started this
                                    // one for a result.
                                    setResult(2313);
                                } else {
                                    showErrorToast(responseObj.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                progress.dismiss();
                            }
                        });
                    }
                }).show();
            }
        });

    }

    /**
     * Requires couponBean to be set; it is called either directly from initView or from the detail
     * request's callback.
     */
    private void initData() {
        TextView title = (TextView) headerView.findViewById(R.id.title_tv);
        TextView subhead = (TextView) headerView.findViewById(R.id.subhead_tv);
        TextView introTv = (TextView) headerView.findViewById(R.id.intro_tv);
        title.setText(couponBean.getName());
        subhead.setText(couponBean.findThresholdText());
        // The code button opens the QR screen and passes the same coupon bean along.
        headerView.findViewById(R.id.code_btn).setOnClickListener(v -> startActivity(new Intent(this, ShopCodeActivity.class).putExtra("CouponBean", couponBean)));
        // Labels and values are separated by blank lines; the usage-scope line is fixed text and
        // not taken from the bean.
        introTv.setText("优惠券名称：" + couponBean.getName() + "\n" + "\n" +
                "使 用 门 槛：" + couponBean.findThresholdText() + "\n" + "\n" +
                "有   效   期：" + couponBean.findExpireText() + "\n" + "\n" +
                "可 用 范 围：到店消费，单次消费不可与本店其他优惠券同使用" + "\n" + "\n" +
                "购 买 价 格：" + couponBean.getPoint() + "\n" + "\n" +
                "说         明：" + couponBean.getIntro());

        // A positive delete_time marks a coupon that was already taken down, so the button starts
        // out disabled.
        if (couponBean.getDelete_time() > 0) {
            Button button = (Button) findViewById(R.id.bottom_button);
            button.setText("已下架");
            button.setBackgroundColor(getResources().getColor(R.color.gray_color));
            button.setTextColor(getResources().getColor(R.color.text_black_color));
            button.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Caches a row's views so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        private TextView item_name;
        private TextView item_content;
        private TextView done_tv;
        private ImageView avatar;
    }

    /**
     * Reads the activity's list instance, so it reflects every change the activity makes to it.
     */
    private class MyListAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private List<UserBaseBean> list;

        public MyListAdapter(Context context, List<UserBaseBean> list) {
            this.mContext = context;
            this.list = list;
            mInflater = LayoutInflater.from(mContext);
        }

        /**
         * Counts only data rows; the list view adds the header on its own.
         */
        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates and tags a new row only when there is none to recycle; otherwise it reuses the
         * holder stored in the tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_friendapply, null);
                holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
                holder.done_tv = (TextView) convertView.findViewById(R.id.done_tv);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avator);

                // Hidden once at inflation, so recycled rows keep it hidden.
                convertView.findViewById(R.id.item_btn).setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UserBaseBean item = list.get(position);
            // Builds the avatar URL from the stored file name and shows the user_photo drawable
            // while it loads or if it fails.
            UniversalLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(item.getAvatar(), true), R.drawable.user_photo, holder.avatar);


            holder.item_name.setText("" + item.getName());
            holder.item_content.setText(ValueUtil.getTimeStringFromNow(item.getCreate_time()));

            // Status 1 means used, so the row shows the use time; any other status shows the
            // expiry time.
            if (item.getCoupon_status() == 1) {
                holder.done_tv.setText("已使用");
                holder.item_content.setText("使用时间：" + ValueUtil.getTimeStringFromNow(item.getUse_time()));
            } else {
                holder.done_tv.setText("未使用");
                holder.item_content.setText("有效期：" + ValueUtil.getTimeStringFromNow(item.getExpire_time()));
            }

            return convertView;
        }

    }


}
