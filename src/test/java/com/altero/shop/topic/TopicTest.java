/*
 * Robolectric tests drive the topic screens (the paged feed, the comments page, the submit screen
 * and the map picker) against the store the test server answers from, and check both the views and
 * the stored rows. Helpers add topics by copying the first stored topic and start the feed with an
 * optional filter bundle. They then wait until the row count matches exactly and the
 * pull-to-refresh header and the main looper are idle. Row checks and clicks happen only after
 * that settling, so they do not race a moving header.
 */
package com.altero.shop.topic;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.altero.shop.R;
import com.altero.shop.ShopTestBase;
import com.altero.shop.activity.topic.TopicMineActivity;
import com.altero.shop.activity.topic.TopicSubmitActivity;
import com.altero.shop.activity.topic.VideoFullActivity;
import com.altero.shop.activity.topic.comment.TopicCommentsActivity;
import com.altero.shop.activity.topic.layout.PictureGridLayout;
import com.altero.shop.activity.shop.require.MapSelectActivity;
import com.altero.shop.bean.TopicBean;
import com.altero.shop.tools.JsonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopicTest extends ShopTestBase {

    /**
     * The topics table of the server's store; index 0 is the seeded topic, which the tests treat
     * as tid 30001 with two likes.
     */
    private List<JSONObject> topics() {
        return server.store().table("topics");
    }

    /** A text topic by the user, stored as topic/submit leaves one. */
    private void addTopic(String userid, String content) {
        // Round-tripping through JSON gives a separate copy, so the edits below leave the seeded
        // row as it was while every other field is kept.
        JSONObject topic = JSONObject.parseObject(topics().get(0).toJSONString());
        // A fresh id from the store; without it the copy would keep the seed's tid.
        topic.put("tid", server.store().nextId("topics"));
        topic.put("userid", userid);
        topic.put("content", content);
        // An empty array makes a text-only topic, whatever pictures the seed row carries.
        topic.put("pictures", new Object[0]);
        // Appended after the seed; the feed test shows the last one added at the top of the feed.
        topics().add(topic);
    }

    /** The feed of TopicMineActivity with the filter, after its first page came. */
    private TopicMineActivity feed(Bundle params, int rows) {
        // The feed reads its title and filter bundle from these extras: null gives the unfiltered
        // feed, near=1 the nearby one and to_userid one user's topics.
        Intent intent = new Intent(app(), TopicMineActivity.class).putExtra("title", "动态").putExtra("params", params);
        TopicMineActivity feed = start(TopicMineActivity.class, intent);
        // The exact count means the caller must know how many topics the first page holds; settled
        // keeps later clicks from racing the header.
        waitFor(() -> rows(feed) == rows && settled(feed));
        return feed;
    }

    /** The pull-to-refresh header is back and still, so that nothing re-posts itself on the looper. */
    private boolean settled(Activity feed) {
        // Both parts are needed: a header that is still can leave runnables queued, and an idle
        // looper can come before the header is back.
        return settled(feed.findViewById(R.id.rotate_header_list_view_frame)) && shadowOf(Looper.getMainLooper()).isIdle();
    }

    private ListView list(Activity feed) {
        return feed.findViewById(R.id.paged_listview);
    }

    private int rows(Activity feed) {
        ListView list = list(feed);
        // -1 marks a list with no adapter yet, so a wait for 0 rows cannot pass early. Header and
        // footer views, such as a load-more footer, are subtracted so that only topics count.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private View row(Activity feed, int position) {
        // Child views exist only for laid-out, visible rows. The position is a child index, which
        // matches the adapter position only while the list is scrolled to the top.
        waitFor(() -> list(feed).getChildCount() > position);
        return list(feed).getChildAt(position);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void feedLoadsPagesAndRefreshesOnPull() {
        // Eleven topics plus the seed make twelve, two more than a first page of ten, so a second
        // page has to load.
        for (int i = 1; i <= 11; i++) {
            addTopic("10002", "第" + i + "条");
        }
        signIn("10003");
        TopicMineActivity feed = feed(null, 10);
        assertEquals("第11条", text(row(feed, 0), R.id.content));
        // Selecting the tenth row reaches the end of the list, which loads the next page. The last
        // two rows arrive, and with nothing left the footer is gone.
        list(feed).setSelection(9);
        waitFor(() -> rows(feed) == 12);
        assertEquals(0, list(feed).getFooterViewsCount());

        // The refresh starts again from the first page, so the new topic is on top and the count
        // falls back to ten.
        addTopic("10001", "刚发的");
        pull(feed.findViewById(R.id.rotate_header_list_view_frame));
        waitFor(() -> settled(feed) && text(row(feed, 0), R.id.content).equals("刚发的"));
        assertEquals(10, rows(feed));
    }

    @Test
    public void topicOpensWithItsComments() {
        TopicMineActivity feed = feed(null, 1);
        row(feed, 0).performClick();
        TopicCommentsActivity topic = (TopicCommentsActivity) next(feed);
        waitFor(() -> rows(topic) == 1);
        // Adapter position 1 is the first comment, past the one header view at position 0.
        assertEquals("看着就好吃[色]", text(list(topic).getAdapter().getView(1, null, list(topic)), R.id.item_memo));

        // from a reminder, only the tid is known
        TopicCommentsActivity reminded = start(TopicCommentsActivity.class, new Intent(app(), TopicCommentsActivity.class).putExtra("tid", "30001"));
        waitFor(() -> reminded.findViewById(R.id.topic_body_ll).getVisibility() == View.VISIBLE);
        assertEquals("张伟", text(reminded, R.id.header_name));
        // The like count is shown with a leading space, and the seed has two likes.
        assertEquals(" 2", text(reminded, R.id.zan_count_btn));
    }

    @Test
    public void aLikeBeforeTheTopicLoadsLeavesItsCommentsOpen() {
        signIn("10003");
        // topic/detail answers with this message, so the page never gets its topic.
        refuse("topic/detail", "话题不存在");
        TopicCommentsActivity reminded = start(TopicCommentsActivity.class, new Intent(app(), TopicCommentsActivity.class).putExtra("tid", "30001"));
        waitFor(() -> "话题不存在".equals(lastToast()));
        TopicBean topic = JsonUtil.getObject(topics().get(0).toJSONString(), TopicBean.class);
        // The like is made through the home manager while the comments page is still open without
        // a topic.
        app().getHomeManager().startPraiseTopic(topic, "10003");
        // The seed's two likes plus this one make three; the open page must survive the like.
        waitFor(() -> server.store().where("praises", "tid", "30001").size() == 3);
        assertFalse(reminded.isFinishing());
    }

    @Test
    public void theNearbyFeedKeepsTheAddressThatTheMapFound() {
        // LocationClient reads this property as latitude, longitude, province, city, district,
        // adcode and address.
        System.setProperty("baidu.location", "30.595,114.305,湖北省,武汉市,江岸区,420102,江岸区中山大道100号");
        try {
            Activity map = start(MapSelectActivity.class);
            // The map's address line joins province, city and district with spaces.
            waitFor(() -> text(map, R.id.address_tv).equals("湖北省 武汉市 江岸区"));
            map.finish();
            // With location permission the nearby feed can ask for a fix; the asserts check that
            // the city and adcode found by the map are still held.
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            Bundle near = new Bundle();
            near.putString("near", "1");
            feed(near, 1);
            assertEquals("武汉市", app().getLocationManager().getCurrentLocationBean().getCity());
            assertEquals("420102", app().getSharedPreferences("LAST_REAL_LOCATION", 0).getString("AdCode", null));
        } finally {
            // Cleared in finally so that a failing assert cannot leave the location set for other
            // tests.
            System.clearProperty("baidu.location");
        }
    }

    @Test
    public void topicWithTwoPhotosShowsAtTheTopOfTheFeed() throws Exception {
        signIn("10003");
        TopicMineActivity feed = feed(null, 1);
        Fragment fragment = feed.getSupportFragmentManager().findFragmentById(R.id.container);
        // Started from the fragment so that the result is addressed to it.
        fragment.startActivityForResult(new Intent(feed, TopicSubmitActivity.class), 0);
        // The request is kept so that the result can be handed back by hand below.
        Intent request = shadowOf(feed).peekNextStartedActivityForResult().intent;
        Activity submit = next(feed);
        assertEquals("发布动态", text(submit, R.id.title_tv));
        ((EditText) submit.findViewById(R.id.content_et)).setText("今天的面 @李明");
        pick(submit, "a.jpg", "b.jpg");

        click(submit, R.id.next_btn);
        waitFor(submit::isFinishing);
        assertEquals("发布成功", lastToast());
        // With the submit screen's result code, the feed reloads: the new topic plus the seed make
        // two rows.
        shadowOf(feed).receiveResult(request, shadowOf(submit).getResultCode(), null);
        waitFor(() -> rows(feed) == 2 && settled(feed));
        View top = row(feed, 0);
        assertEquals("今天的面 @李明", text(top, R.id.content));
        // Two photos give the picture grid exactly two child views.
        assertEquals(2, ((PictureGridLayout) top.findViewById(R.id.pictureGridLayout)).getChildCount());
    }

    @Test
    public void oneUsersTopicsAreListedUnderTheirName() {
        addTopic("10002", "茶室新品");
        Bundle params = new Bundle();
        // Only user 10002's topics are listed, and the seed is not one of them, so there is one
        // row.
        params.putString("to_userid", "10002");
        TopicMineActivity mine = start(TopicMineActivity.class, new Intent(app(), TopicMineActivity.class)
                .putExtra("title", "王芳的动态").putExtra("params", params));
        waitFor(() -> rows(mine) == 1 && settled(mine));
        assertEquals("王芳的动态", text(mine, R.id.title_tv));
        assertEquals("茶室新品", text(row(mine, 0), R.id.content));
    }

    @Test
    public void praiseTogglesAndTheCountFollows() {
        signIn("10003");
        TopicMineActivity feed = feed(null, 1);
        row(feed, 0).findViewById(R.id.praise_ll).performClick();
        // Three stored likes means the click reached the server.
        waitFor(() -> server.store().table("praises").size() == 3);
        assertEquals(" 3", text(row(feed, 0), R.id.zan_count_btn));

        // The second click waits until the count's animation has been cleared.
        waitFor(() -> row(feed, 0).findViewById(R.id.zan_count_btn).getAnimation() == null);
        // A second click by the same user removes the like, so two are left.
        row(feed, 0).findViewById(R.id.praise_ll).performClick();
        waitFor(() -> server.store().table("praises").size() == 2);
        assertEquals(" 2", text(row(feed, 0), R.id.zan_count_btn));
    }

    @Test
    public void shareHandsTheTopicToAnotherAppAndCountsIt() {
        TopicMineActivity feed = feed(null, 1);
        row(feed, 0).findViewById(R.id.share_ll).performClick();
        View sheet = shadowOf(app()).getLatestPopupWindow().getContentView();
        sheet.findViewById(R.id.share_weixin_friends_ll).performClick();
        Intent chooser = shadowOf(feed).getNextStartedActivity();
        // The chooser wraps the share intent, whose text must carry the topic's tid.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("tid=30001"));
        // Sharing is counted on the server in the topic's sharecount.
        waitFor(() -> topics().get(0).getIntValue("sharecount") == 1);
    }

    @Test
    public void onlyTheAuthorCanDelete() {
        addTopic("10002", "茶室新品");
        signIn("10002");
        TopicMineActivity feed = feed(null, 2);
        // Row 1 is the seed by another user, so it has no delete button; row 0 is the signed-in
        // user's own topic.
        assertEquals(View.GONE, row(feed, 1).findViewById(R.id.delete_btn).getVisibility());
        row(feed, 0).findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
        waitFor(() -> rows(feed) == 1);
        // Only the deleted topic is gone, and the seed stays.
        assertEquals("30001", topics().get(0).getString("tid"));
        assertEquals(1, topics().size());
    }

    @Test
    public void videoTopicPlaysFromTheFeed() throws Exception {
        signIn("10003");
        Activity submit = start(TopicSubmitActivity.class);
        // One mp4 picked makes a video topic.
        pick(submit, "v.mp4");
        click(submit, R.id.next_btn);
        waitFor(submit::isFinishing);

        TopicMineActivity feed = feed(null, 2);
        View cover = row(feed, 0).findViewById(R.id.pictureGridLayout);
        assertEquals(View.VISIBLE, cover.findViewById(R.id.play_iv).getVisibility());
        cover.findViewById(R.id.imageview).performClick();
        Intent play = shadowOf(feed).getNextStartedActivity();
        assertEquals(VideoFullActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the stored videourl behind the image host prefix.
        assertEquals("http://images.example/" + topics().get(1).getString("videourl"), play.getStringExtra("videourl"));
    }

    @Test
    public void failedUploadKeepsTheTopicForARetry() throws Exception {
        signIn("10003");
        Activity submit = start(TopicSubmitActivity.class);
        ((EditText) submit.findViewById(R.id.content_et)).setText("重试");
        pick(submit, "a.jpg");
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.jpg");
        // Moving the picked photo away makes the upload fail without changing what the screen
        // holds.
        photo.renameTo(new File(photo.getPath() + ".away"));
        click(submit, R.id.next_btn);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closing marks the end of the failed attempt.
        waitFor(() -> !progress.isShowing());
        // The screen stays open and nothing is stored, so the same input can be sent again.
        assertFalse(submit.isFinishing());
        assertEquals(1, topics().size());

        // With the file back, the second send stores the topic with its one photo.
        new File(photo.getPath() + ".away").renameTo(photo);
        click(submit, R.id.next_btn);
        waitFor(submit::isFinishing);
        assertEquals("重试", topics().get(1).getString("content"));
        assertEquals(1, topics().get(1).getJSONArray("pictures").size());
    }

    @Test
    public void emptyTopicIsRefused() {
        signIn("10003");
        Activity submit = start(TopicSubmitActivity.class);
        ((EditText) submit.findViewById(R.id.content_et)).setText("   ");
        click(submit, R.id.next_btn);
        // Checked right after the click, with no wait.
        assertFalse(submit.isFinishing());
        assertEquals(1, topics().size());
    }
}
