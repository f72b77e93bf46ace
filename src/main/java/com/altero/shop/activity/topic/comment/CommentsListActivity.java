/*
 * Shows one comment, passed in through the launching Intent, as a list header, pages through its
 * replies from the server, and lets the user post a reply with the emoticon keyboard inherited
 * from KeyboardActivity. Load-more asks for page pageNumber and advances it on success, while
 * pull-to-refresh and a successful send reload page 1 and set pageNumber to 2. The adapter holds
 * the same list instance the activity fills, so each fetch changes that list and then calls
 * notifyDataSetChanged. Tapping a reply row sets reviewToUserid, which the next send posts as
 * to_userid.
 */
package com.altero.shop.activity.topic.comment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.chat.keyboard.ChatKeyBoard;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.shop.ShopDetailActivity;
import com.altero.shop.activity.topic.BaseTopicFragment;
import com.altero.shop.activity.topic.layout.PictureGridLayout;
import com.altero.shop.bean.CommentBean;
import com.altero.shop.bean.CommentListResponse;
import com.altero.shop.bean.StringResponse;
import com.altero.shop.layout.MenuDialog;
import com.altero.shop.manager.FaceManager;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.GlideLoaderUtil;
import com.altero.shop.views.PagedListView;
import com.altero.shop.views.PtrSimpleFrameLayout;
import com.altero.shop.views.SpannableTextView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

import sj.keyboard.utils.EmoticonsKeyboardUtils;

public class CommentsListActivity extends KeyboardActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code for the storage permission; the grant and deny callbacks compare against it, so
     * results for other codes are ignored.
     */
    private static final int REQUIRE_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE = 406;
    /**
     * Picture URL kept while the permission dialog is open, so the grant callback knows what to
     * save; it is set only on the request path.
     */
    private String willSavePictureUrl;

    /**
     * Result code handed back to the caller after a reply is posted successfully.
     */
    public static final int COMMENT_SUBMIT_RESPONSE = 64;
    /**
     * Next page for load-more to request: starts at 1, becomes 2 after each page-1 reload, and
     * goes up by one after each successful load-more.
     */
    private int pageNumber = 1;
    private List<CommentBean> list;
    private PagedListView pagedListView;
    private CommentSimpleAdapter adapter;
    private PtrSimpleFrameLayout mPtrFrame;
    private CommentBean commentBean;
    private CommentHeaderLayout header;
    /**
     * User the next reply is addressed to; null or empty means a reply to the parent comment, and
     * it is sent as an empty string in that case.
     */
    private String reviewToUserid;

    /**
     * initView must run first: initListener uses pagedListView and commentBean, and
     * initEmoticonsKeyBoardBar uses ekBar, all assigned there.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_comments_list);
        initView();
        initListener();
        initEmoticonsKeyBoardBar();
    }

    private void initListener() {
        pagedListView.setOnLoadMoreListener(new PagedListView.OnLoadMoreListener() {
            @Override
            public void onLoadMoreItems() {
                // Each load-more asks for page pageNumber of the replies under the parent
                // comment's cid.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("page", "" + pageNumber);
                params.put("pcid", commentBean.getCid());
                OkHttpHelper.getInstance().get("http://203.0.113.10/api/topic/commentchildlist", params, new CompleteCallback<CommentListResponse>(CommentListResponse.class, CommentsListActivity.this.getITopicApplication()) {

                    @Override
                    public void onComplete(Response response, CommentListResponse commentResponse) {
                        // The page counter moves only on success, so a failed page is requested
                        // again with the same number; hasMore tells the list whether to keep
                        // offering more.
                        if (commentResponse.isSuccess()) {
                            List<CommentBean> items = commentResponse.getData().getItems();
                            list.addAll(items);
                            pagedListView.onFinishLoading(commentResponse.getData().hasMore());
                            // An empty list after appending means there are no replies at all;
                            // this footer gets null text, unlike the page-1 reload.
                            if (list.isEmpty()) {
                                pagedListView.showEmptyFooter(CommentsListActivity.this, null);
                            }
                            pageNumber++;
                            adapter.notifyDataSetChanged();
                        } else {
                            pagedListView.onFinishLoading(false);
                            showErrorToast(commentResponse.getMessage());
                        }
                    }
                });
            }
        });

        // 列表开始被拖动滑动时，收起输入框
        pagedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Only a touch drag resets the keyboard; fling and idle states fall through.
                switch (i) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        ekBar.reset();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The soft keyboard is hidden before finish so it does not stay open over the
                // previous screen.
                hideKeyboard();
                finish();
            }
        });
        // The first load goes through the load-more path: page 1 is fetched, then the counter
        // becomes 2 in the callback.
        pageNumber = 1;
        pagedListView.startToGetMore();
    }

    private void initView() {
        initProgressDialog();
        // ekBar must be assigned here because initEmoticonsKeyBoardBar and onPause in
        // KeyboardActivity use it.
        ekBar = (ChatKeyBoard) findViewById(R.id.ek_bar);
        // The CommentBean extra is required: the header and every request read its cid.
        commentBean = (CommentBean) this.getIntent().getSerializableExtra("CommentBean");
        //添加head
        header = new CommentHeaderLayout(this);
        header.initView(this, commentBean);
        // The header's picture grid only exists after header.initView, so the listener is attached
        // after that call.
        initHeaderListener();

        pagedListView = (PagedListView) findViewById(R.id.paged_listview);
        mPtrFrame = (PtrSimpleFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setEnabledNextPtrAtOnce(true);
        mPtrFrame.setLoadingMinTime(600);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requireFirstPageDate();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is allowed only when the list cannot scroll further up, that is,
                // when it is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pagedListView, header);
            }
        });
        // The header is added before setAdapter, which older ListView versions require.
        pagedListView.addHeaderView(header);

        list = new ArrayList<CommentBean>();
        adapter = new CommentSimpleAdapter(this, list);
        pagedListView.setAdapter(adapter);
    }

    private void initHeaderListener() {
        //设置图片区域的回调
        header.pictureGridLayout.setOnSpecialClickListener(new PictureGridLayout.SpecialClickListener() {
            @Override
            public void onVideoClick(String tid, String url, String cover) {

            }

            @Override
            public void onSaveImageClick(ImageView imageView, String res) {
                saveImageCheckPermissions(imageView, res);
            }

            @Override
            public void onRedPacketClick(String tid, String userid) {

            }
        });
    }

    /**
     * Replaces the whole list with page 1. It is used by pull-to-refresh and after a successful
     * send.
     */
    private void requireFirstPageDate() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "1");
        params.put("pcid", commentBean.getCid());
        OkHttpHelper.getInstance().get("http://203.0.113.10/api/topic/commentchildlist", params, new CompleteCallback<CommentListResponse>(CommentListResponse.class, getITopicApplication()) {

            @Override
            public void onComplete(Response response, CommentListResponse commentResponse) {
                // Both run whatever the result, so neither the refresh spinner nor the progress
                // dialog shown by onSendBtnClick stays up.
                mPtrFrame.refreshComplete();
                progress.dismiss();
                if (commentResponse.isSuccess()) {
                    list.clear();
                    list.addAll(commentResponse.getData().getItems());
                    pagedListView.onFinishLoading(commentResponse.getData().hasMore());
                    // Page 1 is now loaded, so the next load-more asks for page 2.
                    pageNumber = 2;
                    if (list.isEmpty()) {
                        pagedListView.showEmptyFooter(CommentsListActivity.this, "评论还没有回复");
                    } else {
                        pagedListView.removeEmptyFooter();
                    }
                    adapter.notifyDataSetChanged();
                    // After a reload the reply target is cleared, so the next send goes to the
                    // parent comment unless a row is tapped again.
                    reviewToUserid = "";
                } else {
                    pagedListView.onFinishLoading(false);
                    showErrorToast(commentResponse.getMessage());
                }
            }
        });
    }

    /**
     * 发送回复
     */
    public void onSendBtnClick(String msg) {
        // The dialog is dismissed below on failure, or by requireFirstPageDate's callback on
        // success.
        progress.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("to_userid", reviewToUserid == null ? "" : reviewToUserid);
        params.put("pcid", commentBean.getCid());
        params.put("content", msg);
        OkHttpHelper.getInstance().post("http://203.0.113.10/api/topic/sendcomment", params, new CompleteCallback<StringResponse>(StringResponse.class, getITopicApplication()) {

            @Override
            public void onComplete(Response response, StringResponse stringResponse) {
                ekBar.reset();
                if (stringResponse.isSuccess()) {
                    // On success the list is reloaded from page 1 to show the new reply, and the
                    // caller is told through COMMENT_SUBMIT_RESPONSE.
                    requireFirstPageDate();
                    setResult(COMMENT_SUBMIT_RESPONSE);
                } else {
                    progress.dismiss();
                    showErrorToast(stringResponse.getMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inner, not static, so row click handlers can write the activity's reviewToUserid and ekBar.
     */
    public class CommentSimpleAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private BaseActivity mContext;

        private List<CommentBean> list;
        private FaceManager faceManager;
        private int leftPhotoMargin;

        public CommentSimpleAdapter(BaseActivity context, List<CommentBean> list) {
            this.mContext = context;
            this.list = list;
            mInflater = LayoutInflater.from(context);
            faceManager = mContext.getITopicApplication().getFaceManager();
            leftPhotoMargin = ValueUtil.dip2px(mContext, 60);
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A new row is inflated only when there is no recycled view; otherwise the holder is
            // taken from the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listitem_comment_simple, null);
                holder.item_name = (TextView) view.findViewById(R.id.item_name);
                holder.item_memo = (SpannableTextView) view.findViewById(R.id.item_memo);
                holder.item_time = (TextView) view.findViewById(R.id.item_time);
                holder.avatar = (ImageView) view.findViewById(R.id.avatar);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            // Final so the listeners below capture it. They are set again on every bind, so a
            // recycled row acts on its current bean.
            final CommentBean tb = list.get(position);
            GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(tb.getUseravatar(), true), R.drawable.user_photo, holder.avatar);
            holder.item_name.setText(tb.getUsername() + "");
            // The comment text is built in order: setCommentText first, then the content with
            // emoticons converted is appended, then mentions in the whole text are turned into
            // links.
            holder.item_memo.setCommentText(tb, new SpannableTextView.MemberClickListener() {
                @Override
                public void onMemberClick(CommentBean bean) {
                    // Type 0 opens a personal profile; any other type opens the shop detail screen
                    // with the target id as to_userid.
                    if (bean.getTo_usertype() == 0) {
                        mContext.jumpToHisInfoActivity(bean.getTo_userid(), bean.getTo_username(), bean.getTo_useravatar());
                    } else {
                        Intent intent = new Intent(mContext, ShopDetailActivity.class);
                        intent.putExtra("to_userid", bean.getTo_userid());
                        mContext.startActivity(intent);
                    }
                }
            });
            holder.item_memo.append(faceManager.convertNormalStringToSpannableString(mContext, tb.getContent()));
            FaceManager.extractMention2Link(holder.item_memo);
            holder.item_time.setText(tb.getTimeString());

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same rule as for the reply target, applied to the reply's author.
                    if (tb.getUsertype() == 0) {
                        mContext.jumpToHisInfoActivity(tb.getUserid(), tb.getUsername(), tb.getUseravatar());
                    } else {
                        Intent intent = new Intent(mContext, ShopDetailActivity.class);
                        intent.putExtra("to_userid", tb.getUserid());
                        mContext.startActivity(intent);
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping your own reply clears the target and resets the hint; tapping anyone
                    // else's makes them the target. Either way the soft keyboard opens on the
                    // input field.
                    if (tb.getUserid().equals(getUserID())) {
                        //当前回复用户自己的名字，那么就是清除回复
                        reviewToUserid = "";
                        ekBar.getEtChat().setHint("评论");
                    } else {
                        reviewToUserid = tb.getUserid();
                        ekBar.getEtChat().setHint("回复 @" + tb.getUsername());
                    }
                    EmoticonsKeyboardUtils.openSoftKeyboard(ekBar.getEtChat());
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    List<String> menu = new ArrayList<String>();
                    menu.add("复制");
                    // The menu has a single entry, so any selected index copies the text.
                    new MenuDialog(mContext, menu, new MenuDialog.MenuSelectedListener() {
                        @Override
                        public void onMenuSelected(int index) {
                            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            // The raw content is copied, before emoticon conversion.
                            cm.setText(tb.getContent());
                        }
                    }).show();
                    // Returning true consumes the long press, so the row's click handler does not
                    // also fire.
                    return true;
                }
            });
            return view;
        }
    }

    /**
     * Empty: the list does not scroll when the keyboard or its panel opens.
     */
    @Override
    public void scrollToBottom() {

    }

    private static class ViewHolder {
        private TextView item_name;
        private SpannableTextView item_memo;
        private TextView item_time;
        private ImageView avatar;
    }

    /**
     * If the permission is already held, the picture is saved at once; otherwise permission is
     * requested and the URL kept for onPermissionsGranted.
     */
    private void saveImageCheckPermissions(ImageView iv, String res) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission
            BaseTopicFragment.saveImageByUniversal(this, res);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "保存图片需要SD卡读写权限", REQUIRE_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE, perms);
            willSavePictureUrl = res;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        if (requestCode == REQUIRE_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE) {
            // Saves the URL kept by saveImageCheckPermissions.
            BaseTopicFragment.saveImageByUniversal(this, willSavePictureUrl);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUIRE_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE) {
            showErrorToast("写入SD卡权限被禁止，无法保存图片");
        }
    }
}
