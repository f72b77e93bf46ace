/*
 * Keeps the state that home pages share: the chosen city, publishing a topic with its media,
 * praise toggling, and a saved set of shop user ids. publishTopic first uploads the selected media
 * to Qiniu using a token from QiniuManager, and publish then posts the form fields together with
 * the upload results. Each stage reports to the single PublishTopicListener. The last parameters
 * and file list are kept until a publish succeeds, so retryUploading can replay them.
 * cancelUploading sets the flag that every upload's cancellation signal reads. The city id and
 * name are resolved lazily from preferences, then from the location, then from fixed defaults.
 */
package com.altero.shop.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.altero.shop.bean.PraiseResponse;
import com.altero.shop.bean.StringResponse;
import com.altero.shop.bean.TopicBean;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.HttpUtil;
import com.altero.shop.tools.LogUtil;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeManager {
    /**
     * Name of the preferences file that holds the city id and name the user picked, under the keys
     * "InputCityId" and "InputCityName".
     */
    private static final String INPUT_CITY_KEY = "INPUT_CITY_KEY";
    private ITopicApplication mApp;

    /**
     * The listener list and the shop id set are created here, so add/remove and checkIsShoper work
     * right after construction without any further setup call.
     */
    public HomeManager(ITopicApplication app) {
        mApp = app;
        onTopicPraiseCountChangeListenerList = new ArrayList<>();
        resetShopUseridArray();
    }

    /**
     * Both fields stay null until a getter fills them or resetCurrentCityId sets them; after that,
     * the cached value wins over preferences and location.
     */
    private String currentCityId;
    private String currentCityName;


    /**
     * Tries the cached field, then the saved choice, then the id that ValueUtil maps from the
     * location's ad code, then the fixed "420600". Whatever is found is cached, so a later change
     * of location does not change the result until resetCurrentCityId is called.
     */
    public String getCurrentCityId() {
        if (TextUtils.isEmpty(currentCityId)) {
            currentCityId = mApp.getSharedPreferences(INPUT_CITY_KEY, Activity.MODE_PRIVATE).getString("InputCityId", null);
        }
        if (TextUtils.isEmpty(currentCityId)) {
            currentCityId = ValueUtil.findCityIdByAdCode(mApp.getLocationManager().getCurrentLocationBean().getAdCode());
        }
        if (TextUtils.isEmpty(currentCityId)) {
            currentCityId = "420600";
        }
        return currentCityId;
    }

    /**
     * Follows its own chain, separate from getCurrentCityId, so the two can come from different
     * sources; for example, with nothing saved and an unmapped ad code, the id falls back to
     * "420600" while the name is the location's city.
     */
    public String getCurrentCityName() {
        if (TextUtils.isEmpty(currentCityName)) {
            currentCityName = mApp.getSharedPreferences(INPUT_CITY_KEY, Activity.MODE_PRIVATE).getString("InputCityName", null);
        }
        if (TextUtils.isEmpty(currentCityName)) {
            currentCityName = mApp.getLocationManager().getCurrentLocationBean().getCity();
        }
        if (TextUtils.isEmpty(currentCityName)) {
            currentCityName = "襄阳市";
        }
        return currentCityName;
    }

    /**
     * Only a change of id is stored; calling again with the same id but a new name leaves the name
     * as it was. commit writes synchronously before returning.
     */
    public void resetCurrentCityId(String currentCityId, String currentCityName) {
        if (!TextUtils.equals(this.currentCityId, currentCityId)) {
            this.currentCityId = currentCityId;
            this.currentCityName = currentCityName;
            SharedPreferences.Editor editor = mApp.getSharedPreferences(INPUT_CITY_KEY, Activity.MODE_PRIVATE).edit();
            editor.putString("InputCityId", this.currentCityId);
            editor.putString("InputCityName", this.currentCityName);
            editor.commit();
        }
    }

    //发布帖子
    public void publishTopic(final HashMap<String, String> infoParams, final List<LocalMedia> fileList) {
        // Clears a cancel left by cancelUploading or by a failed image, because every new upload's
        // cancellation signal reads this flag and would otherwise stop at once.
        qiniuUploadCancelled = false;
        // Kept so that retryUploading can replay this call; publish clears both fields only after
        // the server reports success.
        lastParamsDictionary = infoParams;
        lastSelectFileList = fileList;
        //通知页面 开始上传
        if (onPublishTopicListener != null) {
            onPublishTopicListener.onFileWillUpload(infoParams, fileList);
        }
        // With no files, the upload stage is skipped and the fields are posted directly.
        int count = fileList.size();
        if (count > 0) {
            final Configuration config = new Configuration.Builder()
                    .zone(HttpUtil.QINIU_ZONE)
                    .build();
            final UploadManager uploadManager = new UploadManager(config);
            // The key prefix has a resolution of one second; each file then gets "-", a random 0
            // to 9999 and its own suffix, giving for example "topic-<timestamp>-4821.mp4".
            final String namekey = "topic-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // Only the first file's type picks the branch; the video branch uploads
            // fileList.get(0) alone.
            if (PictureMimeType.isVideo(fileList.get(0).getPictureType())) {
                QiniuManager.getInstance()
                        .requireQiniuToken(mApp, "qiniu/topicvideotoken", HomeManager.this, new QiniuManager.RequireQiniuTokenListener() {
                            @Override
                            public void success(String token) {
                                final LocalMedia media = fileList.get(0);
                                // The suffix keeps the dot, so "clip.mp4" yields ".mp4".
                                int suffixPos = media.getPath().lastIndexOf(".");
                                String suffix = media.getPath().substring(suffixPos, media.getPath().length());

                                // The video counts as file 0 of 1 in progress reports.
                                final UploadOptions opt = new UploadOptions(null, null, false,
                                        new UpProgressHandler() {
                                            @Override
                                            public void progress(String key, double percent) {
                                                if (onPublishTopicListener != null) {
                                                    onPublishTopicListener.onFileUploading(0, 1, percent);
                                                }
                                            }
                                        }, new UpCancellationSignal() {
                                    @Override
                                    public boolean isCancelled() {
                                        return qiniuUploadCancelled;
                                    }
                                });
                                // The video goes up from its original path, not from a compressed
                                // path.
                                uploadManager.put(media.getPath(), namekey + "-" + (int) (Math.random() * 10000) + suffix, token, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        // A null response body means the upload failed; the Qiniu
                                        // status code and error go to the listener.
                                        if (response != null) {
                                            HashMap<String, String> param = new HashMap<>();
                                            try {
                                                // A rotation of "90" or "270" swaps the stored
                                                // dimensions; for example, width 1920, height 1080
                                                // and rotate "90" post height 1920 and width 1080.
                                                boolean exchange = "90".equals(response.getString("rotate")) || "270".equals(response.getString("rotate"));
                                                param.put("videourl", key);
                                                param.put("height", response.getString(exchange ? "width" : "height"));
                                                param.put("width", response.getString(exchange ? "height" : "width"));
                                                if (onPublishTopicListener != null) {
                                                    // Upload success is reported before the publish
                                                    // request starts, so the listener sees the upload
                                                    // end before the publish result arrives.
                                                    onPublishTopicListener.onFileUploadedSuccess(infoParams);
                                                }
                                                publish(infoParams, param);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                if (onPublishTopicListener != null) {
                                                    onPublishTopicListener.onFileUploadedFailure(infoParams, info.statusCode, info.error);
                                                }
                                            }
                                        } else {
                                            if (onPublishTopicListener != null) {
                                                onPublishTopicListener.onFileUploadedFailure(infoParams, info.statusCode, info.error);
                                            }
                                        }
                                    }
                                }, opt);

                            }

                            @Override
                            public void fail(int code, String message) {
                                //通知上传失败
                                if (onPublishTopicListener != null) {
                                    // A token failure reports the token request's code with an
                                    // empty error text.
                                    onPublishTopicListener.onFileUploadedFailure(infoParams, code, "");
                                }
                            }
                        });
            } else {
                QiniuManager.getInstance().requireQiniuToken(mApp, "qiniu/uploadtoken", HomeManager.this, new QiniuManager.RequireQiniuTokenListener() {
                    @Override
                    public void success(String token) {
                        // Results arrive in completion order; each is tagged with its selection
                        // index so that the list can be sorted before it is posted.
                        final List<HashMap<String, Object>> resultJsonMapList = new ArrayList<>();
                        final int totalFileCount = fileList.size();
                        // Picks the largest compressed file by byte length, for example index 1
                        // for sizes 200 KB, 900 KB and 500 KB; only that file's progress is
                        // reported, and it stands in for the whole batch.
                        long maxLen = 0;
                        int maxfileLengthIndex = 0;
                        for (int i = 0; i < totalFileCount; i++) {
                            LocalMedia media = fileList.get(i);
                            File file = new File(media.getCompressPath());
                            long len = file.length();
                            if (len > maxLen) {
                                maxfileLengthIndex = i;
                                maxLen = len;
                            }
                        }
                        LogUtil.e("MaxIndex = " + maxfileLengthIndex);
                        for (int i = 0; i < totalFileCount; i++) {
                            final LocalMedia media = fileList.get(i);
                            int suffixPos = media.getPath().lastIndexOf(".");
                            String suffix = media.getPath().substring(suffixPos, media.getPath().length());
                            final int maxFileFinalIndex = maxfileLengthIndex;
                            final int questInex = i;
                            final UploadOptions opt = new UploadOptions(null, null, false,
                                    new UpProgressHandler() {
                                        @Override
                                        public void progress(String key, double percent) {
                                            if (maxFileFinalIndex == questInex && onPublishTopicListener != null) {
                                                onPublishTopicListener.onFileUploading(questInex, totalFileCount, percent);
                                            }
                                        }
                                    }, new UpCancellationSignal() {
                                @Override
                                public boolean isCancelled() {
                                    return qiniuUploadCancelled;
                                }
                            });
                            // GIFs upload from their original path and every other image from its
                            // compressed path; all files in a batch share one token and one key
                            // prefix.
                            uploadManager.put(PictureMimeType.isGif(media.getPictureType()) ? media.getPath() : media.getCompressPath(), namekey + "-" + (int) (Math.random() * 10000) + suffix, token, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    if (response != null) {
                                        HashMap<String, Object> param = new HashMap<>();
                                        param.put("index", questInex);
                                        // When infoParams has a non-empty "stringphoto", only the
                                        // key string is stored; otherwise the whole JSON response
                                        // is stored.
                                        param.put("JSONObject", TextUtils.isEmpty(infoParams.get("stringphoto")) ? response : key);
                                        resultJsonMapList.add(param);
                                        // The batch counts as done when the number of results
                                        // equals the number of files; a failed file never adds a
                                        // result, so after any failure this branch is not reached.
                                        if (resultJsonMapList.size() == fileList.size()) {
                                            Collections.sort(resultJsonMapList, new Comparator<HashMap<String, Object>>() {
                                                @Override
                                                public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
                                                    return o1.get("index").toString().compareTo(o2.get("index").toString());
                                                }
                                            });
                                            // The array follows the sorted order and is posted as
                                            // a string under "photoarray".
                                            JSONArray array = new JSONArray();
                                            for (HashMap<String, Object> map : resultJsonMapList) {
                                                array.put(map.get("JSONObject"));
                                            }
                                            HashMap<String, String> photoParam = new HashMap<>();
                                            photoParam.put("photoarray", array.toString());
                                            if (onPublishTopicListener != null) {
                                                onPublishTopicListener.onFileUploadedSuccess(infoParams);
                                            }
                                            publish(infoParams, photoParam);
                                        }
                                    } else {
                                        // One failed image raises the cancel flag, so the
                                        // remaining uploads stop through their cancellation
                                        // signals; each failing upload calls the failure callback
                                        // separately.
                                        qiniuUploadCancelled = true;
                                        //通知上传失败
                                        if (onPublishTopicListener != null) {
                                            onPublishTopicListener.onFileUploadedFailure(infoParams, info.statusCode, info.error);
                                        }
                                    }
                                }
                            }, opt);
                        }
                    }

                    @Override
                    public void fail(int code, String message) {
                        //通知上传失败
                        if (onPublishTopicListener != null) {
                            onPublishTopicListener.onFileUploadedFailure(infoParams, code, "token失败");
                        }
                    }
                });
            }
        } else {
            // Publishes with no extra fields.
            publish(infoParams, null);
        }
    }

    /**
     * Merges the upload results into infoParams itself, which is the same map kept in
     * lastParamsDictionary, so a retry posts the merged fields again. The endpoint comes from the
     * "api" entry and defaults to "topic/submit". The request is tagged with this manager, so
     * cancelUploading can cancel it.
     */
    private void publish(final HashMap<String, String> infoParams, HashMap<String, String> param) {
        if (param != null) {
            infoParams.putAll(param);
        }
        String hostUrl;
        String api;
        if (!TextUtils.isEmpty(infoParams.get("api"))) {
            api = infoParams.get("api");
        } else {
            api = "topic/submit";
        }
        hostUrl = "http://203.0.113.1/api/" + api;
        OkHttpHelper.getInstance().post(hostUrl, infoParams, HomeManager.this, new CompleteCallback<StringResponse>(StringResponse.class, mApp) {
            @Override
            public void onComplete(Response res, StringResponse response) {
                // Success clears the retry state and passes the response data to onPublishSuccess
                // as the topic id; failure keeps the retry state.
                if (response.isSuccess()) {
                    lastParamsDictionary = null;
                    lastSelectFileList = null;
                    if (onPublishTopicListener != null) {
                        onPublishTopicListener.onPublishSuccess(infoParams, response.getData());
                    }
                } else {
                    if (onPublishTopicListener != null) {
                        onPublishTopicListener.onPublishFailure(infoParams, response.getCode(), response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Only one listener is held; setting a new one replaces the old one, and null silences every
     * callback.
     */
    private PublishTopicListener onPublishTopicListener;

    private HashMap<String, String> lastParamsDictionary;
    private List<LocalMedia> lastSelectFileList;

    /**
     * Read by the cancellation signal of every running upload; set by cancelUploading and by any
     * failed image upload; cleared when publishTopic starts.
     */
    private boolean qiniuUploadCancelled;

    /**
     * Also cancels every HTTP call tagged with this manager, which includes the token requests and
     * the publish post.
     */
    public void cancelUploading() {
        qiniuUploadCancelled = true;
        OkHttpHelper.getInstance().cancelTag(HomeManager.this);
    }

    /**
     * Returns false when nothing is pending, that is, before any publish or after a successful
     * one.
     */
    public boolean retryUploading() {
        if (lastParamsDictionary != null) {
            publishTopic(lastParamsDictionary, lastSelectFileList);
            return true;
        }
        return false;
    }

    public void setOnPublishTopicListener(PublishTopicListener onPublishTopicListener) {
        this.onPublishTopicListener = onPublishTopicListener;
    }

    /**
     * Callbacks come in this order: onFileWillUpload, any onFileUploading, then
     * onFileUploadedSuccess or onFileUploadedFailure, then onPublishSuccess or onPublishFailure.
     * Without files, only the first and the last stage are called.
     */
    public interface PublishTopicListener {
        void onFileWillUpload(HashMap<String, String> param, List<LocalMedia> fileList);

        void onFileUploading(int index, int count, double percent);

        void onFileUploadedSuccess(HashMap<String, String> param);

        void onFileUploadedFailure(HashMap<String, String> param, int statusCode, String error);

        void onPublishSuccess(HashMap<String, String> param, String tid);

        void onPublishFailure(HashMap<String, String> param, int code, String message);
    }

    public interface TopicPraiseCountChangeListener {
        void onTopicPraiseCountChanged(PraiseResponse response);
    }

    /**
     * 点赞取消点赞接口
     *
     * @param bean
     */
    public void startPraiseTopic(TopicBean bean, String ref) {
        // The change is optimistic: listeners first get the toggled state with the count moved by
        // one (liked with 5 becomes not liked with 4) before the server answers.
        final PraiseResponse preResponse = new PraiseResponse();
        preResponse.setCode(1);
        preResponse.setTopicid(bean.getTid());
        if (bean.isLiked()) {
            preResponse.setStillPraise(false);
            preResponse.setPraiseCnt(bean.getLikecount() - 1);
        } else {
            preResponse.setStillPraise(true);
            preResponse.setPraiseCnt(bean.getLikecount() + 1);
        }
        for (TopicPraiseCountChangeListener listener : onTopicPraiseCountChangeListenerList) {
            listener.onTopicPraiseCountChanged(preResponse);
        }
        Map<String, String> params = new HashMap<>();
        params.put("tid", bean.getTid());
        // Only a failed answer is forwarded. It rolls back the optimistic state: if the optimistic
        // state was liked with 6, listeners then get not liked with 5. A successful answer is not
        // passed on.
        OkHttpHelper.getInstance().post("http://203.0.113.1/api/topic/like", params, new CompleteCallback<PraiseResponse>(PraiseResponse.class, mApp) {
            @Override
            public void onComplete(Response res, PraiseResponse response) {
                if (!response.isSuccess()) {
                    response.setTopicid(preResponse.getTopicid());
                    response.setStillPraise(!preResponse.isStillPraise());//取反
                    response.setPraiseCnt(preResponse.isStillPraise() ? preResponse.getPraiseCnt() - 1 : preResponse.getPraiseCnt() + 1);
                    for (TopicPraiseCountChangeListener listener : onTopicPraiseCountChangeListenerList) {
                        listener.onTopicPraiseCountChanged(response);
                    }
                }
            }
        });
    }

    /**
     * Listeners are called in the order they were added; duplicates are refused when adding.
     */
    private ArrayList<TopicPraiseCountChangeListener> onTopicPraiseCountChangeListenerList;

    public void addOnTopicPraiseCountChangeListener(TopicPraiseCountChangeListener listener) {
        if (!onTopicPraiseCountChangeListenerList.contains(listener)) {
            onTopicPraiseCountChangeListenerList.add(listener);
        }
    }

    public void removeOnTopicPraiseCountChangeListener(TopicPraiseCountChangeListener listener) {
        if (listener != null && onTopicPraiseCountChangeListenerList.contains(listener)) {
            onTopicPraiseCountChangeListenerList.remove(listener);
        }
    }

    /**
     * Loaded from preferences at construction and replaced by insertShopUser; checkIsShoper is a
     * membership test on this set.
     */
    private Set<String> shopUseridArray;

    public boolean checkIsShoper(String userid) {
        return shopUseridArray.contains(userid);
    }

    private void resetShopUseridArray() {
        shopUseridArray = mApp.getSharedPreferences("SHOP_USER", Activity.MODE_PRIVATE).getStringSet("SHOP_USER", new HashSet<String>());
    }

    /**
     * Adds the id to the stored set and makes it the in-memory set. clear() removes every other
     * key in the "SHOP_USER" file before the set is written back with a synchronous commit.
     */
    public void insertShopUser(String id) {
        SharedPreferences sharedPreferences = mApp.getSharedPreferences("SHOP_USER", Activity.MODE_PRIVATE);
        Set<String> set = sharedPreferences.getStringSet("SHOP_USER", new HashSet<String>());
        set.add(id);
        shopUseridArray = set;
        SharedPreferences.Editor edittor = sharedPreferences.edit().clear();
        edittor.putStringSet("SHOP_USER", set);
        edittor.commit();
    }
}
