/*
 * Covers group chat management: creating a group from friends, joining a public group, an owner's
 * renaming, new picture, adding, kicking and muting, members leaving, dismissal, load failures and
 * blank names. Each check compares up to three places: the screens, the test server's store, and
 * the IM client's local cache reached through SealUserInfoManager. Tests start with signedIn,
 * which restarts the application and waits until the local cache holds one group per server
 * membership. The local databases are closed after every test, and also mid-test before switching
 * users. List reads wait until the pull-to-refresh header stops and the main looper is idle.
 */
package com.altero.shop.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.ShopTestBase;
import com.altero.shop.activity.chat.group.GroupCreateActivity;
import com.altero.shop.activity.chat.group.GroupDetailsActivity;
import com.altero.shop.activity.chat.group.GroupMineActivity;
import com.altero.shop.bean.BuddyBean;
import com.altero.shop.rongcloud.SealUserInfoManager;
import com.altero.shop.tools.DBReq;
import com.alibaba.fastjson.JSONObject;

import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupTest extends ShopTestBase {

    /**
     * Both databases are reached through getInstance-style singletons, so their handles outlive a
     * test unless closed. One test also calls this directly before signing in as another user.
     */
    @After
    public void closeDatabases() {
        SealUserInfoManager.getInstance().closeDB();
        DBReq.getInstence(app()).close();
    }

    @Test
    public void groupWithTwoFriendsIsCreatedAndShowsInMyGroups() {
        signedIn("10001");
        // The member picker lists only these locally stored friends, so it shows two entries.
        befriend("10002", "10003");
        GroupMineActivity mine = myGroups();
        assertEquals(3, groupNames(mine).size());
        click(mine, R.id.group_new_ll);
        forResult(mine, create -> {
            ((EditText) create.findViewById(R.id.name_et)).setText("周末骑行群");
            click(create, R.id.members_tv);
            forResult(create, select -> {
                ListView list = select.findViewById(R.id.member_lv);
                assertEquals(2, list.getCount());
                list.performItemClick(null, 0, 0);
                list.performItemClick(null, 1, 0);
                click(select, R.id.title_right);
            });
            // The picked members' names are joined with "、" in list order.
            assertEquals("王芳、张伟", text(create, R.id.members_tv));
            click(create, R.id.title_right);
            waitFor(create::isFinishing);
            Intent chat = shadowOf(create).getNextStartedActivity();
            // Finishing the create screen also opens the new group's IM conversation.
            assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        });
        JSONObject group = server.store().find("groups", "name", "周末骑行群");
        assertEquals("10001", group.getString("ownerid"));
        // Three members: the owner plus the two picked friends. The creator's local role is "0",
        // while a member who joins through the public list gets "1".
        assertEquals(3, server.store().where("group_members", "groupid", group.getString("groupid")).size());
        assertEquals("0", SealUserInfoManager.getInstance().getGroupsByID(group.getString("groupid")).getRole());
        waitFor(() -> groupNames(mine).contains("周末骑行群"));
    }

    @Test
    public void publicGroupIsJoinedOnceAndOpensItsChat() {
        signedIn("10002");
        GroupMineActivity mine = myGroups();
        click(mine, R.id.group_search_ll);
        Activity publicGroups = next(mine);
        waitFor(() -> groupNames(publicGroups).size() == 2);
        ListView list = publicGroups.findViewById(R.id.paged_listview);
        // Row 1 is group 30003, which this user does not belong to yet. Tapping it joins on the
        // server, then caches the group and its 3 members locally before opening the chat.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        waitFor(() -> shadowOf(publicGroups).peekNextStartedActivity() != null);
        assertEquals("30003", shadowOf(publicGroups).getNextStartedActivity().getStringExtra("targetId"));
        assertEquals(3, server.store().where("group_members", "groupid", "30003").size());
        assertEquals("1", SealUserInfoManager.getInstance().getGroupsByID("30003").getRole());
        assertEquals(3, SealUserInfoManager.getInstance().getGroupMembers("30003").size());

        // A group already in the local cache opens straight away, without joining again.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals("30001", shadowOf(publicGroups).getNextStartedActivity().getStringExtra("targetId"));
        // Group 30001 is already cached, so its chat opens without a join, and its member count
        // stays 3.
        assertEquals(3, server.store().where("group_members", "groupid", "30001").size());
    }

    @Test
    public void ownerManagesTheGroupFromItsChat() throws Exception {
        signedIn("10001");
        // User 10004 becomes the one friend who is not yet in group 30001, so the add picker later
        // shows exactly one entry.
        befriend("10004");
        GroupMineActivity mine = myGroups();
        ListView mineList = mine.findViewById(R.id.paged_listview);
        mineList.performItemClick(null, mineList.getHeaderViewsCount(), 0);
        Activity chat = next(mine);
        viewWithText(chat.getWindow().getDecorView(), "详情").performClick();
        Intent detailIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupDetailsActivity.class.getName(),
                detailIntent.resolveActivity(chat.getPackageManager()).getClassName());
        GroupDetailsActivity details = details(detailIntent);
        assertEquals("3人", text(details, R.id.count_tv));

        edit(details, R.id.name_ll, "襄阳店主之家");
        waitFor(() -> "襄阳店主之家".equals(text(details, R.id.groupname_tv)));
        assertEquals("襄阳店主之家", group("30001").getString("name"));
        assertEquals("襄阳店主之家", SealUserInfoManager.getInstance().getGroupsByID("30001").getName());
        edit(details, R.id.introduce_ll, "每周五晚上聊经营");
        waitFor(() -> "每周五晚上聊经营".equals(text(details, R.id.introduce_tv)));
        assertEquals("每周五晚上聊经营", group("30001").getString("introduce"));

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Copies a bundled PNG into Pictures so the avatar picker has an image to choose.
        Files.copy(new File("src/main/res/drawable/picture_placeholder.png").toPath(), new File(pictures, "group.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        click(details, R.id.change_groupavatar_btn);
        forResult(details, picker -> {
            // Takes the root of the picker's content, whose third child is the image list, and
            // picks its first item.
            ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            ((ListView) root.getChildAt(2)).performItemClick(null, 0, 0);
        });
        // The server stores the uploaded picture under a key starting with photo-. The local
        // cache's portrait URI must come to contain that key.
        waitFor(() -> group("30001").getString("picture").startsWith("photo-"));
        String picture = group("30001").getString("picture");
        waitFor(() -> SealUserInfoManager.getInstance().getGroupsByID("30001").getPortraitUri().contains(picture));

        GridView grid = details.findViewById(R.id.gridview);
        // Four tiles: the 3 members plus the extra tile at position 3 that starts adding a member.
        assertEquals(4, grid.getCount());
        grid.performItemClick(null, 3, 3);
        forResult(details, select -> {
            ListView list = select.findViewById(R.id.member_lv);
            assertEquals(1, list.getCount());
            list.performItemClick(null, 0, 0);
            click(select, R.id.title_right);
        });
        waitFor(() -> grid.getCount() == 5);
        assertEquals(4, server.store().where("group_members", "groupid", "30001").size());

        // Position 1 is a member's tile. Its delete button opens a dialog whose kick action
        // removes user 10002 from the server and the grid.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.delete_btn).performClick();
        viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "踢出").performClick();
        waitFor(() -> grid.getCount() == 4);
        assertNull(member("30001", "10002"));

        details.findViewById(R.id.notity_disable_switch).performClick();
        List<Conversation.ConversationNotificationStatus> status = new ArrayList<>();
        // The notification status comes back through a callback, so it is collected into a list
        // and waited for.
        RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, "30001",
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus value) {
                        status.add(value);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        waitFor(() -> !status.isEmpty());
        assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, status.get(0));
    }

    @Test
    public void onlyTheOwnerKicksChangesAndDismisses() {
        signedIn("10002");
        GroupDetailsActivity details = details("30001");
        // A plain member sees the leave label, no avatar button and no delete buttons. Tapping the
        // name row opens no dialog.
        assertEquals("离开群组", text(details, R.id.exit_btn));
        assertEquals(View.GONE, details.findViewById(R.id.change_groupavatar_btn).getVisibility());
        GridView grid = details.findViewById(R.id.gridview);
        assertEquals(4, grid.getCount()); // a public group: everyone may add members
        for (int i = 0; i < grid.getCount(); i++) {
            assertEquals(View.GONE, grid.getAdapter().getView(i, null, grid).findViewById(R.id.delete_btn).getVisibility());
        }
        details.findViewById(R.id.name_ll).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // Closes the cached databases so that signedIn for 10001 starts from fresh handles.
        closeDatabases();
        signedIn("10001");
        GroupMineActivity mine = myGroups();
        GroupDetailsActivity owned = details("30002");
        assertEquals("解散群组", text(owned, R.id.exit_btn));
        click(owned, R.id.exit_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
        waitFor(owned::isFinishing);
        // Dismissing sets GROUP_DELETE_RESPONSE as the result code. It also removes the group row,
        // its members and the local cache entry, so my groups drops from 3 to 2.
        assertEquals(GroupDetailsActivity.GROUP_DELETE_RESPONSE, shadowOf(owned).getResultCode());
        assertNull(group("30002"));
        assertTrue(server.store().where("group_members", "groupid", "30002").isEmpty());
        assertNull(SealUserInfoManager.getInstance().getGroupsByID("30002"));
        waitFor(() -> groupNames(mine).size() == 2);
    }

    @Test
    public void memberWhoQuitsLeavesTheMemberListAndMyGroups() {
        signedIn("10003");
        // This copy of my groups is destroyed before the quit. Its adapter is kept so the test can
        // later check it was never replaced.
        ActivityController<GroupMineActivity> closed = Robolectric.buildActivity(GroupMineActivity.class).setup();
        ListView closedList = loaded(closed.get()).findViewById(R.id.paged_listview);
        closed.pause().stop().destroy();
        ListAdapter closedAdapter = closedList.getAdapter();
        GroupMineActivity mine = myGroups();
        assertEquals(2, groupNames(mine).size());
        GroupDetailsActivity details = details("30001");
        click(details, R.id.exit_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
        waitFor(details::isFinishing);
        assertNull(member("30001", "10003"));
        assertNull(SealUserInfoManager.getInstance().getGroupsByID("30001"));
        assertTrue(SealUserInfoManager.getInstance().getGroupMembers("30001").isEmpty());
        // Only one group remains for 10003 after leaving 30001.
        waitFor(() -> groupNames(mine).equals(Collections.singletonList("老街面馆会员群")));
        // the screen closed before is refreshed no more
        assertSame(closedAdapter, closedList.getAdapter());
    }

    @Test
    public void aGroupOrItsMembersThatFailToLoadStopTheSpinnerWithTheReason() {
        signedIn("10003");
        // refuse makes that endpoint answer with the given message. The screen must still hide its
        // spinner after showing the message as a toast.
        refuse("chat/groupdetail", "群组不存在");
        GroupDetailsActivity group = start(GroupDetailsActivity.class, new Intent(app(), GroupDetailsActivity.class).putExtra("TargetId", "30001"));
        waitFor(() -> "群组不存在".equals(lastToast()));
        assertEquals(View.GONE, group.findViewById(R.id.progressBar).getVisibility());

        server.reset();
        refuse("chat/groupmemberlist", "成员加载失败");
        GroupDetailsActivity members = start(GroupDetailsActivity.class, new Intent(app(), GroupDetailsActivity.class).putExtra("TargetId", "30001"));
        waitFor(() -> "成员加载失败".equals(lastToast()));
        assertEquals(View.GONE, members.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void localGroupCacheFollowsTheServer() {
        signedIn("10003");
        assertEquals(2, SealUserInfoManager.getInstance().getGroupsFromDB().size());
        // Kicked from 30002 while away: my groups drops it from the local cache too.
        server.store().table("group_members").remove(member("30002", "10003"));
        GroupMineActivity mine = myGroups();
        assertEquals(1, groupNames(mine).size());
        waitFor(() -> SealUserInfoManager.getInstance().getGroupsFromDB().size() == 1);
        assertNull(SealUserInfoManager.getInstance().getGroupsByID("30002"));
    }

    @Test
    public void emptyNamesAreRefused() {
        signedIn("10001");
        GroupDetailsActivity details = details("30001");
        details.findViewById(R.id.name_ll).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tag_et)).setText("  ");
        dialog.findViewById(R.id.sure_tv).performClick();
        // A whitespace-only name gives a toast, leaves the dialog open and keeps the seeded name
        // after pending tasks run.
        assertEquals("请输入内容", lastToast());
        assertTrue(dialog.isShowing());
        runDueTasks();
        assertEquals("襄阳店主交流群", group("30001").getString("name"));

        GroupCreateActivity create = start(GroupCreateActivity.class);
        // The create screen refuses to submit without a group name and stays open.
        click(create, R.id.title_right);
        assertEquals("请输入群名称", lastToast());
        assertFalse(create.isFinishing());
    }

    /** Signed in and started again: the IM connect opens the local cache, which the sign-in fills. */
    private void signedIn(String userid) {
        signIn(userid);
        // Runs the application's start again for the new user, which per the note above opens the
        // local cache.
        app().onCreate();
        waitFor(() -> SealUserInfoManager.getInstance().getGroupsFromDB() != null);
        // Requests the IM data from the server, which fills the cache that the next wait counts.
        SealUserInfoManager.getInstance().requireTotalIMInfoFromServce();
        // The expected cache size is this user's server memberships. For 10003 that is 2, as
        // localGroupCacheFollowsTheServer asserts.
        int count = server.store().where("group_members", "userid", userid).size();
        waitFor(() -> SealUserInfoManager.getInstance().getGroupsFromDB().size() == count);
    }

    /** Friends in the local buddy list, as the friends page keeps it. */
    private void befriend(String... userids) {
        for (String userid : userids) {
            // The user must exist in the store, otherwise getString on a null row throws.
            JSONObject user = server.store().find("users", "userid", userid);
            BuddyBean buddy = new BuddyBean();
            buddy.setUserid(userid);
            buddy.setName(user.getString("name"));
            buddy.setAvatar(user.getString("avatar"));
            DBReq.getInstence(app()).addBuddyBean(buddy);
        }
    }

    private GroupMineActivity myGroups() {
        return loaded(start(GroupMineActivity.class));
    }

    /** The my-groups screen once its first list came and its header closed. */
    private GroupMineActivity loaded(GroupMineActivity mine) {
        // Both parts are needed: the adapter is set once the first page arrives, but rows read
        // before the header settles can be stale.
        waitFor(() -> ((ListView) mine.findViewById(R.id.paged_listview)).getAdapter() != null && idle(mine));
        return mine;
    }

    private GroupDetailsActivity details(String groupid) {
        // Uses the IM group-detail action with a TargetId extra, the same shape as the intent the
        // chat screen sends.
        return details(new Intent("io.rong.intent.action.GROUP_DETAIL").putExtra("TargetId", groupid));
    }

    private GroupDetailsActivity details(Intent intent) {
        // setClass pins the target, so starting does not depend on resolving the action.
        GroupDetailsActivity details = start(GroupDetailsActivity.class, intent.setClass(app(), GroupDetailsActivity.class));
        // The grid gets its adapter once the member list has loaded.
        waitFor(() -> ((GridView) details.findViewById(R.id.gridview)).getAdapter() != null);
        return details;
    }

    /** Types the text into the dialog that the row opens and confirms it. */
    private void edit(Activity activity, int row, String value) {
        click(activity, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tag_et)).setText(value);
        dialog.findViewById(R.id.sure_tv).performClick();
    }

    /** The names in the list, once its pull-to-refresh header has closed. */
    private List<String> groupNames(Activity activity) {
        ListView list = activity.findViewById(R.id.paged_listview);
        List<String> names = new ArrayList<>();
        // Returns an empty list while the header is refreshing or tasks are pending, so callers
        // poll with waitFor until it settles.
        ListAdapter adapter = idle(activity) ? list.getAdapter() : null;
        // The bounds skip header and footer views, so only data rows are read.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.item_name)).getText().toString());
        }
        return names;
    }

    private boolean idle(Activity activity) {
        return !((PtrFrameLayout) activity.findViewById(R.id.rotate_header_list_view_frame)).isRefreshing()
                && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /**
     * Returns null once the group row is gone, which the dismissal test relies on.
     */
    private JSONObject group(String groupid) {
        return server.store().find("groups", "groupid", groupid);
    }

    /**
     * Scans the group's member rows and returns null when the user is not among them.
     */
    private JSONObject member(String groupid, String userid) {
        for (JSONObject row : server.store().where("group_members", "groupid", groupid)) {
            if (row.getString("userid").equals(userid)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Depth-first, in child order: it returns the first TextView whose whole text matches, or null
     * if none does.
     */
    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
