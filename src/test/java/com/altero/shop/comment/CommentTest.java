/*
 * Drives the topic comment screens against the test server and then reads its store back. The
 * tests post comments with text, photos or a video, reply with emoticons, open and save a picture,
 * and play a video full screen. They also cover refusals for blank text, failed uploads and
 * signed-out replies. Most tests sign in through the shared base and start a screen with an intent
 * built from seeded store rows. They then act on views, wait for the UI and check the stored rows.
 * When one screen starts another for a result, the test hands that result back by hand through the
 * Robolectric shadow.
 */
package com.altero.shop.comment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.altero.shop.R;
import com.altero.shop.ShopTestBase;
import com.altero.shop.activity.chat.keyboard.ChatKeyBoard;
import com.altero.shop.activity.topic.VideoFullActivity;
import com.altero.shop.activity.topic.comment.CommentSubmitActivity;
import com.altero.shop.activity.topic.comment.CommentsListActivity;
import com.altero.shop.activity.topic.comment.TopicCommentsActivity;
import com.altero.shop.activity.topic.layout.PictureGridLayout;
import com.altero.shop.bean.CommentBean;
import com.altero.shop.bean.TopicBean;
import com.altero.shop.tools.JsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentTest extends ShopTestBase {

    /**
     * Re-queries on every call, so rows added by a submission show up. The list holds every
     * comment row whose tid is 30001, replies included.
     */
    private List<JSONObject> comments() {
        return server.store().where("comments", "tid", "30001");
    }

    /**
     * Counts only data rows by unwrapping the adapter. This assumes the list has header or footer
     * views, because only then does ListView wrap its adapter in a HeaderViewListAdapter.
     */
    private int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * The newest comment is the last one in store order. On an empty table, get(-1) would throw.
     */
    private JSONObject lastComment() {
        return comments().get(comments().size() - 1);
    }

    /**
     * The submit screen reads its target from a "params" map. It gets tid 30001, the same topic
     * that comments() reads back.
     */
    private CommentSubmitActivity submitOnTopic() {
        HashMap<String, String> params = new HashMap<>();
        params.put("tid", "30001");
        return start(CommentSubmitActivity.class, new Intent(app(), CommentSubmitActivity.class).putExtra("params", params));
    }

    /** The replies screen of the seeded comment 40001, which has one reply. */
    private CommentsListActivity thread() {
        // Round-trips the seeded store row through JSON so the screen receives a real CommentBean
        // extra.
        CommentBean bean = JsonUtil.getObject(server.store().find("comments", "cid", "40001").toJSONString(), CommentBean.class);
        CommentsListActivity thread = start(CommentsListActivity.class, new Intent(app(), CommentsListActivity.class).putExtra("CommentBean", bean));
        // Returns only after the single seeded reply is shown, so callers can count new rows up
        // from 1.
        waitFor(() -> rows(thread.findViewById(R.id.paged_listview)) == 1);
        return thread;
    }

    /**
     * The topic list first shows one row. Comment rows that are replies are stored under the same
     * tid but are not listed here.
     */
    @Test
    public void commentWithTextAndTwoPhotosIsListedWithItsPictures() throws Exception {
        signIn("10003");
        TopicBean topic = JsonUtil.getObject(server.store().find("topics", "tid", "30001").toJSONString(), TopicBean.class);
        Activity topicComments = start(TopicCommentsActivity.class, new Intent(app(), TopicCommentsActivity.class).putExtra("TopicBean", topic));
        ListView list = topicComments.findViewById(R.id.paged_listview);
        waitFor(() -> rows(list) == 1);
        click(topicComments, R.id.comment_tv);
        // The request intent is kept so the submit screen's result code can later be delivered to
        // this list.
        Intent request = shadowOf(topicComments).peekNextStartedActivityForResult().intent;
        Activity submit = next(topicComments);
        ((EditText) submit.findViewById(R.id.content_et)).setText("面很筋道");
        pick(submit, "a.jpg", "b.jpg");

        click(submit, R.id.next_btn);
        waitFor(submit::isFinishing);
        assertEquals("评论成功", lastToast());
        // Robolectric does not pass the result between the two screens on its own. The wait that
        // follows relies on the list reloading once the result arrives.
        shadowOf(topicComments).receiveResult(request, shadowOf(submit).getResultCode(), null);
        waitFor(() -> rows(list) == 2);
        // Positions on list.getAdapter() count header views before data rows.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("面很筋道", text(row, R.id.item_memo));
        // The row's grid has one child per uploaded picture, and the stored comment keeps both
        // picture entries.
        assertEquals(2, ((PictureGridLayout) row.findViewById(R.id.pictureGridLayout)).getChildCount());
        assertEquals(2, lastComment().getJSONArray("pictures").size());
    }

    @Test
    public void replyWithTextAndEmoticonLandsUnderItsParent() {
        signIn("10003");
        CommentsListActivity thread = thread();
        ListView list = thread.findViewById(R.id.paged_listview);
        ChatKeyBoard bar = thread.findViewById(R.id.ek_bar);
        // Opens the emoticon panel and taps its first face, which puts a token into the input
        // ahead of the typed text.
        click(thread, R.id.keyboard_face_btn);
        GridView faces = find(bar, GridView.class);
        faces.getAdapter().getView(0, null, faces).performClick();
        bar.getEtChat().append("好吃[没有]");
        click(thread, R.id.keyboard_send_btn);
        waitFor(() -> rows(list) == 2);
        assertEquals("40001", lastComment().getString("pcid"));
        // The stored content keeps both bracketed tokens verbatim. The next checks show that only
        // "[微笑]", the tapped face, turns into an ImageSpan. "[没有]" stays plain text.
        assertEquals("[微笑]好吃[没有]", lastComment().getString("content"));
        // Position 2 with one header is the second data row, which is the reply just sent.
        Spanned memo = (Spanned) ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.item_memo)).getText();
        ImageSpan[] faceSpans = memo.getSpans(0, memo.length(), ImageSpan.class);
        assertEquals(1, faceSpans.length);
        assertEquals("[微笑]", memo.subSequence(memo.getSpanStart(faceSpans[0]), memo.getSpanEnd(faceSpans[0])).toString());

        // Tapping the seeded reply at position 1 aims the next send at its author. That send
        // carries to_userid 10001 and renders with a reply prefix.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("回复 @李明", bar.getEtChat().getHint().toString());
        bar.getEtChat().setText("下次去");
        click(thread, R.id.keyboard_send_btn);
        waitFor(() -> rows(list) == 3);
        assertEquals("10001", lastComment().getString("to_userid"));
        assertEquals("回复 李明: 下次去", text(list.getAdapter().getView(3, null, list), R.id.item_memo));
    }

    /** Robolectric's ImageDecoder shadow lacks the file form of SDK 35 that MediaStore.insertImage uses. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Routes the file-descriptor form to the stream form that the parent shadow already
         * implements. The length argument is not used, so the stream is read from the descriptor's
         * current position.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
            return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
        }
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void viewerOpensAPictureAndLongPressSavesIt() throws Exception {
        // Saving to the gallery needs the write permission, which Robolectric does not grant by
        // default.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Seeds ImageLoader's disk cache under that picture URL with a bundled PNG, so loading
        // that address reads local bytes.
        ImageLoader.getInstance().getDiskCache().save("http://images.example/comment-40001-1.jpg", new FileInputStream("src/main/res/drawable/user_photo.png"), null);
        CommentsListActivity thread = thread();
        PictureGridLayout grid = thread.findViewById(R.id.pictureGridLayout);
        grid.getChildAt(0).findViewById(R.id.imageview).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        // Runs the tasks the viewer dialog posted, so its pager has built its pages before the
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the pager inside the viewer, then an ImageView inside the pager. A long press on
        // it opens a second dialog whose first TextView is the save action.
        find(find(viewer.getWindow().getDecorView(), ViewPager.class), ImageView.class).performLongClick();
        TextView save = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class);
        assertEquals("保存图片", save.getText().toString());
        save.performClick();
        assertEquals("保存成功", lastToast());
    }

    @Test
    public void videoPlaysFullScreen() {
        // No sign-in is needed. The activity takes the video address and the cover straight from
        // its extras.
        Intent intent = new Intent(app(), VideoFullActivity.class).putExtra("videourl", "http://images.example/topic-1.mp4").putExtra("cover", "topic-1.jpg");
        VideoFullActivity activity = start(VideoFullActivity.class, intent);
        ShadowVideoView video = shadowOf(find(activity.findViewById(R.id.videoplayer), VideoView.class));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("http://images.example/topic-1.mp4", video.getVideoURIString());
        // Checks the FLAG_FULLSCREEN bit of the window flags. Other bits do not matter.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void commentWithAVideoSendsTheUploadedVideo() throws Exception {
        signIn("10003");
        CommentSubmitActivity submit = submitOnTopic();
        pick(submit, "v.mp4");
        click(submit, R.id.next_btn);
        waitFor(submit::isFinishing);
        // The stored videourl is the key the upload produced, of the form topic-…mp4, not the
        // picked file name.
        String key = lastComment().getString("videourl");
        assertTrue(key.startsWith("topic-") && key.endsWith(".mp4"));
        assertEquals(0, lastComment().getJSONArray("pictures").size());
    }

    @Test
    public void uploadFailureReachesTheFailureCallbackAndNothingIsSent() throws Exception {
        signIn("10003");
        CommentSubmitActivity submit = submitOnTopic();
        ((EditText) submit.findViewById(R.id.content_et)).setText("面很筋道");
        pick(submit, "a.jpg");
        // Deleting the picked file after the pick makes the upload fail once submit is pressed.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.jpg").delete();
        click(submit, R.id.next_btn);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is captured when submit is pressed. Its dismissal marks the end of
        // the failure path.
        waitFor(() -> !progress.isShowing());
        assertFalse(submit.isFinishing());
        // 2 is the seeded number of rows for topic 30001, so no comment was stored.
        assertEquals(2, comments().size());
    }

    @Test
    public void emptyCommentIsRefused() {
        signIn("10003");
        CommentSubmitActivity submit = submitOnTopic();
        ((EditText) submit.findViewById(R.id.content_et)).setText("  ");
        click(submit, R.id.next_btn);
        // A null latest dialog means no progress dialog ever opened, so whitespace-only text is
        // rejected before any request.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(submit.isFinishing());
    }

    @Test
    public void replyWhenSignedOutIsRefusedByTheServer() {
        // No sign-in: the server answers with a message toast, and the row count stays at the
        // seeded 2.
        CommentsListActivity thread = thread();
        thread.ekBar.getEtChat().setText("好吃");
        click(thread, R.id.keyboard_send_btn);
        waitFor(() -> "请先登录".equals(lastToast()));
        assertEquals(2, comments().size());
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
