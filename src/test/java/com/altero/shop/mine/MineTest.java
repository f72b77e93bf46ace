/*
 * Robolectric tests for the Mine tab and the screens it reaches: the owner header and points,
 * signing out, editing the shop (name, intro, phone, map location, hours, avatar and area chosen
 * level by level), certification pictures, fans and their profiles, articles and list paging. Most
 * tests sign in as 10001 and either start from mineTab() or start an editor directly. They act
 * through clicks and EditTextActivity, then check both the screens and the fake server's shop
 * record, read through shop(). clearLocation removes the location property after each test.
 */
package com.altero.shop.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.altero.shop.R;
import com.altero.shop.ShopTestBase;
import com.altero.shop.activity.common.MainActivity;
import com.altero.shop.activity.common.WebViewActivity;
import com.altero.shop.activity.mine.ArticleActivity;
import com.altero.shop.activity.mine.MineFragment;
import com.altero.shop.activity.mine.ShopIntroActivity;
import com.altero.shop.activity.mine.edit.EditTextActivity;
import com.altero.shop.activity.mine.edit.MinePersonalInfoDetailActivity;
import com.altero.shop.activity.mine.edit.PictureActivity;
import com.altero.shop.activity.mine.money.MoneylogActivity;
import com.altero.shop.activity.mine.setting.MineSystemActivity;
import com.altero.shop.activity.personal.PersonalRootActivity;
import com.altero.shop.activity.shop.require.ShopRequireMobileActivity;
import com.altero.shop.activity.topic.TopicMineActivity;
import com.altero.shop.manager.MyUserBeanManager;
import com.altero.shop.views.PagedListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import in.srain.cube.views.ptr.PtrFrameLayout;
import io.rong.imkit.ConversationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends ShopTestBase {

    /**
     * Set by mineTab(); open() takes the next activity started from it, so open() only works after
     * mineTab().
     */
    private MainActivity main;

    @Test
    public void mineTabShowsTheOwnerAndPointsAndOpensItsRows() {
        View tab = mineTab();
        assertEquals("李明", text(tab, R.id.title_tv));
        assertEquals("唯一识别码：QHXRT-218000001", text(tab, R.id.header_name_tv));
        assertEquals("登录手机号：13800000001", text(tab, R.id.header_subhead_tv));
        assertEquals("120", text(tab, R.id.point_tv));
        // The avatar tap must show a new dialog, so the latest dialog is compared by identity
        // before and after the click.
        Dialog before = ShadowDialog.getLatestDialog();
        tab.findViewById(R.id.avatar_iv).performClick();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertEquals(MoneylogActivity.class, open(tab, R.id.point_ll).getClass());
    }

    @Test
    public void signingOutClearsTheUserAndLandsOnThePhoneSignIn() {
        Activity settings = open(mineTab(), R.id.setting_ll);
        click(settings, R.id.logout_btn);
        assertFalse(app().getMyUserBeanManager().isLogin());
        // A new manager also finds no user, so the sign-out is saved and not held only in memory.
        assertNull(new MyUserBeanManager(app()).getInstance());
        assertTrue(settings.isFinishing());
        Intent signIn = shadowOf(settings).getNextStartedActivity();
        assertEquals(ShopRequireMobileActivity.class.getName(), signIn.getComponent().getClassName());
        // The clear-task flag drops the old back stack, so Back cannot return to the signed-in
        // screens.
        assertTrue((signIn.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void editsReachTheServerAndTheIntroShowsThem() throws Exception {
        Activity intro = open(mineTab(), R.id.item_btn2);
        waitFor(() -> text(intro, R.id.name_tv).equals("店铺名称：老街面馆"));
        assertEquals("三十年的老字号牛肉面", text(intro, R.id.intro_tv));
        // The intro's title button opens the editor, which loads the shop name from the server
        // before any edit starts.
        click(intro, R.id.title_right);
        Activity detail = next(intro);
        waitFor(() -> text(detail, R.id.name_tv).equals("老街面馆"));

        edit(detail, R.id.name_ll, "老街牛肉面");
        waitFor(() -> text(detail, R.id.name_tv).equals("老街牛肉面"));
        edit(detail, R.id.introduce_tv, "手工拉面");
        EditTextActivity phone = edit(detail, R.id.mobile_ll, "13912345678");
        // The returned editor is checked for a phone keyboard.
        assertEquals(InputType.TYPE_CLASS_PHONE, ((EditText) phone.findViewById(R.id.content_et)).getInputType());
        waitFor(() -> text(detail, R.id.mobile_tv).equals("13912345678"));
        // The location fix handed to the map screen comes from this system property.
        System.setProperty("baidu.location", "30.595,114.305,湖北省,武汉市,江岸区,420102,江岸区中山大道100号");
        click(detail, R.id.map_ll);
        // The block runs on the screen started for a result; completing it delivers the picked
        // place back to the editor.
        forResult(detail, map -> {
            waitFor(() -> text(map, R.id.address_tv).equals("湖北省 武汉市 江岸区"));
            click(map, R.id.complete_btn);
        });
        waitFor(() -> text(detail, R.id.map_tv).equals("武汉市"));
        // The shop record gets a city-level id even though the property gives a district code.
        assertEquals("420100", shop().getString("cityid"));
        // The opening time's row and the closing time's text view open the time dialog; hours are
        // shown two-digit, so 8:30 becomes "08:30".
        pickTime(detail, R.id.opentime_ll, 8, 30);
        pickTime(detail, R.id.closetime_tv, 22, 0);
        waitFor(() -> text(detail, R.id.closetime_tv).equals("22:00") && text(detail, R.id.opentime_tv).equals("08:30"));

        click(detail, R.id.avatar_ll);
        choose(detail, "head.jpg");
        // After the picked file is uploaded, the shop's avatar holds a name beginning "photo-".
        waitFor(() -> shop().getString("avatar").startsWith("photo-"));

        // A new intro screen loads from the server, so these checks prove the edits were saved
        // there and not only shown.
        Activity shown = start(ShopIntroActivity.class);
        waitFor(() -> text(shown, R.id.name_tv).equals("店铺名称：老街牛肉面"));
        assertEquals("手工拉面", text(shown, R.id.intro_tv));
        assertEquals("联系电话：13912345678", text(shown, R.id.mobile_tv));
        assertEquals("营业时间：08:30 - 22:00", text(shown, R.id.time_tv));
    }

    @Test
    public void anEmptyNameIsRefusedAnEmptyIntroIsSaved() {
        signIn("10001");
        Activity detail = start(MinePersonalInfoDetailActivity.class);
        waitFor(() -> text(detail, R.id.name_tv).equals("老街面馆"));
        // Two spaces count as an empty name: a toast is shown, the editor stays open and the
        // server's name is unchanged.
        EditTextActivity name = edit(detail, R.id.name_ll, "  ");
        assertEquals("店铺名不能为空", lastToast());
        assertFalse(name.isFinishing());
        assertEquals("老街面馆", shop().getString("name"));
        // An empty intro, unlike an empty name, is saved, and the intro screen then shows a
        // placeholder in its place.
        edit(detail, R.id.introduce_tv, "");
        waitFor(() -> "".equals(shop().getString("intro")));
        Activity intro = start(ShopIntroActivity.class);
        waitFor(() -> text(intro, R.id.intro_tv).equals("未填写"));
    }

    @Test
    public void aRowTappedWhenTheShopDidNotLoadOpensItsEditor() {
        signIn("10001");
        // shop/detail is made to fail with this message, so the editor has no shop data loaded.
        refuse("shop/detail", "店铺不存在");
        Activity detail = start(MinePersonalInfoDetailActivity.class);
        waitFor(() -> "店铺不存在".equals(lastToast()));
        click(detail, R.id.name_ll);
        // The row still opens its editor, with empty content.
        assertEquals("", text(next(detail), R.id.content_et));
    }

    @Test
    public void areaPickedLevelByLevelReachesTheAddress() {
        signIn("10001");
        Activity detail = start(MinePersonalInfoDetailActivity.class);
        waitFor(() -> text(detail, R.id.address_tv).equals("襄城区北街18号"));
        click(detail, R.id.address_tv);
        Activity edit = next(detail);
        click(edit, R.id.area_btn);
        Activity area = next(edit);
        // One row per level, chosen as rows 0, 1 and 0. Each level lists two rows, and a pick
        // finishes that level's screen and starts the next one. When no screen is started, area
        // becomes null and the loop ends.
        for (int row : new int[]{0, 1, 0}) {
            // area changes on each pass, so an effectively final copy is needed for the lambda.
            Activity shown = area;
            waitFor(() -> rows(shown) == 2);
            ListView list = shown.findViewById(R.id.paged_listview);
            list.performItemClick(null, list.getHeaderViewsCount() + row, 0);
            assertTrue(shown.isFinishing());
            area = shadowOf(shown).peekNextStartedActivity() == null ? null : next(shown);
        }
        // The three picks are joined into the address box without separators.
        assertEquals("湖北省襄阳市襄城区", text(edit, R.id.content_et));
        click(edit, R.id.title_right);
        waitFor(() -> "湖北省襄阳市襄城区".equals(shop().getString("address")));
    }

    @Test
    public void certificationShowsTheShopAndItsProofPicturesAddAndDelete() throws Exception {
        Activity proof = open(mineTab(), R.id.topic_ll);
        waitFor(() -> text(proof, R.id.title_tv).equals("老街面馆"));
        assertEquals("唯一识别码：QHXRT-218000001", text(proof, R.id.count_tv));
        assertEquals("营业执照号：91420600MA0000001A", text(proof, R.id.time_tv));
        assertEquals(R.drawable.mine_mobile_proved, shadowOf(((ImageView) proof.findViewById(R.id.proved_iv)).getDrawable()).getCreatedFromResId());

        click(proof, R.id.picture_ll);
        PictureActivity pictures = (PictureActivity) next(proof);
        GridView grid = pictures.findViewById(R.id.gridview);
        // Until the refresh header is back at the top: a refresh asked for before then does not start.
        PtrFrameLayout refresh = pictures.findViewById(R.id.rotate_header_grid_view_frame);
        // Also waits for the main looper to go idle, so no layout step is still pending when the
        // add cell is clicked.
        waitFor(() -> grid.getAdapter() != null && !refresh.isRefreshing() && refresh.getContentView().getTop() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
        // The last grid cell is the add cell; choosing two files uploads both, giving 3 cells: 2
        // pictures and the add cell.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        choose(pictures, "a.jpg", "b.gif");
        waitFor(() -> grid.getCount() == 3);
        assertEquals(2, server.store().table("prove_pictures").size());
        Dialog progress = ShadowDialog.getLatestDialog();
        // Tapping a picture must show a new dialog.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertNotSame(progress, ShadowDialog.getLatestDialog());

        String kept = server.store().table("prove_pictures").get(0).getString("id");
        // Deleting the first cell, once confirmed, leaves the store's first row, so that cell and
        // the store's row order differ.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
        waitFor(() -> grid.getCount() == 2);
        assertEquals(1, server.store().table("prove_pictures").size());
        assertEquals(kept, server.store().table("prove_pictures").get(0).getString("id"));
    }

    @Test
    public void fansListOpensAFanWithTheirCouponsAtThisShop() {
        // Seed: 刘洋 (10004) used 满50减10 at this shop; here they take one more and one of another shop.
        JSONObject coupon = new JSONObject();
        // A second coupon at this shop; with take() the fan then holds it and one from another
        // shop, which gives the "1 unused" count checked below.
        coupon.put("couponid", "30009");
        coupon.put("shopid", "20001");
        coupon.put("name", "满100减20");
        server.store().table("coupons").add(coupon);
        take("30009");
        take("30002");
        // One works row for the fan at this shop gives the "forwarded once" count on the profile.
        JSONObject work = new JSONObject();
        work.put("workid", "50009");
        work.put("shopid", "20001");
        work.put("userid", "10004");
        server.store().table("works").add(work);

        Activity fans = open(mineTab(), R.id.carsh_ll);
        waitFor(() -> rows(fans) == 2);
        ListView list = fans.findViewById(R.id.paged_listview);
        // The first data row after any header is the fan.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity profile = next(fans);
        assertEquals(PersonalRootActivity.class, profile.getClass());
        waitFor(() -> text(profile, R.id.header_name_tv).equals("刘洋") && text(profile, R.id.count_tv1).equals("已转发1次"));
        assertEquals("江岸美发店主", text(profile, R.id.header_subhead_tv));
        assertEquals("使用过本店优惠券1张", text(profile, R.id.count_tv2));
        assertEquals("有1张优惠券未使用", text(profile, R.id.count_tv3));
        waitFor(() -> ((ListView) profile.findViewById(R.id.paged_gridview)).getCount() >= 2);
        // Row 1 of the grid holds two coupon cells, the new coupon before the seeded one.
        ViewGroup cells = (ViewGroup) ((ListView) profile.findViewById(R.id.paged_gridview)).getAdapter().getView(1, null, null);
        assertEquals(2, cells.getChildCount());
        assertEquals("满100减20", text(cells.getChildAt(0), R.id.title_tv));
        assertEquals("满50减10", text(cells.getChildAt(1), R.id.title_tv));

        click(profile, R.id.topic_tv);
        Intent topics = shadowOf(profile).getNextStartedActivity();
        assertEquals(TopicMineActivity.class.getName(), topics.getComponent().getClassName());
        assertEquals("刘洋的动态", topics.getStringExtra("title"));
        // The topics screen gets the fan's id inside a "params" bundle, not as a top-level extra.
        assertEquals("10004", topics.getBundleExtra("params").getString("to_userid"));
        click(profile, R.id.bottom_button);
        assertEquals(ConversationActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void articlesListAndOneOpensInTheWebView() throws Exception {
        signIn("10001");
        Activity settings = start(MineSystemActivity.class);
        click(settings, R.id.article_ll);
        Activity articles = next(settings);
        // Three seeded articles; the first opens in the web view under its title.
        waitFor(() -> rows(articles) == 3);
        ListView list = articles.findViewById(R.id.paged_listview);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity web = next(articles);
        assertEquals(WebViewActivity.class, web.getClass());
        assertEquals("推广打工奖励", text(web, R.id.title_tv));
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "api/article/web?articleid=70003", url);
        // The page is fetched from the fake server directly to check the HTML it serves for that
        // article.
        try (InputStream in = new URL(url).openStream()) {
            String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(page.contains("<h1>推广打工奖励</h1>") && page.contains("顾客转发店铺后"));
        }
    }

    @Test
    public void pagingStopsWhenHasMoreIsFalse() {
        // Adds 9 articles with ids "71000" to "71008" to the 3 seeded ones, 12 in all, each with
        // its own time so the order is fixed.
        for (int i = 0; i < 9; i++) {
            JSONObject article = new JSONObject();
            article.put("articleid", "7100" + i);
            article.put("title", "文章" + i);
            article.put("create_time", 1760000000 + i);
            server.store().table("articles").add(article);
        }
        signIn("10001");
        Activity articles = start(ArticleActivity.class);
        // The first page holds 10 rows and shows a footer because more are left.
        waitFor(() -> rows(articles) == 10);
        PagedListView list = articles.findViewById(R.id.paged_listview);
        assertEquals(1, list.getFooterViewsCount());
        list.startToGetMore();
        waitFor(() -> rows(articles) == 12);
        // The second page brings the last 2, and the footer is removed once the server says there
        // are no more.
        assertEquals(0, list.getFooterViewsCount());
        // Scrolling to the end afterwards must not add the footer back or ask for another page.
        list.onScroll(list, 0, 12, 12);
        assertEquals(0, list.getFooterViewsCount());
    }

    @After
    public void clearLocation() {
        System.clearProperty("baidu.location");
    }

    /** Signed in as 李明, the Mine tab of the main screen: its view (other tabs reuse some of its ids). */
    private View mineTab() {
        signIn("10001");
        main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(4).performClick();
        // The Mine fragment is looked up by type, because other tabs reuse some of its view ids.
        View tab = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineFragment).findFirst().get().getView();
        // The points text is filled in only once the user's data has loaded.
        waitFor(() -> !text(tab, R.id.point_tv).isEmpty());
        return tab;
    }

    private Activity open(View tab, int row) {
        tab.findViewById(row).performClick();
        // Lets the click's posted work run before the started activity is taken from the main
        // screen.
        runDueTasks();
        return next(main);
    }

    private JSONObject shop() {
        return server.store().find("shops", "shopid", "20001");
    }

    private int rows(Activity activity) {
        ListView list = activity.findViewById(R.id.paged_listview);
        // Data rows only: with 1 header, 10 rows and 1 footer, getCount() is 12 and this gives 10.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private EditTextActivity edit(Activity detail, int row, String value) {
        click(detail, row);
        EditTextActivity edit = (EditTextActivity) next(detail);
        ((EditText) edit.findViewById(R.id.content_et)).setText(value);
        click(edit, R.id.title_right);
        return edit;
    }

    private void pickTime(Activity detail, int row, int hour, int minute) {
        click(detail, row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker is found inside the dialog's own window, not the activity.
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(hour);
        picker.setMinute(minute);
        // The positive button saves the time; runDueTasks lets the save request run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runDueTasks();
    }

    private void take(String couponid) {
        JSONObject taken = new JSONObject();
        // The row id is "4" plus the coupon id, e.g. "430009", so each coupon taken gets its own
        // id.
        taken.put("id", "4" + couponid);
        taken.put("couponid", couponid);
        taken.put("userid", "10004");
        server.store().table("user_coupons").add(taken);
    }
}
