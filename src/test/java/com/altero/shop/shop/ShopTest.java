/*
 * Robolectric tests of the shop screens: the shops tab with its category pages, a shop's detail
 * page, its reviews list and the review form, all run against the server held by the shared base
 * class. The helpers open MainActivity and click its third main tab to reach ShopRootFragment,
 * then wait for its category tabs to appear. Each category's page fragment is found by the
 * categoryid in its "params" argument map, and names and texts are read off the views its adapter
 * builds. Reviews written in a test are read back both from the screens and from the server's
 * store. Counts and scores start from the two stored comments of shop 20001.
 */
package com.altero.shop.shop;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.altero.shop.R;
import com.altero.shop.ShopTestBase;
import com.altero.shop.activity.common.MainActivity;
import com.altero.shop.activity.shop.ShopCommentSubmitActivity;
import com.altero.shop.activity.shop.ShopCommentsActivity;
import com.altero.shop.activity.shop.ShopDetailActivity;
import com.altero.shop.activity.shop.ShopRootFragment;
import com.altero.shop.activity.topic.layout.PictureGridLayout;
import com.altero.shop.bean.ShopBean;
import com.altero.shop.tools.JsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import io.rong.imkit.ConversationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends ShopTestBase {

    /**
     * Counts data rows only. A ListView with headers wraps its adapter in a HeaderViewListAdapter,
     * whose count would include them. The -1 means no adapter is set yet, so a wait for 0 rows
     * cannot pass before the first load.
     */
    private int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? -1 : adapter.getCount();
    }

    /** The score shown in the header of the reviews screen's list. */
    private String score(ListView list) {
        // The full adapter is used here, not unwrapped as in rows, so position 0 is the header
        // view rather than a review.
        return text(list.getAdapter().getView(0, null, list), R.id.score_tv);
    }

    /** The shops tab of MainActivity, its category tabs loaded. */
    private ShopRootFragment shopsTab() {
        ShopRootFragment root = openShops(start(MainActivity.class));
        // listOf clicks tabs by index, so the tab views must exist before any test uses them.
        waitFor(() -> tabs(root).getChildCount() == 5);
        return root;
    }

    /** Opens the shops tab of the main screen and gives its fragment. */
    private ShopRootFragment openShops(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
        // If more than one ShopRootFragment is listed, the last one wins; the result is null if
        // the click added none.
        ShopRootFragment root = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            root = fragment instanceof ShopRootFragment ? (ShopRootFragment) fragment : root;
        }
        return root;
    }

    private ViewGroup tabs(ShopRootFragment root) {
        // The indicator's first child holds one view per tab, so child i is the tab for pager page
        // i, as listOf's assertion checks.
        return (ViewGroup) ((ViewGroup) root.getView().findViewById(R.id.fragment_tabmain_indicator)).getChildAt(0);
    }

    /** Clicks the tab of the category (tab 0 is 全部) and gives the names of the shops its page lists. */
    private String listOf(ShopRootFragment root, int tab, int count) {
        tabs(root).getChildAt(tab).performClick();
        assertEquals(tab, ((ViewPager) root.getView().findViewById(R.id.fragment_tabmain_viewPager)).getCurrentItem());
        // Pages are keyed by categoryid: the 全部 page has an empty id and the others have their tab
        // index as a string, so tab 2 finds categoryid "2".
        ListView list = page(root, tab == 0 ? "" : "" + tab).findViewById(R.id.paged_listview);
        // Waiting on the exact count keeps the loop from reading rows of a partial or earlier
        // load.
        waitFor(() -> rows(list) == count);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Titles are joined with no separator, so the tests expect the names concatenated in
            // list order.
            names.append(text(list.getAdapter().getView(i, null, list), R.id.title_tv));
        }
        return names.toString();
    }

    /** The page of the category, or null before the pager has made it. */
    private View page(ShopRootFragment root, String categoryid) {
        View page = null;
        List<Fragment> fragments = root.getChildFragmentManager().getFragments();
        // A null fragment list is treated as no pages, so the method returns null instead of
        // throwing.
        for (Fragment fragment : fragments == null ? List.<Fragment>of() : fragments) {
            // Every child fragment is cast on the assumption that it carries a "params" HashMap;
            // the last match wins.
            if (categoryid.equals(((HashMap<?, ?>) fragment.getArguments().getSerializable("params")).get("categoryid"))) {
                page = fragment.getView();
            }
        }
        return page;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private ShopDetailActivity detail(String extra, String value) {
        ShopDetailActivity detail = start(ShopDetailActivity.class, new Intent(app(), ShopDetailActivity.class).putExtra(extra, value));
        // Returns only once the review area has a child, so callers read a page that has loaded
        // its data.
        waitFor(() -> ((LinearLayout) detail.findViewById(R.id.comment_ll)).getChildCount() > 0);
        return detail;
    }

    private List<JSONObject> reviews() {
        // The list is in store order, and tests index into it: get(2) is the third comment, the
        // one a test has just added.
        return server.store().where("comments", "shopid", "20001");
    }

    /** Opens the review screen from the shop's page, writes the text with the score and sends it. */
    private Activity review(ShopDetailActivity detail, String content, int score, String... photos) throws Exception {
        click(detail, R.id.remark_more_tv);
        // The activity started by the click is the review form.
        Activity submit = next(detail);
        ((EditText) submit.findViewById(R.id.content_et)).setText(content);
        ((RatingBar) submit.findViewById(R.id.ratingbar)).setRating(score);
        // Photos are attached only when some are given, so a text-only review never opens the
        // picker.
        if (photos.length > 0) {
            pick(submit, photos);
        }
        // Returns right after the send click; callers wait on isFinishing to learn that the review
        // was accepted.
        click(submit, R.id.next_btn);
        return submit;
    }

    @Test
    public void twoCategoriesEachListTheFollowedShopsOfTheirCategory() {
        // User 10001 follows one shop in category 2 and one in category 3, and the 全部 page lists
        // both of them.
        signIn("10001");
        ShopRootFragment root = shopsTab();
        assertEquals("全部", ((TextView) tabs(root).getChildAt(0)).getText().toString());
        assertEquals("休闲娱乐", ((TextView) tabs(root).getChildAt(2)).getText().toString());
        assertEquals("花语茶室", listOf(root, 2, 1));
        assertEquals("江岸美发", listOf(root, 3, 1));
        assertEquals("花语茶室江岸美发", listOf(root, 0, 2));

        ListView list = page(root, "").findViewById(R.id.paged_listview);
        list.performItemClick(null, 0, 0);
        // A click on the first row of the 全部 page starts the detail screen with that row's
        // ShopBean, here 花语茶室, shop 20002.
        assertEquals("20002", ((ShopBean) shadowOf(root.getActivity()).getNextStartedActivity().getSerializableExtra("ShopBean")).getShopid());
    }

    @Test
    public void aRefusedCategoryListIsTold() {
        signIn("10001");
        // The category request fails with this message, and the screen must show the message as a
        // toast.
        refuse("shop/categorylist", "分类加载失败");
        openShops(start(MainActivity.class));
        waitFor(() -> "分类加载失败".equals(lastToast()));
    }

    @Test
    public void shopsThatComeAfterTheScreenIsLeftAreDropped() {
        signIn("10001");
        // The shop list request is held until the screen is destroyed and then released. The test
        // passes if the late reply, which arrives during the one-second wait, throws nothing on
        // the closed screen.
        CountDownLatch shops = hold("shop/getlist");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShopRootFragment root = openShops(controller.get());
        // The page must exist and show its refresh in progress, which proves the held request was
        // sent before the teardown.
        waitFor(() -> page(root, "") != null
                && ((PtrFrameLayout) page(root, "").findViewById(R.id.rotate_header_list_view_frame)).isRefreshing());
        controller.pause().stop().destroy();
        shops.countDown();
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void detailShowsTheShopItsCouponsAndLatestReviewsAndFollowsIt() {
        signIn("10003");
        // The ShopBean is built from the stored shop row and passed under the same "ShopBean"
        // extra that a list click uses.
        ShopBean shop = JsonUtil.getObject(server.store().find("shops", "shopid", "20001").toJSONString(), ShopBean.class);
        ShopDetailActivity detail = start(ShopDetailActivity.class, new Intent(app(), ShopDetailActivity.class).putExtra("ShopBean", shop));
        waitFor(() -> ((LinearLayout) detail.findViewById(R.id.comment_ll)).getChildCount() == 3);
        assertEquals("老街面馆", text(detail, R.id.title_tv));
        assertEquals("营业时间：07:00 -21:00", text(detail, R.id.time_tv));
        assertEquals("店铺地址：襄城区北街18号", text(detail, R.id.address_tv));
        assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.ratingbar)).getRating(), 0.01);
        View coupon = ((LinearLayout) detail.findViewById(R.id.coupon_ll)).getChildAt(0);
        assertEquals("满50减10", text(coupon, R.id.title_tv));
        assertEquals("20个钻石可兑换", text(coupon, R.id.subhead_tv));
        View latest = ((LinearLayout) detail.findViewById(R.id.comment_ll)).getChildAt(0);
        assertEquals("中午人多要排队", text(latest, R.id.item_memo));

        // The follow button shows because 10003 does not follow the shop yet; after the click, the
        // store must hold a follow row for that user.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.follow_tv).getVisibility());
        click(detail, R.id.follow_tv);
        waitFor(() -> "已关注".equals(text(detail, R.id.follow_tv)));
        assertNotNull(server.store().find("follows", "userid", "10003"));
        click(detail, R.id.chat_btn);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        // The chat button opens the IM library's ConversationActivity.
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void reviewWithScoreFourAndTwoPhotosIsListedAndChangesTheScore() throws Exception {
        signIn("10003");
        // Owner 10001 resolves to shop 20001, since the new review lands among that shop's
        // comments.
        ShopDetailActivity detail = detail("to_userid", "10001");
        Activity submit = review(detail, "面很筋道", 4, "a.jpg", "b.jpg");
        waitFor(submit::isFinishing);
        assertEquals("评论成功", lastToast());
        // The score is stored as text with one decimal.
        assertEquals("4.0", reviews().get(2).getString("score"));

        ((LinearLayout) detail.findViewById(R.id.comment_ll)).getChildAt(2).performClick();
        Activity comments = next(detail);
        ListView list = comments.findViewById(R.id.paged_listview);
        waitFor(() -> rows(list) == 3 && !score(list).isEmpty());
        // With the two earlier reviews, which total 9 (a mean of 4.5), and the new 4, the mean is
        // 13/3 ≈ 4.33, shown as 4.3.
        assertEquals("4.3", score(list));
        // Position 1 is the first review after the header, so the new review is listed first.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("面很筋道", text(row, R.id.item_memo));
        assertEquals(2, ((PictureGridLayout) row.findViewById(R.id.pictureGridLayout)).getChildCount());
    }

    @Test
    public void allReviewsFilterToThoseWithPictures() {
        ShopCommentsActivity comments = start(ShopCommentsActivity.class, new Intent(app(), ShopCommentsActivity.class).putExtra("shopid", "20001"));
        ListView list = comments.findViewById(R.id.paged_listview);
        // No sign-in is needed here; the two stored reviews give the header score 4.5.
        waitFor(() -> rows(list) == 2 && "4.5".equals(score(list)));
        RadioGroup filter = comments.findViewById(R.id.comment_rg);
        // Child 1 of the radio group is the with-pictures filter. The wait for the refresh to
        // settle keeps the test from reading the previous rows.
        filter.getChildAt(1).performClick();
        waitFor(() -> rows(list) == 1 && settled(comments.findViewById(R.id.rotate_header_list_view_frame)));
        // getView(1) skips the header to reach the only remaining review.
        assertEquals("汤头很浓，牛肉给得足", text(list.getAdapter().getView(1, null, list), R.id.item_memo));
        filter.getChildAt(0).performClick();
        waitFor(() -> rows(list) == 2);
    }

    @Test
    public void scoreIsTheShopsOwnUntilItsFirstReviewThenTheReviewsMean() throws Exception {
        signIn("10003");
        ShopDetailActivity detail = detail("shopid", "20003");
        // Shop 20003 has no reviews, so the bar shows the shop's own 5. After one review of 2, the
        // mean of that single review is 2.
        assertEquals(5f, ((RatingBar) detail.findViewById(R.id.ratingbar)).getRating(), 0.01);
        waitFor(review(detail, "剪得不错", 2)::isFinishing);
        assertEquals(2f, ((RatingBar) detail("shopid", "20003").findViewById(R.id.ratingbar)).getRating(), 0.01);
    }

    @Test
    public void followedShopIsInTheFollowedListAndLeavesItWhenUnfollowed() {
        signIn("10003");
        ShopDetailActivity detail = detail("to_userid", "10001");
        click(detail, R.id.follow_tv);
        waitFor(() -> "已关注".equals(text(detail, R.id.follow_tv)));
        ShopRootFragment root = shopsTab();
        // Tab 1, whose page has categoryid "1", is the list of followed shops.
        assertEquals("老街面馆", listOf(root, 1, 1));

        click(detail, R.id.follow_tv);
        waitFor(() -> "关注店铺".equals(text(detail, R.id.follow_tv)));
        // Pulling reloads the followed page so that the unfollow shows up in it.
        pull(page(root, "1").findViewById(R.id.rotate_header_list_view_frame));
        waitFor(() -> rows(page(root, "1").findViewById(R.id.paged_listview)) == 0);
    }

    @Test
    public void shopByToUseridIsTheShopByShopid() {
        // Opening the shop by owner 10002 and by shop id 20002 must show the same shop.
        ShopDetailActivity byOwner = detail("to_userid", "10002");
        ShopDetailActivity byId = detail("shopid", "20002");
        assertEquals("花语茶室", text(byOwner, R.id.title_tv));
        assertEquals(text(byId, R.id.address_tv), text(byOwner, R.id.address_tv));
        assertEquals(text(byId, R.id.mobile_tv), text(byOwner, R.id.mobile_tv));
    }

    @Test
    public void reviewWithNoTextIsRefused() throws Exception {
        signIn("10003");
        HashMap<String, String> params = new HashMap<>();
        params.put("shopid", "20001");
        // The form gets the shop id through a "params" HashMap extra.
        Activity submit = start(ShopCommentSubmitActivity.class, new Intent(app(), ShopCommentSubmitActivity.class).putExtra("params", params));
        click(submit, R.id.next_btn);
        // Sending with empty content neither closes the form nor stores a review, so the count
        // stays at the two stored ones.
        assertFalse(submit.isFinishing());
        assertEquals(2, reviews().size());
    }
}
