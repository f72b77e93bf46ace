/*
 * Shows another user's profile page: a header with their cover, avatar, name, subhead and three
 * activity counts, above a paged grid of that user's coupons for the current shop. The viewed
 * user's ID comes from the launching intent under HIS_ID_KEY and is sent with every request.
 * Profile and counts load once during creation. The first coupon page loads through
 * pull-to-refresh, which starts on its own, and later pages load through the grid's load-more
 * callback; both paths share pageNumber and list. Tapping a coupon opens its detail, and the
 * header link and bottom button open the user's topics and a private chat.
 */
package com.altero.shop.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.shop.CouponDetailActivity;
import com.altero.shop.activity.topic.TopicMineActivity;
import com.altero.shop.bean.CouponBean;
import com.altero.shop.bean.CouponListResponse;
import com.altero.shop.bean.HashMapResponse;
import com.altero.shop.bean.HisInfoResponse;
import com.altero.shop.bean.UserBean;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.GlideLoaderUtil;
import com.altero.shop.tools.imageloader.UniversalLoaderUtil;
import com.altero.shop.views.PagedGridView;
import com.altero.shop.views.PtrSimpleFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class PersonalRootActivity extends BaseActivity {

    /**
     * Intent extra key for the viewed user's ID; the same literal is used as the request parameter
     * name.
     */
    public static final String HIS_ID_KEY = "to_userid";
    private PtrSimpleFrameLayout mPtrFrame;
    private PagedGridView gridView;
    private View header;
    /**
     * Set only when the profile request succeeds; the chat button and the topic link read it, so
     * before then they get null.
     */
    private String hisUserID;
    private String hisUserName;
    private GridCouponAdapter adapter;
    /**
     * Coupons shown in the grid: null until the first page arrives, then kept as the same instance
     * and cleared and refilled on each refresh.
     */
    private List<CouponBean> list;
    /**
     * Next page that load-more will request. It is reset to 2 after each first-page load and
     * advanced only when a later page succeeds, so a failed page is requested again on the next
     * load-more.
     */
    private int pageNumber = 1;
    private TextView count_tv1;
    private TextView count_tv2;
    private TextView count_tv3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gridview_refresh_paged_title);
        initView();
        initListener();
    }

    private void initView() {
        initProgressDialog();
        hisUserID = getIntent().getStringExtra(HIS_ID_KEY);

        gridView = (PagedGridView) findViewById(R.id.paged_gridview);
        // The header is inflated with no parent and added to the grid, so the count and profile
        // views are looked up through header rather than the activity.
        header = LayoutInflater.from(this).inflate(R.layout.layout_personal_header, null);
        count_tv1 = (TextView) header.findViewById(R.id.count_tv1);
        count_tv2 = (TextView) header.findViewById(R.id.count_tv2);
        count_tv3 = (TextView) header.findViewById(R.id.count_tv3);
        gridView.addHeaderView(header);
        mPtrFrame = (PtrSimpleFrameLayout) findViewById(R.id.rotate_header_grid_view_frame);
        mPtrFrame.setEnabledNextPtrAtOnce(true);// 第一次就可展现load more
        mPtrFrame.setLoadingMinTime(600);//加载最小的时长

        // Lets horizontal swipes reach the content without starting a pull.
        mPtrFrame.disableWhenHorizontalMove(true);

        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requireFirstPageDate();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only when the grid is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridView, header);
            }
        });
        //立即刷一次
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh ends in onRefreshBegin, so this delayed call is what loads the first
                // coupon page without the user pulling.
                mPtrFrame.autoRefresh();
            }
        }, 150);

        // Profile and counts are requested alongside the coupon refresh; none of the three uses
        // another's result.
        requireUserInfo();
        requireUserWorkInfo();
    }

    protected void requireUserWorkInfo() {

        Map<String, String> map = new HashMap<>();
        map.put("to_userid", hisUserID);
        // The logged-in user's shop ID limits the counts to this shop.
        map.put("shopid", getITopicApplication().getMyUserBeanManager().getInstance().getShopid());
        OkHttpHelper.getInstance().get("http://203.0.113.1/api/shop/customer_workcount", map, new CompleteCallback<HashMapResponse>(HashMapResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, HashMapResponse result) {
                if (result.isSuccess()) {
                    // Each label is cleared before appending, so a repeated response replaces the
                    // text instead of adding to it; the number sits between two plain fragments
                    // and is colored red.
                    count_tv1.setText("");
                    count_tv1.append("已转发");
                    // Concatenating with an empty string turns the map value into text, so a
                    // missing key shows as "null".
                    count_tv1.append(initCellSpanString(getResources().getColor(R.color.red_color), result.getData().get("work_count") + ""));
                    count_tv1.append("次");
                    count_tv2.setText("");
                    count_tv2.append("使用过本店优惠券");
                    count_tv2.append(initCellSpanString(getResources().getColor(R.color.red_color), result.getData().get("coupon_used_count") + ""));
                    count_tv2.append("张");
                    count_tv3.setText("");
                    count_tv3.append("有");
                    count_tv3.append(initCellSpanString(getResources().getColor(R.color.red_color), result.getData().get("coupon_unuse_count") + ""));
                    count_tv3.append("张优惠券未使用");
                }
            }
        });
    }

    protected void requireUserInfo() {
        //获取个人信息
        HashMap<String, String> map = new HashMap<>();
        map.put("to_userid", hisUserID);
        OkHttpHelper.getInstance().get("http://203.0.113.1/api/user/profile", map, new CompleteCallback<HisInfoResponse>(HisInfoResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, HisInfoResponse result) {
                if (result.isSuccess()) {
                    UserBean userBean = result.getData();
                    ImageView coverImageView = (ImageView) header.findViewById(R.id.cover_iv);
                    // The same avatar file is used twice: with the image-processing query appended
                    // as the header cover, and plainly as the avatar.
                    GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlWithParams(userBean.getAvatar(), "?imageMogr2/blur/16x10"), R.drawable.gray_rect, coverImageView);
                    ImageView avatarImageView = (ImageView) header.findViewById(R.id.avatar);
                    UniversalLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(userBean.getAvatar(), true), R.drawable.user_photo,
                            avatarImageView);
                    ((TextView) header.findViewById(R.id.header_name_tv)).setText(userBean.getName());
                    hisUserName = userBean.getName();
                    ((TextView) header.findViewById(R.id.header_subhead_tv)).setText(userBean.getSubhead());
                    // Pushes the loaded user into every attached PersonalInfoFragment whose view
                    // exists; a fragment added later does not receive it from here.
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    if (fragments != null) {
                        for (Fragment fragment : fragments) {
                            if (fragment instanceof PersonalInfoFragment && fragment.getView() != null) {
                                ((PersonalInfoFragment) fragment).setUserInfo(userBean);
                            }
                        }
                    }
                } else {
                    // On failure only a tip is shown; the header keeps its current content.
                    showFailTips(result.getMessage());
                }
            }
        });
    }

    /**
     * Loads page 1 and replaces the grid contents; the pull-to-refresh handler is its only caller.
     */
    private void requireFirstPageDate() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("to_userid", hisUserID);
        params.put("shopid", getITopicApplication().getMyUserBeanManager().getInstance().getShopid());
        OkHttpHelper.getInstance().get("http://203.0.113.1/api/coupon/mylist", params, new CompleteCallback<CouponListResponse>(CouponListResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, CouponListResponse result) {
                // The refresh indicator is stopped before success is checked, so it stops on
                // failed responses too.
                mPtrFrame.refreshComplete();
                if (result.isSuccess()) {

                    // The first successful load creates the adapter with the received list; later
                    // loads clear and refill that same list, so the adapter is set only once.
                    if (list == null) {
                        list = result.getData().getItems();
                        adapter = new GridCouponAdapter(PersonalRootActivity.this, list);
                        gridView.setAdapter(adapter);
                    } else {
                        list.clear();
                        list.addAll(result.getData().getItems());
                        adapter.notifyDataSetChanged();
                    }

                    // hasMore tells the grid whether load-more may fire again; setting pageNumber
                    // to 2 means the next load-more asks for page 2, even if later pages were
                    // loaded before this refresh.
                    gridView.onFinishLoading(result.getData().hasMore());
                    pageNumber = 2;
                    // An empty result shows a footer message instead of an empty grid, and a
                    // non-empty one removes it.
                    if (list.isEmpty()) {
                        gridView.showEmptyFooter(PersonalRootActivity.this, "目前尚没有优惠券");
                    } else {
                        gridView.removeEmptyFooter();
                    }
                } else {
                    // Passing false reports to the grid that there are no further pages.
                    gridView.onFinishLoading(false);
                    showErrorToast(result.getMessage());
                }
            }
        });

    }

    private void initListener() {
        BackButtonListener();
        gridView.setOnLoadMoreListener(new PagedGridView.OnLoadMoreListener() {
            @Override
            public void onLoadMoreItems() {
                HashMap<String, String> params = new HashMap<>();
                params.put("page", "" + pageNumber);
                params.put("to_userid", hisUserID);
                params.put("shopid", getITopicApplication().getMyUserBeanManager().getInstance().getShopid());
                OkHttpHelper.getInstance().get("http://203.0.113.1/api/coupon/mylist", params, new CompleteCallback<CouponListResponse>(CouponListResponse.class, getITopicApplication()) {
                    @Override
                    public void onComplete(Response response, CouponListResponse result) {
                        if (result.isSuccess()) {
                            // Appends to the list and adapter created by the first-page load.
                            list.addAll(result.getData().getItems());
                            adapter.notifyDataSetChanged();
                            gridView.onFinishLoading(result.getData().hasMore());
                            pageNumber++;
                        } else {
                            gridView.onFinishLoading(false);
                        }
                    }
                });
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opening a coupon's detail requires login; otherwise the tap does nothing here.
                if (checkLogined()) {
                    // The click position is used directly as the index into list.
                    CouponBean couponBean = list.get(position);
                    Intent intent = new Intent();
                    intent.setClass(PersonalRootActivity.this, CouponDetailActivity.class);
                    intent.putExtra("CouponBean", couponBean);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.bottom_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a private chat with the viewed user, titled with the name from the
                // profile response.
                RongIM.getInstance().startPrivateChat(PersonalRootActivity.this, hisUserID, hisUserName);
            }
        });
        header.findViewById(R.id.topic_tv).setOnClickListener(v -> {
            // The topics screen gets the user ID inside a Bundle under "params" and a title built
            // from the user's name.
            Bundle params = new Bundle();
            params.putString("to_userid", hisUserID);
            startActivity(new Intent(this, TopicMineActivity.class).putExtra("title", hisUserName + "的动态").putExtra("params", params));
        });
    }

    /**
     * Adds nothing beyond the superclass; no requests are cancelled here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Colors the whole text with one span; an empty string gives a zero-length span.
     */
    private SpannableString initCellSpanString(int color, String text) {
        SpannableString cString = new SpannableString(text);
        cString.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return cString;
    }
}
