/*
 * Robolectric tests for the messages side of the app. They cover the three-page messages tab
 * (chats, friends, friends' topics), friend requests, member and shop search, notices, reminders,
 * chats, push handling and the friend-letter comparator. Tests sign in as a seeded user, build
 * MainActivity through messages(), and compare what the list adapters render against the fake
 * server's store. They change that store directly or, through call(), as another user would. Push
 * tests hand raw JSON payloads to the push SDK and then check notifications, vibration and unread
 * badges.
 */
package com.altero.shop.message;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.altero.shop.R;
import com.altero.shop.ShopTestBase;
import com.altero.shop.activity.buddy.PinyinComparator;
import com.altero.shop.activity.buddy.SearchMemberActivity;
import com.altero.shop.activity.chat.MessageRootFragment;
import com.altero.shop.activity.chat.RemindActivity;
import com.altero.shop.activity.common.MainActivity;
import com.altero.shop.activity.shop.ShopDetailActivity;
import com.altero.shop.activity.topic.TopicSubmitActivity;
import com.altero.shop.activity.topic.comment.TopicCommentsActivity;
import com.altero.shop.bean.BuddyBean;
import com.altero.shop.rongcloud.SealUserInfoManager;
import com.altero.shop.tools.DBReq;
import com.altero.shop.tools.DemoPushService;
import com.igexin.sdk.PushService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends ShopTestBase {

    /**
     * Both local databases are opened while a signed-in app starts, so each test closes them and
     * the next test starts from scratch.
     */
    @After
    public void closeDatabases() {
        SealUserInfoManager.getInstance().closeDB();
        DBReq.getInstence(app()).close();
    }

    /**
     * Set only by messages(), so it stays null in tests that start MainActivity another way; the
     * chat test uses it to pause and resume the main screen.
     */
    private ActivityController<MainActivity> controller;

    /** The messages tab, signed in as the app starts with a saved login (the IM connects, its database opens). */
    private MainActivity messages(String userid) {
        signIn(userid);
        // Running the application's onCreate again after signIn makes start-up see the saved login
        // and connect, as on a real launch.
        app().onCreate();
        // A non-null group query shows the user database is open; the idle main looper shows
        // nothing posted by start-up is still pending.
        waitFor(() -> SealUserInfoManager.getInstance().getGroupsFromDB() != null && shadowOf(Looper.getMainLooper()).isIdle());
        // setup() creates, starts and resumes the activity before the test gets it.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("swip", "1")).setup();
        MainActivity main = controller.get();
        // The friend list is ready once it has one row per buddies row the store holds for this
        // user; one buddy for 10001 means waiting for one name.
        waitFor(() -> names(main, R.id.buddy_lv, R.id.item_name).size() == server.store().where("buddies", "userid", userid).size());
        return main;
    }

    /** The texts of the id in the list's rows. */
    private List<String> names(Activity activity, int list, int id) {
        ListView view = activity.findViewById(list);
        ListAdapter adapter = view.getAdapter();
        List<String> names = new ArrayList<>();
        // When headers or footers exist, the adapter's count includes them, so the loop skips the
        // headers and stops before the footers: with 1 header, 3 rows and 1 footer the count is 5
        // and i runs from 1 to 3. A null adapter gives an empty list. Each row is built fresh by
        // getView, so rows that are off screen are read too.
        for (int i = view.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - view.getFooterViewsCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, view).findViewById(id)).getText().toString());
        }
        return names;
    }

    /** The rows of a paged list screen once its first page came and its header closed. */
    private List<String> rows(Activity activity, int id) {
        PtrFrameLayout frame = activity.findViewById(R.id.rotate_header_list_view_frame);
        // The first page has arrived once the list has an adapter, the pull-to-refresh header has
        // stopped refreshing and the main looper is idle.
        waitFor(() -> ((ListView) activity.findViewById(R.id.paged_listview)).getAdapter() != null && !frame.isRefreshing()
                && shadowOf(Looper.getMainLooper()).isIdle());
        return names(activity, R.id.paged_listview, id);
    }

    /** A call to the server as another user would make it. */
    private String call(String path, String... params) throws Exception {
        StringBuilder query = new StringBuilder();
        // params alternate names and values, and only values are URL-encoded; ("userid", "10002")
        // gives "userid=10002&", and the trailing '&' is left in place.
        for (int i = 0; i < params.length; i += 2) {
            query.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
        }
        // Goes straight to the fake server under api/, past the app, and returns only the "data"
        // field of the JSON reply as a string.
        try (InputStream in = new URL(server.baseUrl() + "api/" + path + "?" + query).openStream()) {
            return JSONObject.parseObject(new String(in.readAllBytes(), "UTF-8")).getString("data");
        }
    }

    private void push(String payload) throws Exception {
        // Fails the test if the SDK does not accept the payload; runDueTasks then lets the work it
        // scheduled update the app.
        assertTrue(PushService.deliver(payload.getBytes("UTF-8")));
        runDueTasks();
    }

    @Test
    public void messagesTabPagesBetweenChatsFriendsAndFriendsTopics() throws Exception {
        // Posted by a friend before the app starts, so the friends' topics page has exactly one
        // row.
        postTopic("10002");
        MainActivity main = messages("10001");
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.notice_ll).getVisibility());
        assertEquals(List.of("王芳"), names(main, R.id.buddy_lv, R.id.item_name));
        pager.setCurrentItem(2);
        assertEquals(List.of("朋友的新动态"), rows(main, R.id.content));

        // The title's right icon opens a popup menu; item 1 must close it and start topic
        // submission for a result.
        click(main, R.id.title_right_iv);
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        ((ListView) menu.getContentView()).performItemClick(null, 1, 1);
        assertFalse(menu.isShowing());
        Intent post = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(TopicSubmitActivity.class.getName(), post.getComponent().getClassName());
        // A topic from 10004 is added while the submit screen is open; after result code 35 comes
        // back, the page is waited on until it lists two topics.
        postTopic("10004");
        shadowOf(main).receiveResult(post, 35, null);
        waitFor(() -> rows(main, R.id.content).size() == 2);

        click(main, R.id.title_right_iv);
        ((ListView) shadowOf(app()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        Activity searchTag = next(main);
        assertTrue(searchTag.isFinishing());
        assertEquals(SearchMemberActivity.class, next(searchTag).getClass());
    }

    private void postTopic(String userid) throws Exception {
        call("topic/submit", "userid", userid, "content", "朋友的新动态");
    }

    @Test
    public void acceptedRequestShowsTheFriendInLetterOrder() {
        MainActivity main = messages("10001");
        click(main, R.id.friendapply_ll);
        Activity applies = next(main);
        // Two pending requests are listed; row 0 is the one accepted below.
        assertEquals(List.of("刘洋", "张伟"), rows(applies, R.id.item_name));
        accept(applies, 0);
        // Accepting adds a buddies row for each side: 10001's second row points at 10004, and
        // 10004 gets its first row.
        assertEquals("10004", server.store().where("buddies", "userid", "10001").get(1).getString("buddyid"));
        assertEquals(1, server.store().where("buddies", "userid", "10004").size());
        assertEquals(List.of("刘洋", "王芳"), names(main, R.id.buddy_lv, R.id.item_name));
        // The friend list is re-sorted with a letter row per entry, so the new friend under L
        // comes before the existing one under W.
        assertEquals(List.of("L", "W"), names(main, R.id.buddy_lv, R.id.letter_tv));
    }

    private void accept(Activity applies, int row) {
        ListView list = applies.findViewById(R.id.paged_listview);
        View view = list.getAdapter().getView(row, null, list);
        // The button is clicked on a freshly built row view; the wait then rebuilds the row until
        // its done mark shows, because the adapter builds new views each time.
        view.findViewById(R.id.item_btn).performClick();
        waitFor(() -> list.getAdapter().getView(row, null, list).findViewById(R.id.done_tv).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchFindsUsersAndShopsByPartOfTheirName() {
        signIn("10001");
        Activity search = start(SearchMemberActivity.class);
        click(search, R.id.send_btn);
        // With an empty box, sending makes no search, so the list never gets an adapter.
        runDueTasks();
        assertNull(((ListView) search.findViewById(R.id.paged_listview)).getAdapter());

        ((EditText) search.findViewById(R.id.searchbar_et)).setText("伟");
        click(search, R.id.send_btn);
        assertEquals(List.of("张伟"), rows(search, R.id.item_name));
        ((ListView) search.findViewById(R.id.paged_listview)).performItemClick(null, 0, 0);
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals("com.altero.shop.activity.personal.PersonalRootActivity", profile.getComponent().getClassName());
        // A user row opens the profile screen with that user's id as to_userid.
        assertEquals("10003", profile.getStringExtra("to_userid"));

        ((EditText) search.findViewById(R.id.searchbar_et)).setText("茶");
        click(search, R.id.send_btn);
        // rows() returns as soon as any adapter exists, which can still be the previous search's,
        // so the wait is for the new result itself.
        waitFor(() -> rows(search, R.id.item_name).equals(List.of("花语茶室")));
        ((ListView) search.findViewById(R.id.paged_listview)).performItemClick(null, 0, 0);
        Intent shop = shadowOf(search).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        // A shop row opens the shop screen and also passes its id as to_userid, here 10002.
        assertEquals("10002", shop.getStringExtra("to_userid"));
    }

    @Test
    public void noticesShowSystemAndPartyNotices() {
        MainActivity main = messages("10001");
        click(main, R.id.notice_ll);
        Activity notices = next(main);
        assertEquals("系统通知", text(notices, R.id.title_tv));
        // Two notice rows; index 1 is the system one, whose text is checked next.
        assertEquals(List.of("花语茶室", "系统消息"), rows(notices, R.id.header_name));
        assertEquals("欢迎使用，店铺资料审核通过后即可发布优惠券", names(notices, R.id.paged_listview, R.id.content).get(1));
    }

    @Test
    public void remindersOfEachKindOpenTheTopic() throws Exception {
        // topic/submit answers with the new topic id in data, which the last check compares with
        // what the comment reminder opens.
        String tid = call("topic/submit", "userid", "10001", "content", "新店开业");
        call("topic/sendcomment", "userid", "10003", "tid", tid, "content", "恭喜开业");
        call("topic/like", "userid", "10002", "tid", tid);
        call("topic/submit", "userid", "10004", "content", "@李明 改天一起吃面");
        MainActivity main = messages("10001");
        // Each entry holds the screen title, the sender and the row text, in the order of entries
        // below; a like has no text, so its expected content is empty.
        String[][] kinds = {{"评论", "张伟", "恭喜开业"}, {"赞", "王芳", ""}, {"@我", "刘洋", "@李明 改天一起吃面"}};
        int[] entries = {R.id.comment_ll, R.id.praise_ll, R.id.at_tv};
        for (int kind = 0; kind < 3; kind++) {
            click(main, entries[kind]);
            Activity reminds = next(main);
            assertEquals(kinds[kind][0], text(reminds, R.id.title_tv));
            assertEquals(List.of(kinds[kind][1]), rows(reminds, R.id.header_name));
            assertEquals(kinds[kind][2], names(reminds, R.id.paged_listview, R.id.content).get(0));
        }
        Activity comments = start(RemindActivity.class,
                new Intent(app(), RemindActivity.class).putExtra("remindType", "1"));
        // Called only to wait for the first page before clicking.
        rows(comments, R.id.header_name);
        ((ListView) comments.findViewById(R.id.paged_listview)).performItemClick(null, 0, 0);
        Intent topic = shadowOf(comments).getNextStartedActivity();
        assertEquals(TopicCommentsActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(tid, topic.getStringExtra("tid"));
    }

    @Test
    public void chatWithACustomerWithoutAvatarShowsTheirName() {
        // The avatar is removed before the app starts, so the chat has to show the customer's
        // name.
        server.store().find("users", "userid", "10004").remove("avatar");
        MainActivity main = messages("10002");
        RongIM.getInstance().startPrivateChat(main, "10004", null);
        Activity chat = next(main);
        // Polls every plain text in the chat window until the name appears.
        waitFor(() -> texts(chat.getWindow().getDecorView()).contains("刘洋"));
    }

    @Test
    public void chatWithAFriendShowsTheFriendAndStaysInRecentChats() {
        MainActivity main = messages("10001");
        ListView friends = main.findViewById(R.id.buddy_lv);
        friends.performItemClick(null, 0, 0);
        Activity chat = next(main);
        assertEquals(ConversationActivity.class, chat.getClass());
        // The name shows twice among plain texts; the typed text and the send button are left out
        // by collect().
        waitFor(() -> texts(chat.getWindow().getDecorView()).equals(List.of("王芳", "王芳")));
        find(chat.getWindow().getDecorView(), EditText.class).setText("明天见");
        find(chat.getWindow().getDecorView(), Button.class).performClick();

        // After the send has settled, pausing and resuming the main screen makes the recent-chats
        // list reload.
        waitFor(() -> shadowOf(Looper.getMainLooper()).isIdle());
        controller.pause().resume();
        // android.R.id.text1 holds the chat's name and text2 the last message of each recent-chat
        // row.
        assertEquals(List.of("王芳"), names(main, R.id.conversation_lv, android.R.id.text1));
        assertEquals(List.of("明天见"), names(main, R.id.conversation_lv, android.R.id.text2));
        ((ListView) main.findViewById(R.id.conversation_lv)).performItemClick(null, 0, 0);
        assertEquals("10002", shadowOf(main).getNextStartedActivity().getStringExtra("targetId"));
    }

    @Test
    public void pushInTheBackgroundPostsANotificationThatOpensTheMessagesTab() throws Exception {
        signIn("10001");
        // The service is created first, so the payload delivered below reaches it.
        Robolectric.setupService(DemoPushService.class);
        start(MainActivity.class);
        // Starting the main screen must also start the push service.
        assertEquals(DemoPushService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        push("{\"remindType\":1,\"title\":\"新评论\",\"body\":\"张伟评论了你的动态\"}");

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // With the app in the background, the payload becomes a posted notification; get(0) is the
        // first one.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("张伟评论了你的动态", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification's saved intent is started as it would be when tapped.
        MainActivity main = start(MainActivity.class, open);
        // The messages fragment is shown first, with the comment badge set by the push.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof MessageRootFragment);
        assertEquals("1", text(main, R.id.comment_count_tv));
    }

    @Test
    public void pushInFrontVibratesWithoutANotification() throws Exception {
        signIn("10001");
        // A running task whose base activity is MainActivity makes the app look to be in the
        // foreground when the push arrives.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app(), MainActivity.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        Robolectric.setupService(DemoPushService.class);
        push("{\"remindType\":2,\"title\":\"新的赞\",\"body\":\"王芳赞了你的动态\"}");
        assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // The like is still counted even though no notification is posted.
        assertEquals(1, app().getRongCloudManager().getPraiseCount());
    }

    @Test
    public void unreadCountsClearWhenRead() throws Exception {
        Robolectric.setupService(DemoPushService.class);
        MainActivity main = messages("10001");
        // One payload each for a friend request, a notice, a like and an @ mention; none of them
        // is a comment, so the comment badge stays hidden.
        push("{\"type\":\"apply\",\"title\":\"好友申请\",\"body\":\"刘洋想加你为好友\"}");
        push("{\"type\":\"notice\",\"title\":\"系统通知\",\"body\":\"品茶会\"}");
        push("{\"remindType\":2,\"title\":\"新的赞\",\"body\":\"王芳赞了你的动态\"}");
        push("{\"remindType\":3,\"title\":\"@我\",\"body\":\"刘洋提到了你\"}");
        assertEquals("1", text(main, R.id.apply_count_tv));
        assertEquals("1", text(main, R.id.notice_count_tv));
        assertEquals("1", text(main, R.id.praise_count_tv));
        assertEquals(View.GONE, main.findViewById(R.id.comment_count_tv).getVisibility());

        // Opening each list and waiting for its first page is what marks its items read; after all
        // three, every badge is hidden.
        click(main, R.id.friendapply_ll);
        rows(next(main), R.id.item_name);
        click(main, R.id.notice_ll);
        rows(next(main), R.id.header_name);
        click(main, R.id.praise_ll);
        rows(next(main), R.id.header_name);
        for (int id : new int[]{R.id.apply_count_tv, R.id.notice_count_tv, R.id.praise_count_tv}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
    }

    @Test
    public void acceptingTheRequestOfAFriendAddsTheBuddyOnce() {
        // A new request from 10002, who is already 10001's friend.
        JSONObject apply = JSONObject.parseObject("{\"applyid\":\"70003\",\"userid\":\"10002\",\"to_userid\":\"10001\",\"content\":\"\",\"status\":0,\"create_time\":1765300000}");
        server.store().table("buddy_applies").add(apply);
        MainActivity main = messages("10001");
        click(main, R.id.friendapply_ll);
        Activity applies = next(main);
        assertEquals("王芳", rows(applies, R.id.item_name).get(0));
        accept(applies, 0);
        // Accepting it does not add a second buddies row, and the friend list still shows one
        // name.
        assertEquals(1, server.store().where("buddies", "userid", "10002").size());
        assertEquals(List.of("王芳"), names(main, R.id.buddy_lv, R.id.item_name));
    }

    @Test
    public void pinyinComparatorPutsAtFirstAndHashLast() {
        List<BuddyBean> buddies = new ArrayList<>();
        // 70 buddies cycling through 7 letters give 20 each of "#" and "@" and 10 each of W, L and
        // A. Sorted, "@" fills 0–19, A 20–29, L 30–39, W 40–49 and "#" 50–69, which the index
        // checks below pick out.
        String[] letters = {"#", "W", "@", "L", "#", "A", "@"};
        for (int i = 0; i < 70; i++) {
            BuddyBean buddy = new BuddyBean();
            buddy.setFirstletter(letters[i % letters.length]);
            buddies.add(buddy);
        }
        Collections.sort(buddies, new PinyinComparator());
        assertEquals("@", buddies.get(0).getFirstletter());
        assertEquals("A", buddies.get(20).getFirstletter());
        assertEquals("L", buddies.get(30).getFirstletter());
        assertEquals("#", buddies.get(69).getFirstletter());
        // Two "#" entries compare as equal.
        assertEquals(0, new PinyinComparator().compare(buddies.get(69), buddies.get(68)));
    }

    /**
     * Texts are collected depth-first in view order.
     */
    private List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private void collect(View view, List<String> texts) {
        // EditText and Button both extend TextView; they are left out so that typed input and
        // button labels do not count.
        if (view instanceof TextView && !(view instanceof EditText) && !(view instanceof Button)) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof check in the loop condition makes plain views end the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
