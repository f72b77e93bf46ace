/*
 * Lets the user write a comment with emoticons and photos from the base photo grid, then submits
 * it through the shared HomeManager. initView reads the optional "params" map from the intent and
 * focuses the editor. The send button checks login and runs doneClick, which registers this
 * activity as the publish listener before calling publishTopic. The listener callbacks show or
 * dismiss the progress dialog, and a successful publish sets
 * CommentsListActivity.COMMENT_SUBMIT_RESPONSE as the result and closes the screen.
 */
package com.altero.shop.activity.topic.comment;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.luck.picture.lib.entity.LocalMedia;
import com.altero.shop.R;
import com.altero.shop.activity.chat.keyboard.QqUtils;
import com.altero.shop.activity.chat.keyboard.SimpleCommonUtils;
import com.altero.shop.activity.common.BasePhotoGridActivity;
import com.altero.shop.manager.HomeManager;
import com.altero.shop.views.ShakeAnimation;

import java.util.HashMap;
import java.util.List;

import sj.keyboard.EmoticonsKeyBoardPopWindow;
import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.widget.EmoticonsEditText;

/**
 * 评论
 */

public class CommentSubmitActivity extends BasePhotoGridActivity implements HomeManager.PublishTopicListener {

    /**
     * Extra request fields from the launching screen. It is null when the intent carries no
     * "params" extra, and doneClick then adds nothing.
     */
    private HashMap<String, String> params;
    private EmoticonsEditText content_et;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutid());
        initView();
        initListener();
    }


    public int layoutid(){
        return R.layout.activity_comment_submit;
    }

    @Override
    public void initView() {
        super.initView();
        initProgressDialog();

        params = (HashMap<String, String>) getIntent().getSerializableExtra("params");
        content_et = (EmoticonsEditText) findViewById(R.id.content_et);
        initEmoticonsEditText();

        // postDelayed queues the keyboard request to run 150 ms later on this thread's looper, so
        // it runs after onCreate has returned rather than during view setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(content_et);
            }
        }, 150);
    }

    /**
     * Created on the first face-button tap by initKeyBoardPopWindow, so it stays null until then,
     * and every use checks for null.
     */
    private EmoticonsKeyBoardPopWindow mKeyBoardPopWindow;

    /**
     * 初始化表情控件
     */
    private void initEmoticonsEditText() {
        SimpleCommonUtils.initEmoticonsEditText(content_et);
        content_et.setFocusable(true);
        content_et.setFocusableInTouchMode(true);
        content_et.requestFocus();
    }

    private void initKeyBoardPopWindow() {
        mKeyBoardPopWindow = new EmoticonsKeyBoardPopWindow(this);
        EmoticonClickListener emoticonClickListener = SimpleCommonUtils.getCommonEmoticonClickListener(content_et);
        PageSetAdapter pageSetAdapter = new PageSetAdapter();
        // The Qq page set and the emoji page set share one click listener bound to content_et, so
        // a tap on any emoticon goes to the same editor.
        QqUtils.addQqPageSetEntity(pageSetAdapter, this, emoticonClickListener);
        //添加emoji
        SimpleCommonUtils.addEmojiPageSetEntity(pageSetAdapter, this, emoticonClickListener);

        mKeyBoardPopWindow.setAdapter(pageSetAdapter);
    }

    public void initListener() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkLogined())
                    doneClick();
            }
        });

        content_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch to the editor's own handling, so cursor
                // placement still works while the soft keyboard is requested.
                showKeyboard(content_et);
                return false;
            }
        });

        //表情事件
        findViewById(R.id.face_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles the pop-up: a missing window is created and shown, a hidden
                // one is shown, and a showing one is dismissed.
                if (mKeyBoardPopWindow == null || !mKeyBoardPopWindow.isShowing()) {
                    if (mKeyBoardPopWindow == null) {
                        initKeyBoardPopWindow();
                    }
                    mKeyBoardPopWindow.showPopupWindow();
                } else {
                    mKeyBoardPopWindow.dismiss();
                }
            }
        });
    }

    /**
     * Starting map for the request. A subclass can seed extra keys here, but doneClick then
     * overwrites userid, content, api and stringphoto, and the intent params overwrite everything.
     */
    protected HashMap<String,String> getRequireHashMap(){
        return new HashMap<>();
    }

    private void doneClick() {
        // Blocks only when the trimmed text is empty and no photo is selected. For example, "   "
        // with no photos shakes the editor, while "   " with one photo is sent with empty content.
        if (content_et.getText().toString().trim().equals("") && selectList.isEmpty()) {
            ShakeAnimation.create().with(findViewById(R.id.content_et)).start();
            return;
        }

        // The listener is set before publishTopic so the upload and publish callbacks below reach
        // this activity.
        getITopicApplication().getHomeManager().setOnPublishTopicListener(this);

        HashMap<String, String> parms = getRequireHashMap();
        parms.put("userid", getUserID());
        parms.put("content", content_et.getText().toString().trim());
        parms.put("api", "topic/sendcomment");
        parms.put("stringphoto", "1");
        // putAll runs last, so an intent entry with the same key, such as "api", replaces the
        // value set above.
        if(params != null)
            parms.putAll(params);

        getITopicApplication().getHomeManager().publishTopic(parms, selectList);
    }

    @Override
    public int getMaxLimit() {
        return 9;
    }

    @Override
    public void onFileUploading(int index, int totalcount, double progress) {
    }


    @Override
    public void onFileWillUpload(HashMap<String, String> paramsMap, List<LocalMedia> fileList) {
        // Each callback that touches the progress dialog goes through runOnUiThread, so the dialog
        // is changed on the UI thread whichever thread calls back.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                progress.show();
            }
        });
    }


    @Override
    public void onFileUploadedFailure(HashMap<String, String> paramsMap, int serialID, String error) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                progress.dismiss();
            }
        });
    }

    @Override
    public void onFileUploadedSuccess(HashMap<String, String> paramsMap) {
    }

    @Override
    public void onPublishFailure(final HashMap<String, String> paramsMap, int errorCode, String error) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                progress.dismiss();
            }
        });
    }

    @Override
    public void onPublishSuccess(HashMap<String, String> paramsMap, String topicID) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                progress.dismiss();
                showErrorToast("评论成功");
                // The result code tells the launching screen that a comment was posted.
                setResult(CommentsListActivity.COMMENT_SUBMIT_RESPONSE);
                finish();
            }
        });
    }

    /**
     * 返回键先关闭表情键盘
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the activity open on that press. The next
        // back press, once the pop-up is gone, reaches super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mKeyBoardPopWindow != null && mKeyBoardPopWindow.isShowing()) {
                mKeyBoardPopWindow.dismiss();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the pop-up from outliving the activity window it was shown over.
        if (mKeyBoardPopWindow != null && mKeyBoardPopWindow.isShowing()) {
            mKeyBoardPopWindow.dismiss();
        }
    }
}
