/*
 * Reuses CommentSubmitActivity for a new post by pointing its params at topic/submit. It adds the
 * current location to the request and on success closes with result 35.
 */
package com.altero.shop.activity.topic;

import android.os.Bundle;

import com.altero.shop.activity.topic.comment.CommentSubmitActivity;
import com.altero.shop.bean.LocationBean;

import java.util.HashMap;

/**
 * 发布动态：文字加图片或一个视频，经HomeManager.publishTopic发到topic/submit，带上当前位置
 */
public class TopicSubmitActivity extends CommentSubmitActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HashMap<String, String> params = new HashMap<>();
        params.put("api", "topic/submit");
        // Set before super.onCreate so the extra is already in the intent whenever
        // CommentSubmitActivity reads it there.
        getIntent().putExtra("params", params);
        super.onCreate(savedInstanceState);
        setTitleName("发布动态");
    }

    @Override
    protected HashMap<String, String> getRequireHashMap() {
        HashMap<String, String> params = new HashMap<>();
        LocationBean location = getITopicApplication().getLocationManager().getCurrentLocationBean();
        // A latitude of 0 counts as no location, and then none of the three fields is sent; a null
        // address is sent as an empty string.
        if (location.getLatitude() != 0) {
            params.put("latitude", "" + location.getLatitude());
            params.put("longitude", "" + location.getLongitude());
            params.put("address", location.getAddress() == null ? "" : location.getAddress());
        }
        return params;
    }

    @Override
    public void onPublishSuccess(HashMap<String, String> paramsMap, String topicID) {
        // The UI work runs on the main thread whatever thread reports success.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                progress.dismiss();
                showErrorToast("发布成功");
                // 动态列表收到35后刷新
                setResult(35);
                finish();
            }
        });
    }
}
