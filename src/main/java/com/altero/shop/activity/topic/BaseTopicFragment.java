/*
 * Drives a paged topic list for subclasses: requireFirstPageDate loads page 1 and rebuilds the
 * list and adapter, while the load-more listener from initListener appends later pages to the same
 * list. Both paths share pageNumber, list and adapter, wire the same delete and media-click
 * handlers, and then call the hooks so a subclass can react. Subclasses pick the endpoint and
 * extra query parameters through getApi and getRequireHashMap. initView must run first, since it
 * registers this fragment for praise-count events and stores app, which onDestroy uses to
 * unregister. Image saving passes a storage permission check and then copies from the image
 * loader's disk cache.
 */
package com.altero.shop.activity.topic;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.common.BaseFragment;
import com.altero.shop.activity.topic.layout.PictureGridLayout;
import com.altero.shop.activity.topic.layout.PraiseTextView;
import com.altero.shop.bean.PraiseResponse;
import com.altero.shop.bean.StringResponse;
import com.altero.shop.bean.TopicBean;
import com.altero.shop.bean.TopicListResponse;
import com.altero.shop.manager.HomeManager;
import com.altero.shop.manager.ITopicApplication;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.NetWorkCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.views.PagedListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseTopicFragment extends BaseFragment implements HomeManager.TopicPraiseCountChangeListener, EasyPermissions.PermissionCallbacks{

    /**
     * Next page for load-more to request; set to 2 after a successful first-page load and
     * incremented after each successful later page, so a failed or rejected request asks for the
     * same page again.
     */
    private int pageNumber = 1;
    /**
     * Shared by both load paths, the praise handler and the delete callback; null until the first
     * successful load.
     */
    protected List<TopicBean> list;
    protected TopicAdapter adapter;
    protected PagedListView listView;
    protected ITopicApplication app;

    protected void initListener() {

        // Runs when the list view asks for more rows; each success appends the returned items and
        // advances pageNumber.
        listView.setOnLoadMoreListener(new PagedListView.OnLoadMoreListener() {
            public void onLoadMoreItems() {
                HashMap<String, String> params = new HashMap<>();
                params.put("page", pageNumber+"");
                params.put("showpraises", "1");
                params.put("showcomments", "1");
                // Added last, so a subclass entry with the same key replaces the defaults above;
                // for example, if getRequireHashMap returns showcomments=0, the request sends 0.
                params.putAll(getRequireHashMap());

                OkHttpHelper.getInstance().get("http://203.0.113.10/api/" + getApi(), params, BaseTopicFragment.this, new NetWorkCallback<TopicListResponse>(TopicListResponse.class, getITopicApplication()) {
                    @Override
                    public void onSuccess(Response response, TopicListResponse result) {
                        if (result.isSuccess()) {
                            List<TopicBean> items = result.getData().getItems();
                            // If load-more succeeds before any first-page load, the list and
                            // adapter are created here instead of being replaced.
                            if (list != null) {
                                list.addAll(items);
                            } else {
                                list = new ArrayList<>();
                                list.addAll(items);
                                adapter = new TopicAdapter(getBaseActivity(), list);
                                listView.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                            // Listeners are installed only when missing, since an adapter built by
                            // requireFirstPageDate already has them.
                            if (adapter.getOnTopicBeanDeleteListener() == null) {
                                adapter.setOnTopicBeanDeleteListener(new TopicAdapter.TopicBeanDeleteListener() {
                                    @Override
                                    public void onTopicBeanDeleteClick(TopicBean item) {
                                        progress.show();
                                        deleteTopic(item.getTid(), getUserID());
                                    }
                                });
                            }
                            if (adapter.getOnSpecialClickListener() == null) {
                                adapter.setOnSpecialClickListener(new PictureGridLayout.SpecialClickListener() {
                                    @Override
                                    public void onVideoClick(String tid, String url, String cover) {
                                        Intent intent = new Intent(getActivity(), VideoFullActivity.class);
                                        intent.putExtra("videourl", url);
                                        intent.putExtra("cover", cover);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onSaveImageClick(ImageView view, String fileUrl) {
                                        saveImageCheckPermissions(view, fileUrl);
                                    }

                                    @Override
                                    public void onRedPacketClick(String tid, String userid) {
                                    }
                                });
                            }
                            // hasMore tells the list view whether to keep offering load-more; on a
                            // rejected or failed request it is told there is no more.
                            listView.onFinishLoading(result.getData().hasMore());
                            pageNumber++;
                            onPagedNetWorkSuccess(list);
                        } else {
                            listView.onFinishLoading(false);
                            showErrorToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        listView.onFinishLoading(false);
                    }
                });
            }
        });
    }

    protected void initView() {
        initProgressDialog();
        app = getITopicApplication();
        getITopicApplication().getHomeManager().addOnTopicPraiseCountChangeListener(this);
    }

    /**
     * Hook for subclasses to add or override query parameters on both list requests; the default
     * adds nothing.
     */
    protected HashMap<String, String> getRequireHashMap(){
        return new HashMap<String, String>();
    }

    @Override
    public void onTopicPraiseCountChanged(PraiseResponse event) {
        if (list == null) {
            return;
        }
        // The toast is shown for a failed event, but the count and state below are still copied.
        if (!event.isSuccess()) {
            showErrorToast(event.getMessage());
        }
        for (int i = 0; i < list.size(); i++) {
            TopicBean topicListItem = list.get(i);
            if(!topicListItem.getTid().equals(event.getTopicid())) {
                continue;
            }
            topicListItem.setLikecount(event.getPraiseCnt());
            topicListItem.setLiked(event.isStillPraise());

            // Turns the first visible position into an index into list by removing headers; e.g.
            // first visible 3 with 1 header gives 2, so topic 4 maps to child 2.
            int firstListItemPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
            int lastListItemPosition = listView.getLastVisiblePosition();
            if (i >= firstListItemPosition && i <= lastListItemPosition) {
                View view = listView.getChildAt(i - firstListItemPosition);
                if(view != null) {
                    PraiseTextView likeCountTV = (PraiseTextView) view.findViewById(R.id.zan_count_btn);
                    likeCountTV.setPraiseState(getBaseActivity(), topicListItem);
                }
            }
            // Topic ids are treated as unique, so only the first match is updated.
            break;
        }
    }

    @Override
    public void onDestroy() {
        // app is set in initView; removing the listener here stops the manager from holding this
        // fragment.
        app.getHomeManager().removeOnTopicPraiseCountChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void refresh(){
        requireFirstPageDate();
    }

    /**
     * Sends userid and page 1, replaces list with the returned items, builds a new adapter and
     * sets pageNumber to 2 so the next load-more asks for page 2.
     */
    protected void requireFirstPageDate(){
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getUserID());
        params.put("page", "1");
        params.put("showpraises", "1");
        params.put("showcomments", "1");
        params.putAll(getRequireHashMap());
        OkHttpHelper.getInstance().get("http://203.0.113.10/api/" + getApi(), params, this, new NetWorkCallback<TopicListResponse>(TopicListResponse.class, getITopicApplication()) {
            @Override
            public void onSuccess(Response response, TopicListResponse result) {
                // Called before the result is checked, so the subclass hears of completion on
                // success, rejection and failure alike.
                onRequireFirstPageDateFinish();
                if (result.isSuccess()) {
                    list = result.getData().getItems();
                    listView.onFinishLoading(result.getData().hasMore());
                    adapter = new TopicAdapter(getBaseActivity(), list);
                    adapter.setOnTopicBeanDeleteListener(new TopicAdapter.TopicBeanDeleteListener() {
                        @Override
                        public void onTopicBeanDeleteClick(TopicBean item) {
                            progress.show();
                            deleteTopic(item.getTid(), getUserID());
                        }
                    });
                    adapter.setOnSpecialClickListener(new PictureGridLayout.SpecialClickListener() {
                        @Override
                        public void onVideoClick(String tid, String url, String cover) {
                            Intent intent = new Intent(getActivity(), VideoFullActivity.class);
                            intent.putExtra("videourl", url);
                            intent.putExtra("cover", cover);
                            startActivity(intent);
                        }

                        @Override
                        public void onSaveImageClick(ImageView view, String fileUrl) {
                            saveImageCheckPermissions(view, fileUrl);
                        }

                        @Override
                        public void onRedPacketClick(String tid, String userid) {
                        }
                    });
                    listView.setAdapter(adapter);
                    pageNumber = 2;
                    onRefreshNetWorkSuccess(list);
                } else {
                    listView.onFinishLoading(false);
                    showErrorToast(result.getMessage());
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                onRequireFirstPageDateFinish();
                listView.onFinishLoading(false);
            }
        });
    }

    /**
     * Posts only the topic id; on success it removes the matching bean from list and redraws.
     */
    private void deleteTopic(final String topicId, String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tid", topicId);
        OkHttpHelper.getInstance().post("http://203.0.113.10/api/topic/delete", params, this, new CompleteCallback<StringResponse>(StringResponse.class, getITopicApplication()){
            @Override
            public void onComplete(Response response, StringResponse result) {
                progress.dismiss();
                // The tag carries the deleted id into the comparison below.
                result.setTag(topicId);
                if (result.isSuccess() && list != null) {
                    for (TopicBean topicListItem : list) {
                        if (result.getTag().equals(topicListItem.getTid())) {
                            // The removal inside the for-each is followed at once by break, so the
                            // iterator is never advanced after the change and no
                            // ConcurrentModificationException occurs.
                            list.remove(topicListItem);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    // Reached when the server reports failure, and also on success if no list has
                    // been loaded yet.
                    showErrorToast(result.getMessage());
                }
            }
        });
    }

    /**
     * Called with the new list after a successful first-page load.
     */
    public abstract void onRefreshNetWorkSuccess(List<TopicBean> data);

    /**
     * Called after each successful load-more with the whole accumulated list, not only the new
     * page; does nothing by default.
     */
    public void onPagedNetWorkSuccess(List<TopicBean> data){

    }

    /**
     * Called after every first-page request, whether it succeeded or not.
     */
    public abstract void onRequireFirstPageDateFinish();

    /**
     * Request code that ties the permission callbacks below to the image-save request.
     */
    private final static int REQUIRE_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE = 403;

    /**
     * URL held while the permission dialog is open and used by onPermissionsGranted; a later
     * request replaces it.
     */
    private String willSavePictureUrl;

    /**
     * Saves at once if storage write is granted; otherwise asks for it and remembers the URL so
     * the save continues from the grant callback.
     */
    private void saveImageCheckPermissions(ImageView view, String url) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            BaseTopicFragment.saveImageByUniversal(getBaseActivity(), url);
        } else {
            EasyPermissions.requestPermissions(this, "保存图片需要SD卡读写权限", REQUIRE_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE, perms);
            willSavePictureUrl = url;
        }
    }

    /**
     * Only images already in the image loader's disk cache can be saved; a missing cache file, or
     * a FileNotFoundException from insertImage, falls through to the failure toast.
     */
    public static void saveImageByUniversal(BaseActivity context, String url) {
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        if (file != null && file.exists()) {
            try {
                // Copies the cached file into the device's image collection; the broadcast below
                // then asks the media scanner to pick it up.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), "");
                // 最后通知图库更新
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // From KitKat on, only the single file is scanned.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(file.getAbsoluteFile()));
                    context.sendBroadcast(intent);
                } else {
                    // Older versions rebroadcast a media-mounted event for the whole external
                    // storage.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
                context.showErrorToast("保存成功");
                return;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        context.showErrorToast("保存失败，请稍后再试");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Resumes the save requested in saveImageCheckPermissions with the remembered URL.
        if(requestCode == REQUIRE_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE) {
            BaseTopicFragment.saveImageByUniversal(getBaseActivity(), willSavePictureUrl);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUIRE_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE) {
            showErrorToast("写入SD卡权限被禁止，无法保存图片");
        }
    }

    /**
     * Path appended to the API base for both list requests; subclasses override it to list other
     * topics.
     */
    protected String getApi(){
        return "topic/getlist";
    }
}
