/*
 * Robolectric tests walk the wallet screens (money log, charge, pay, pay success and withdrawal)
 * against the test server's store, and check both screen text and the users, moneylogs and
 * payorders rows. Paying goes from the charge screen to PayActivity with a chosen way, then to
 * PaySuccessActivity, which sets result code 120. Results back to the charge and log screens are
 * delivered by hand through receiveResult. Alipay's answer is injected through PayBaseActivity's
 * private handler, and WeChat's through WXPayEntryActivity.onResp.
 */
package com.altero.shop.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.altero.shop.R;
import com.altero.shop.ShopTestBase;
import com.altero.shop.activity.common.MainActivity;
import com.altero.shop.activity.common.PayActivity;
import com.altero.shop.activity.common.PayBaseActivity;
import com.altero.shop.activity.common.PaySuccessActivity;
import com.altero.shop.activity.mine.money.MineChargeActivity;
import com.altero.shop.activity.mine.money.MineTakeMoneyActivity;
import com.altero.shop.activity.mine.money.MoneylogActivity;
import com.altero.shop.views.PagedListView;
import com.altero.shop.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends ShopTestBase {

    @Test
    public void moneyLogShowsRowsAndPages() {
        signIn("10001");
        MoneylogActivity log = openLog();
        // rows unwraps the adapter, so ten is the number of log entries in the first page.
        assertEquals(10, rows(log).getCount());
        assertEquals("推广奖励", row(log, 0, R.id.item_content));
        // Amounts carry a sign and a unit: + for diamonds earned, - for balance spent.
        assertEquals("+7钻石", row(log, 0, R.id.item_price));
        assertEquals("-20余额", row(log, 4, R.id.item_price));
        ((PagedListView) log.findViewById(R.id.paged_listview)).startToGetMore();
        waitFor(() -> rows(log).getCount() == 12);
    }

    @Test
    public void rechargeByBalanceEndsOnSuccessAndLogsIt() {
        signIn("10001");
        MoneylogActivity log = openLog();
        click(log, R.id.title_right);
        Activity charge = next(log);
        // The rate of 10 diamonds per yuan means 20 yuan should buy 200 diamonds.
        waitFor(() -> text(charge, R.id.deal_tv).equals("1元=10钻石"));
        Activity pay = openPay(charge, "20");
        // The pay screen must show the user's balance of 520 before paying.
        waitFor(() -> text(pay, R.id.balance_tv).contains("520"));
        assertEquals("¥20", text(pay, R.id.price_tv));
        payBy(pay, R.id.balance_ll);
        waitFor(pay::isFinishing);
        Activity success = next(pay);
        assertEquals(PaySuccessActivity.class, success.getClass());
        assertEquals("- 20", text(success, R.id.price_tv));
        // Money is kept in fen: 52000 less 20 yuan (2000) leaves 50000. Points rise from 120 by
        // 200 diamonds to 320.
        assertEquals("50000", user("10001").getString("money"));
        assertEquals("320", user("10001").getString("point"));

        // The charge screen must pass the pay screen's 120 on as its own result.
        shadowOf(charge).receiveResult(pay.getIntent(), 120, null);
        assertEquals(120, shadowOf(charge).getResultCode());
        // Given 120, the log reloads with the recharge on top and the earlier balance entry below
        // it.
        shadowOf(log).receiveResult(charge.getIntent(), 120, new Intent());
        waitFor(() -> "钻石充值".equals(row(log, 0, R.id.item_content)));
        assertEquals("+200钻石", row(log, 0, R.id.item_price));
        assertEquals("-20余额", row(log, 1, R.id.item_price));

        click(success, R.id.home_btn);
        assertEquals(MainActivity.class, next(success).getClass());
    }

    @Test
    public void withdrawalTakesPointsOffAndLogsIt() {
        signIn("10001");
        MoneylogActivity log = openLog();
        ListView list = log.findViewById(R.id.paged_listview);
        // Clicking the view at adapter position 0 opens the withdrawal screen.
        list.getAdapter().getView(0, null, list).performClick();
        Activity take = next(log);
        assertEquals(MineTakeMoneyActivity.class, take.getClass());
        // Both the 120-point balance and the stored bank card number must load before input.
        waitFor(() -> text(take, R.id.balance_tv).equals("余额：120钻石")
                && text(take, R.id.banknumber_et).equals("6222020200000001"));
        ((EditText) take.findViewById(R.id.money_et)).setText("50");
        click(take, R.id.pay_tv);
        // The wait ends only once the dialog that has the cancel button is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cancel_tv) != null);
        // Cancelling still closes the screen, and 120 less 50 leaves 70 points already taken off.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_tv).performClick();
        assertTrue(take.isFinishing());
        assertEquals("70", user("10001").getString("point"));

        // Even a cancelled result makes the log reload with the withdrawal on top.
        shadowOf(log).receiveResult(take.getIntent(), Activity.RESULT_CANCELED, null);
        waitFor(() -> "提现".equals(row(log, 0, R.id.item_content)));
        assertEquals("-50钻石", row(log, 0, R.id.item_price));
    }

    @Test
    public void shortBalanceIsRefusedByTheServer() {
        // User 10004 has no money, so paying 2 yuan from the balance is refused.
        signIn("10004");
        Activity pay = openPay(start(MineChargeActivity.class), "2");
        payBy(pay, R.id.balance_ll);
        waitFor(() -> "余额不足".equals(lastToast()));
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("0", user("10004").getString("money"));
        // The refusal opens no screen, leaves money at 0 and writes no log entry for that user.
        assertTrue(server.store().table("moneylogs").stream().noneMatch(row -> "10004".equals(row.getString("userid"))));
    }

    @Test
    public void alipayAndWeChatLeaveTheOrderUnpaid() {
        signIn("10001");
        Activity pay = openPay(start(MineChargeActivity.class), "20");
        // The PayTask here answers 6001, a user cancel, so the failure toast follows.
        payBy(pay, R.id.alipay_ll);
        waitFor(() -> "支付失败".equals(lastToast()));
        payBy(pay, R.id.wechat_ll);
        List<JSONObject> orders = server.store().table("payorders");
        // Each way creates its own unpaid order, two in all, and the pay screen stays open.
        waitFor(() -> orders.size() == 2 && !pay.isFinishing());
        assertEquals("alipay", orders.get(0).getString("way"));
        // totalprice is in fen: 20 yuan is 2000.
        assertEquals(2000, orders.get(0).getIntValue("totalprice"));
        assertTrue(orders.stream().allMatch(order -> "unpaid".equals(order.getString("status"))));
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("52000", user("10001").getString("money"));
    }

    @Test
    public void onlyAlipayStatus9000IsPaid() throws Exception {
        signIn("10001");
        Activity pay = openPay(start(MineChargeActivity.class), "20");
        // 8000 gives the failure toast and opens nothing; only 9000 below opens the success screen
        // and sets 120.
        alipayAnswers(pay, "8000");
        assertEquals("支付失败", lastToast());
        assertNull(shadowOf(pay).getNextStartedActivity());
        alipayAnswers(pay, "9000");
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertEquals(120, shadowOf(pay).getResultCode());
    }

    @Test
    public void onlyAPaidWeChatAnswerOpensTheSuccessScreen() {
        signIn("10001");
        Activity pay = openPay(start(MineChargeActivity.class), "20");
        payBy(pay, R.id.wechat_ll);
        // The answers below go to the registered listener, so this waits until the pay screen is
        // it.
        waitFor(() -> app().getMyUserBeanManager().getWeChatRespListener() == pay);
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertNull(shadowOf(pay).getNextStartedActivity());
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void amountsAndWaysAreChecked() {
        signIn("10001");
        MineChargeActivity charge = start(MineChargeActivity.class);
        click(charge, R.id.pay_tv);
        assertEquals("输入金额", lastToast());
        ((EditText) charge.findViewById(R.id.money_et)).setText("1");
        click(charge, R.id.pay_tv);
        assertEquals("金额必须大于1元", lastToast());
        Activity pay = openPay(charge, "1.5");
        click(pay, R.id.pay_tv);
        assertEquals("请选择一种支付方式", lastToast());

        Activity take = start(MineTakeMoneyActivity.class);
        waitFor(() -> text(take, R.id.balance_tv).length() > 0 && text(take, R.id.banknumber_et).length() > 0);
        click(take, R.id.pay_tv);
        assertEquals("输入金额", lastToast());
        ((EditText) take.findViewById(R.id.money_et)).setText("121");
        click(take, R.id.pay_tv);
        assertEquals("金额不能大于可结余额", lastToast());
        assertEquals("120", user("10001").getString("point"));
    }

    /** The log's first page; its pull-to-refresh header moves at once (its animation reposts itself at a frozen clock). */
    private MoneylogActivity openLog() {
        // The header's close durations are zeroed and 200 ms of looper time are run, so the header
        // is done before rows are read.
        MoneylogActivity log = start(MoneylogActivity.class);
        PtrFrameLayout ptr = log.findViewById(R.id.rotate_header_list_view_frame);
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> rows(log).getCount() > 0);
        return log;
    }

    private Activity openPay(Activity charge, String yuan) {
        ((EditText) charge.findViewById(R.id.money_et)).setText(yuan);
        click(charge, R.id.pay_tv);
        Activity pay = next(charge);
        assertEquals(PayActivity.class, pay.getClass());
        return pay;
    }

    private void payBy(Activity pay, int way) {
        click(pay, way);
        click(pay, R.id.pay_tv);
    }

    /** Hands PayBaseActivity's handler the answer Alipay's PayTask gives, as its own pay thread does. */
    private void alipayAnswers(Activity pay, String resultStatus) throws Exception {
        // The handler is private and so is reached by reflection; the message is what 1 with a map
        // holding resultStatus.
        Field field = PayBaseActivity.class.getDeclaredField("handler");
        field.setAccessible(true);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = Collections.singletonMap("resultStatus", resultStatus);
        ((Handler) field.get(pay)).sendMessage(msg);
        // Idling runs the message now, so a caller can assert straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** WeChat's answer as its SDK hands it on once handleIntent has read WeChat's intent (one from here it refuses). */
    private void weChatAnswers(int errCode) {
        // Calling onResp directly skips handleIntent, which refuses an intent sent from here.
        WXPayEntryActivity entry = start(WXPayEntryActivity.class);
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    private static ListAdapter rows(Activity log) {
        ListView list = log.findViewById(R.id.paged_listview);
        // Unwrapping the header and footer wrapper makes counts and positions refer to log entries
        // only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String row(Activity log, int position, int id) {
        View view = rows(log).getView(position, null, log.findViewById(R.id.paged_listview));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static JSONObject user(String userid) {
        // The user's row from the store, whose money and point fields the tests read.
        return server.store().find("users", "userid", userid);
    }
}
