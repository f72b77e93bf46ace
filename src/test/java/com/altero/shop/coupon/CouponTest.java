/*
 * Exercises the shop owner's screens for the work promotion and its reward, issuing coupons,
 * listing takers, taking a coupon down and redeeming a customer's QR code by scanning. Paged lists
 * sit under a pull-to-refresh header whose animation keeps reposting itself. For that reason, list
 * checks go through waitTimed, which steps the main looper and its clock instead of idling. The
 * row helpers offset positions by the list's header count, so row 0 is the first data row and row
 * -1 is the last header. Scans pick the newest file in Pictures, which photograph writes with a
 * chosen modification time.
 */
package com.altero.shop.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.altero.shop.R;
import com.altero.shop.ShopTestBase;
import com.altero.shop.activity.common.MainActivity;
import com.altero.shop.activity.home.FishScanActivity;
import com.altero.shop.activity.home.WorkerActivity;
import com.altero.shop.activity.shop.CouponDetailActivity;
import com.altero.shop.activity.shop.ShopCodeActivity;
import com.altero.shop.layout.ErrorDialog;
import com.altero.shop.layout.FriendApplyDialog;
import com.altero.shop.layout.PaySuccessDialog;
import com.altero.shop.tools.EncodingUtils;

import org.junit.Test;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CouponTest extends ShopTestBase {

    /**
     * Runs the main looper a task at a time while its clock moves on 10 ms a step, until the
     * condition holds and the screen's pull-to-refresh header is back at rest: it animates by
     * posting itself again, which idling at one clock time never ends.
     */
    private void waitTimed(View screen, BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        PtrFrameLayout ptr = (PtrFrameLayout) screen.findViewById(R.id.rotate_header_list_view_frame);
        // The limit is 30 seconds of wall time, not of the shadow clock that the loop advances.
        long end = System.currentTimeMillis() + 30000;
        // Keeps stepping while the condition is false, the header is still refreshing, or tasks
        // remain. All three must settle together.
        while (!condition.getAsBoolean() || ptr.isRefreshing() || !looper.isIdle()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            looper.runOneTask();
            // Moving the shadow clock by 10 ms lets delayed posts, such as the header's next
            // animation frame, come due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            // Gives background threads real time between tasks.
            Thread.sleep(1);
        }
    }

    private static View row(View screen, int row) {
        ListView list = (ListView) screen.findViewById(R.id.paged_listview);
        // Adds the header count. With one header, row -1 maps to position 0, the header itself,
        // and row 0 maps to position 1.
        return list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
    }

    private static String rowText(View screen, int row, int id) {
        return ((TextView) row(screen, row).findViewById(id)).getText().toString();
    }

    private static int rows(View screen) {
        ListView list = (ListView) screen.findViewById(R.id.paged_listview);
        // Returns -1 until an adapter is set, so a condition such as "== 0" cannot hold before the
        // first load. Headers and footers are excluded from the count.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void clickRow(View screen, int row) {
        ListView list = (ListView) screen.findViewById(R.id.paged_listview);
        // Passing a null view and id 0 is enough for the item click listener that the tests rely
        // on.
        list.performItemClick(null, list.getHeaderViewsCount() + row, 0);
    }

    /** The view of MainActivity's tab, after a tap on it. */
    private static View tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(index).performClick();
        // Assumes the fragment manager lists the tab fragments in tab order.
        return ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(index).getView();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Hands an activity's result to the one that started it for a result. */
    private static void returnResult(Activity from, Activity to) {
        // The sender must already be finishing. The test using the detail screen calls finish()
        // first for this reason.
        assertTrue(from.isFinishing());
        // getNextStartedActivityForResult removes the recorded request. Each call therefore pairs
        // with one screen started for a result.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), null);
    }

    private JSONObject row(String table, String key, String value) {
        return server.store().find(table, key, value);
    }

    /** Puts the picture where the scanner's stand-in camera looks: the newest in Pictures. */
    private static void photograph(Bitmap picture, String name, long time) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        // Creates Pictures if it is missing, so the first photograph of a test can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The time decides which file counts as newest. The tests pass 1000000, 2000000 and
        // 3000000, so each later picture wins.
        file.setLastModified(time);
    }

    @Test
    public void workTabTogglesThePromotionSetsTheRewardAndListsWorkers() throws Exception {
        // Adds a work row for user 10003 at shop 20001, dated at the store's current time, before
        // the owner signs in.
        JSONObject work = new JSONObject();
        work.put("workid", "50003");
        work.put("shopid", "20001");
        work.put("userid", "10003");
        work.put("create_time", server.store().now());
        server.store().table("works").add(work);
        signIn("10001");
        MainActivity main = start(MainActivity.class);
        waitFor(() -> text(main, R.id.title_tv).equals("李明"));
        assertEquals("唯一识别码：QHXRT-218000001", text(main, R.id.idcode_tv));
        assertEquals("推广任务已经结束！", text(main, R.id.status_tv));
        assertEquals("今日：已转发1次", text(main, R.id.count_day_tv));

        // Each tap on status_btn flips the promotion. The first tap stores workstatus "1" on the
        // shop, and the second tap ends it again.
        click(main, R.id.status_btn);
        waitFor(() -> text(main, R.id.status_tv).equals("推广任务正在进行中…"));
        assertEquals("1", row("shops", "shopid", "20001").getString("workstatus"));
        click(main, R.id.item_btn);
        FriendApplyDialog dialog = (FriendApplyDialog) ShadowDialog.getLatestDialog();
        // The reward typed into the dialog's field is stored as the shop's workpoint and shown in
        // price_tv.
        dialog.tag_et.setText("5");
        dialog.findViewById(R.id.sure_tv).performClick();
        waitFor(() -> "5".equals(row("shops", "shopid", "20001").getString("workpoint")));
        assertEquals("5", text(main, R.id.price_tv));
        click(main, R.id.status_btn);
        waitFor(() -> text(main, R.id.status_tv).equals("推广任务已经结束！"));

        click(main, R.id.item_btn2);
        Activity workers = next(main);
        assertEquals(WorkerActivity.class, workers.getClass());
        View list = workers.getWindow().getDecorView();
        // The worker list is paged, so the wait goes through waitTimed. Row 0 names user 10003,
        // and tapping it starts a screen carrying that id.
        waitTimed(list, () -> rows(list) == 3);
        assertEquals("张伟", rowText(list, 0, R.id.item_name));
        assertEquals("王芳", rowText(list, 1, R.id.item_name));
        clickRow(list, 0);
        assertEquals("10003", shadowOf(workers).getNextStartedActivity().getStringExtra("to_userid"));
    }

    @Test
    public void couponTabIssuesTwoCouponsAndListsThemButRefusesAnEmptyName() throws Exception {
        signIn("10001");
        MainActivity main = start(MainActivity.class);
        View coupons = tab(main, 1);
        // Tab 1 first lists the one seeded coupon, with its taken, used and remaining counts.
        waitTimed(coupons, () -> rows(coupons) == 1);
        assertEquals("满50减10", rowText(coupons, 0, R.id.title_tv));
        assertEquals("领取人数：2", rowText(coupons, 0, R.id.right_tv1));
        assertEquals("已使用人数：1", rowText(coupons, 0, R.id.right_tv2));
        assertEquals("剩余数量：98", rowText(coupons, 0, R.id.right_tv3));

        coupons.findViewById(R.id.title_right).performClick();
        Activity form = next(main);
        // Submitting the blank form only shows a toast asking for the name, and the form stays
        // open.
        click(form, R.id.reg_btn);
        assertEquals("输入优惠券名称", lastToast());
        type(form, R.id.name_et, "满100减30");
        type(form, R.id.count_et, "20");
        // The first way takes a fixed amount in waynum_et1, and the threshold is the spend needed
        // to use the coupon.
        click(form, R.id.way_ll_title1);
        type(form, R.id.waynum_et1, "30");
        type(form, R.id.threshold_et, "100");
        type(form, R.id.countlimit_et, "1");
        click(form, R.id.expire_ll_title1);
        click(form, R.id.expirenum_tv1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog posted before the form is typed into again.
        shadowOf(Looper.getMainLooper()).idle();
        type(form, R.id.price_et, "5");
        click(form, R.id.reg_btn);
        waitFor(form::isFinishing);
        returnResult(form, main);
        waitTimed(coupons, () -> rows(coupons) == 2);

        coupons.findViewById(R.id.title_right).performClick();
        Activity second = next(main);
        type(second, R.id.name_et, "全场九折");
        type(second, R.id.count_et, "50");
        // The second way takes a discount text such as "9折". The second expiry mode stores a day
        // count, here 7, as expire_day.
        click(second, R.id.way_ll_title2);
        type(second, R.id.waynum_et2, "9折");
        type(second, R.id.threshold_et, "0");
        type(second, R.id.countlimit_et, "2");
        click(second, R.id.expire_ll_title2);
        type(second, R.id.expirenum_et2, "7");
        type(second, R.id.price_et, "0");
        click(second, R.id.reg_btn);
        waitFor(second::isFinishing);
        returnResult(second, main);

        waitTimed(coupons, () -> rows(coupons) == 3);
        // The list puts the newest coupon first, so the discount coupon is row 0 and the fixed one
        // is row 1. The fixed one shows its amount and threshold as formatted text.
        assertEquals("全场九折", rowText(coupons, 0, R.id.title_tv));
        assertEquals("9折", rowText(coupons, 0, R.id.waynum_tv));
        assertEquals("满100减30", rowText(coupons, 1, R.id.title_tv));
        assertEquals("￥30", rowText(coupons, 1, R.id.waynum_tv));
        assertEquals("消费满100元可用", rowText(coupons, 1, R.id.threshold_tv));
        JSONObject fixed = row("coupons", "name", "满100减30");
        assertTrue(Math.abs(fixed.getLongValue("expire_time") - server.store().now()) < 86400);
        assertEquals(7, row("coupons", "name", "全场九折").getIntValue("expire_day"));
    }

    @Test
    public void couponDetailListsTakersAndOnlyItsShopTakesItDownThenTheListRefreshes() throws Exception {
        // User 10002 tries to take down coupon 30001 first. The server refuses with a shop-only
        // message, and delete_time stays 0.
        signIn("10002");
        Activity other = start(CouponDetailActivity.class, new Intent().putExtra("couponid", "30001"));
        View otherList = other.getWindow().getDecorView();
        waitTimed(otherList, () -> rows(otherList) == 2);
        click(other, R.id.bottom_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
        waitFor(() -> "只能下架本店的优惠券".equals(lastToast()));
        assertEquals(0, row("coupons", "couponid", "30001").getIntValue("delete_time"));

        signIn("10001");
        MainActivity main = start(MainActivity.class);
        View coupons = tab(main, 1);
        waitTimed(coupons, () -> rows(coupons) == 1);
        clickRow(coupons, 0);
        Activity detail = next(main);
        View takers = detail.getWindow().getDecorView();
        waitTimed(takers, () -> rows(takers) == 2);
        // Row -1 is the detail screen's header, which shows the coupon title above the takers.
        assertEquals("满50减10", rowText(takers, -1, R.id.title_tv));
        assertEquals("刘洋", rowText(takers, 0, R.id.item_name));
        assertEquals("已使用", rowText(takers, 0, R.id.done_tv));
        assertEquals("张伟", rowText(takers, 1, R.id.item_name));
        assertEquals("未使用", rowText(takers, 1, R.id.done_tv));

        click(detail, R.id.bottom_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
        // A disabled bottom button marks that the take-down succeeded.
        waitFor(() -> !detail.findViewById(R.id.bottom_button).isEnabled());
        assertEquals("已下架", text(detail, R.id.bottom_button));
        // returnResult requires a finishing sender, and this screen does not close on its own.
        detail.finish();
        returnResult(detail, main);
        // After the result, the list reloads, and the coupon's right_tv3 shows the taken-down text
        // instead of the remaining count.
        waitTimed(coupons, () -> rowText(coupons, 0, R.id.right_tv3).equals("已下架"));
    }

    @Test
    public void customerCodeIsRedeemedOnceThenRefusedAndAnotherTextAsksForARescan() throws Exception {
        signIn("10003");
        Activity detail = start(CouponDetailActivity.class, new Intent().putExtra("couponid", "30001"));
        View takers = detail.getWindow().getDecorView();
        // HeaderViewListAdapter returns the header view itself, so this reference shows text that
        // loads later.
        View header = row(takers, -1);
        // Waits until both the takers and the header title have loaded, because code_btn lives in
        // that header.
        waitTimed(takers, () -> rows(takers) == 2 && ((TextView) header.findViewById(R.id.title_tv)).length() > 0);
        header.findViewById(R.id.code_btn).performClick();
        Activity code = next(detail);
        assertEquals(ShopCodeActivity.class, code.getClass());
        assertEquals("满50减10", text(code, R.id.title_tv));
        // The bitmap of the code screen's QR image becomes the newest picture, which the scanner
        // reads next.
        photograph(((BitmapDrawable) ((ImageView) code.findViewById(R.id.code_imageview)).getDrawable()).getBitmap(), "coupon.png", 1000000);

        signIn("10001");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.scan_btn);
        Activity scan = next(main);
        assertEquals(FishScanActivity.class, scan.getClass());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaySuccessDialog);
        PaySuccessDialog redeemed = (PaySuccessDialog) ShadowDialog.getLatestDialog();
        // Redeeming sets status 1 on user_coupons row 40001. Pressing the dialog's button then
        // finishes the scan screen.
        assertEquals("验券成功", redeemed.name_tv.getText().toString());
        assertEquals(1, row("user_coupons", "id", "40001").getIntValue("status"));
        redeemed.sure_tv.performClick();
        assertTrue(scan.isFinishing());

        // A second scan reads the same newest picture, and the server answers that the coupon is
        // already used.
        click(main, R.id.scan_btn);
        next(main);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        ErrorDialog refused = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertEquals("这张优惠券已经使用过了", refused.intro_tv.getText().toString());

        // A newer picture, at 2000000 against 1000000, holds plain text rather than coupon data.
        // The rescan started from the refused dialog reads it and ends in a failure dialog
        // offering another scan.
        photograph(EncodingUtils.createQRCode("老街面馆欢迎您", 200, 200, null), "link.png", 2000000);
        refused.sure_tv.performClick();
        ErrorDialog retry = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertEquals("扫券失败", retry.name_tv.getText().toString());
        assertEquals("重新扫描二维码", retry.sure_tv.getText().toString());
    }

    @Test
    public void aCodeWithNumericIdsIsRedeemedToo() throws Exception {
        // The payload carries userid and couponid as JSON numbers instead of strings. It is still
        // matched to user_coupons row 40001.
        photograph(EncodingUtils.createQRCode("{\"userid\":10003,\"couponid\":30001}", 200, 200, null), "numeric.png", 3000000);
        signIn("10001");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.scan_btn);
        next(main);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaySuccessDialog);
        assertEquals(1, row("user_coupons", "id", "40001").getIntValue("status"));
    }
}
