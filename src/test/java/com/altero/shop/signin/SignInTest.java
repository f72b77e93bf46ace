/*
 * Robolectric tests of phone sign-in, of a new shop's sign-up and of the IM data that the app
 * caches after sign-in. Each flow starts from MainActivity while signed out; it finishes and hands
 * over to ShopRequireMobileActivity. enterPhoneAndCode asks the test server for a code and reads
 * it from the store's sms_codes rows. A phone that owns a shop signs straight in to MainActivity.
 * A phone without a shop goes through the agreement screen and the shop forms, answering the
 * category, map and photo activities with forResult. restart closes the IM database and runs the
 * Application's onCreate again.
 */
package com.altero.shop.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.altero.shop.R;
import com.altero.shop.ShopTestBase;
import com.altero.shop.activity.common.MainActivity;
import com.altero.shop.activity.shop.require.ShopRequireDemoActivity;
import com.altero.shop.activity.shop.require.ShopRequireMobileActivity;
import com.altero.shop.rongcloud.SealUserInfoManager;
import com.altero.shop.rongcloud.db.DBManager;
import com.altero.shop.rongcloud.db.Groups;
import com.alibaba.fastjson.JSONObject;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import io.rong.imlib.model.Group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends ShopTestBase {

    /**
     * The three photo slots filled on both the second and the third sign-up form, in click order.
     */
    private static final int[] PHOTOS = {R.id.facade_iv, R.id.inside_iv, R.id.logo_iv};

    @After
    public void clearLocation() {
        // Removes the location set by the sign-up test after each test, so no later test inherits
        // it.
        System.clearProperty("baidu.location");
    }

    @Test
    public void registeredPhoneSignsInFromTheStart() {
        Activity mobile = signInScreen();
        enterPhoneAndCode(mobile, "13800000001");
        click(mobile, R.id.next_btn);
        waitFor(mobile::isFinishing);
        Activity main = next(mobile);
        assertTrue(main instanceof MainActivity);
        assertFalse(main.isFinishing());
        // Phone 13800000001 belongs to user 10001.
        assertEquals("10001", app().getMyUserBeanManager().getUserId());
        // After sign-in the IM cache fills with three groups, and group 30003 has two members.
        waitFor(() -> groups().size() == 3 && SealUserInfoManager.getInstance().getGroupMembers("30003").size() == 2);
        // Started again now that the user is signed in, MainActivity stays open.
        assertFalse(start(MainActivity.class).isFinishing());
    }

    @Test
    public void newShopSignsUpFromTheStartThroughTheFiveScreens() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Puts a picture in the public Pictures directory so the photo picker has an item to
        // choose.
        Files.copy(new File("src/main/res/drawable/picture_placeholder.png").toPath(), new File(pictures, "shop.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A comma-separated fixed device location, with latitude and longitude first.
        System.setProperty("baidu.location", "32.0105,112.1402,湖北省,襄阳市,襄城区,420602,襄城区北街18号");
        Activity mobile = signInScreen();
        String code = enterPhoneAndCode(mobile, "13800000003");
        click(mobile, R.id.next_btn);
        // A phone without a shop goes to the agreement screen; its check box is ticked before
        // completing.
        Activity demo = next(mobile);
        ((CheckBox) demo.findViewById(R.id.deal_cb)).setChecked(true);
        click(demo, R.id.complete_btn);

        Activity first = next(demo);
        type(first, R.id.name_et, "张记小馆");
        click(first, R.id.category_ll);
        forResult(first, category -> {
            ListView list = category.findViewById(R.id.paged_listview);
            PtrFrameLayout refresh = category.findViewById(R.id.rotate_header_list_view_frame);
            // Until the header has closed again: its scrolling posts itself while it runs.
            waitFor(() -> list.getAdapter() != null && !refresh.isRefreshing() && shadowOf(Looper.getMainLooper()).isIdle());
            // performItemClick counts header rows, so the first category is at
            // getHeaderViewsCount(). That category is 美食, with categoryid 1.
            list.performItemClick(null, list.getHeaderViewsCount(), 0);
        });
        assertEquals("美食", text(first, R.id.category_tv));
        click(first, R.id.complete_btn);

        Activity second = next(first);
        type(second, R.id.owner_name_et, "张伟");
        type(second, R.id.address_et, "襄城区北街20号");
        type(second, R.id.owner_mobile_et, "13900000003");
        // A point picked on an earlier visit centres the map; the shop gets that point, not the device's.
        app().getSharedPreferences("selected_location", 0).edit().putString("selected_latitude", "32.0421")
                .putString("selected_longitude", "112.156").commit();
        click(second, R.id.map_ll);
        forResult(second, map -> {
            // Waits for the map screen's address line before confirming the picked point.
            waitFor(() -> text(map, R.id.address_tv).equals("湖北省 襄阳市 襄城区"));
            click(map, R.id.complete_btn);
        });
        assertEquals("襄阳市 襄城区", text(second, R.id.map_tv));
        for (int id : PHOTOS) {
            pickPhoto(second, id);
        }
        click(second, R.id.complete_btn);

        Activity third = next(second);
        for (int id : PHOTOS) {
            pickPhoto(third, id);
        }
        click(third, R.id.complete_btn);

        Activity end = next(third);
        ((CheckBox) end.findViewById(R.id.deal_cb)).setChecked(true);
        click(end, R.id.complete_btn);
        waitFor(end::isFinishing);
        assertEquals("您的申请已经提交成功，请等待审核", lastToast());
        // The main screen must start as a new task that clears the old one, so back cannot return
        // to the forms.
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clearTask, shadowOf(end).peekNextStartedActivity().getFlags() & clearTask);
        Activity main = next(end);
        assertFalse(main.isFinishing());
        // The main title shows the owner name entered on the second form.
        waitFor(() -> "张伟".equals(text(main, R.id.title_tv)));

        JSONObject shop = server.store().find("shops", "name", "张记小馆");
        assertEquals("10003", shop.getString("userid"));
        assertEquals("1", shop.getString("categoryid"));
        assertEquals("420600", shop.getString("cityid"));
        // The latitude is the previously picked point from the preferences, 32.0421, not the
        // device's 32.0105.
        assertEquals(32.0421, shop.getDoubleValue("latitude"), 1e-6);
        // Uploaded photos are stored under names starting with "photo-".
        assertTrue(shop.getString("facade_photo").startsWith("photo-"));
        assertTrue(shop.getString("permit_photo").startsWith("photo-"));
        assertEquals(shop.getString("shopid"), app().getMyUserBeanManager().getInstance().getShopid());
        // The used code no longer exists in sms_codes.
        assertNull(server.store().find("sms_codes", "code", code));

        // The stored user cleared, the same phone signs in with a new code straight to MainActivity.
        app().getSharedPreferences("MY_USER_BEAN", 0).edit().clear().commit();
        // After the restart, a fresh code is requested and sign-in must lead straight to
        // MainActivity.
        restart();
        Activity again = signInScreen();
        enterPhoneAndCode(again, "13800000003");
        click(again, R.id.next_btn);
        waitFor(again::isFinishing);
        assertTrue(next(again) instanceof MainActivity);
    }

    @Test
    public void phoneWithoutShopStartsSignUpWithItsNumberAndCode() {
        Activity mobile = signInScreen();
        String code = enterPhoneAndCode(mobile, "13800000003");
        click(mobile, R.id.next_btn);
        // The screen waits for the code check before it starts the next activity.
        waitFor(() -> shadowOf(mobile).peekNextStartedActivity() != null);
        Intent intent = shadowOf(mobile).getNextStartedActivity();
        assertEquals(ShopRequireDemoActivity.class.getName(), intent.getComponent().getClassName());
        // The number and code are handed to the sign-up in a "bundle" extra; no user is signed in
        // yet.
        Bundle bundle = intent.getBundleExtra("bundle");
        assertEquals("13800000003", bundle.getString("mobile"));
        assertEquals(code, bundle.getString("code"));
        assertFalse(app().getMyUserBeanManager().isLogin());
    }

    @Test
    public void wrongCodeIsRefused() {
        Activity mobile = signInScreen();
        String code = enterPhoneAndCode(mobile, "13800000001");
        // Any four-digit code other than the sent one.
        type(mobile, R.id.check_pw_et, code.equals("0000") ? "1111" : "0000");
        click(mobile, R.id.next_btn);
        waitFor(() -> "验证码错误".equals(lastToast()));
        assertFalse(mobile.isFinishing());
        assertFalse(app().getMyUserBeanManager().isLogin());
    }

    @Test
    public void phoneOfOtherThanElevenDigitsAndEmptyCodeAreRefused() {
        Activity mobile = signInScreen();
        // A ten-digit number is refused both when asking for a code and on next, with the same
        // toast, and no code row is stored for it.
        type(mobile, R.id.phone_et, "1380000000");
        click(mobile, R.id.send_code_tv);
        assertEquals("请输入手机号", lastToast());
        type(mobile, R.id.check_pw_et, "1234");
        click(mobile, R.id.next_btn);
        assertEquals("请输入手机号", lastToast());
        type(mobile, R.id.phone_et, "13800000001");
        type(mobile, R.id.check_pw_et, "");
        click(mobile, R.id.next_btn);
        assertEquals("请输入验证码", lastToast());
        assertNull(shadowOf(mobile).peekNextStartedActivity());
        assertNull(server.store().find("sms_codes", "mobile", "1380000000"));
    }

    @Test
    public void imCacheIsFilledFromTheServerAndKeptOverARestart() {
        signIn("10001");
        restart();
        // Waits until the reopened database answers.
        waitFor(() -> groups() != null);
        // Forces a full reload of IM data from the server.
        SealUserInfoManager.getInstance().requireTotalIMInfoFromServce();
        DBManager db = DBManager.init(app());
        waitFor(() -> groups().size() == 3 && SealUserInfoManager.getInstance().getGroupMembers("30001").size() == 3
                && db.getDaoSession().getBlackListDao().load("10004") != null);
        // Releases the handle that init opened for the blacklist check.
        db.uninit();
        // User 10001 has role "0" in group 30001 and role "1" in group 30003.
        assertEquals("0", SealUserInfoManager.getInstance().getGroupsByID("30001").getRole());
        assertEquals("1", SealUserInfoManager.getInstance().getGroupsByID("30003").getRole());

        restart();
        waitFor(() -> groups() != null);
        // After a second restart, the user and group are found in the database, and the group
        // portrait is a local "file:" URI.
        assertEquals("王芳", SealUserInfoManager.getInstance().findUserInfoFromDBorService("10002").getName());
        Group group = SealUserInfoManager.getInstance().findGroupInfoFromDBorService("30002");
        assertEquals("老街面馆会员群", group.getName());
        assertTrue(group.getPortraitUri().toString().startsWith("file:"));
    }

    /** The app started again: the database closed with the process, the Application created anew. */
    private void restart() {
        // Closes the IM database first, so that onCreate opens it anew as a new process would.
        SealUserInfoManager.getInstance().closeDB();
        app().onCreate();
    }

    private List<Groups> groups() {
        return SealUserInfoManager.getInstance().getGroupsFromDB();
    }

    /** The app's start while signed out: MainActivity hands over to the phone sign-in. */
    private Activity signInScreen() {
        MainActivity main = start(MainActivity.class);
        // Signed out, MainActivity finishes at once and the next activity must be the phone
        // screen.
        assertTrue(main.isFinishing());
        Activity mobile = next(main);
        assertTrue(mobile instanceof ShopRequireMobileActivity);
        return mobile;
    }

    /** Types the phone, asks for a code, and types the code the server sent; returns the code. */
    private String enterPhoneAndCode(Activity mobile, String phone) {
        type(mobile, R.id.phone_et, phone);
        click(mobile, R.id.send_code_tv);
        // The code is read from the store, not from an SMS. The wait for a disabled send button
        // and the confirmation toast makes sure the request has finished before the code is typed.
        waitFor(() -> server.store().find("sms_codes", "mobile", phone) != null);
        String code = server.store().find("sms_codes", "mobile", phone).getString("code");
        waitFor(() -> !mobile.findViewById(R.id.send_code_tv).isEnabled() && "验证码已发送".equals(lastToast()));
        type(mobile, R.id.check_pw_et, code);
        return code;
    }

    private void pickPhoto(Activity activity, int id) {
        click(activity, id);
        forResult(activity, picker -> {
            // In the picker, the third child of the root view is the list of pictures, and item 0
            // is chosen.
            ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            ((ListView) root.getChildAt(2)).performItemClick(null, 0, 0);
        });
        // Waits until the latest dialog has closed, so the next click does not meet an open
        // dialog.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
