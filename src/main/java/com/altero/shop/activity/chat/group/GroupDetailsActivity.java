/*
 * Shows a group chat's detail screen. It first displays the locally cached group found by the
 * "TargetId" intent extra, then refreshes name, member count, introduction, avatar and owner from
 * the server, and only after that loads the members into a grid. Whether the current user is the
 * group owner decides what the screen allows: the owner can rename the group, edit its
 * introduction, change the avatar, kick members and dissolve the group, while other members only
 * get a leave action. Every change is posted to a server endpoint, and local storage, the RongIM
 * cache and the views are updated only when the response reports success. The fields ownerId,
 * open, memberlist and adapter are filled by updateGroup's callbacks and are then read by the grid
 * click handler, the adapter and the later edits.
 */
package com.altero.shop.activity.chat.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BasePhotoActivity;
import com.altero.shop.activity.mine.edit.AddTagDialog;
import com.altero.shop.bean.BaseResponse;
import com.altero.shop.bean.SearchedMemberBean;
import com.altero.shop.bean.StringResponse;
import com.altero.shop.layout.MenuDialog;
import com.altero.shop.layout.SureOrCancelDialog;
import com.altero.shop.rongcloud.SealUserInfoManager;
import com.altero.shop.rongcloud.db.GroupMember;
import com.altero.shop.rongcloud.db.Groups;
import com.altero.shop.rongcloud.server.broadcast.BroadcastManager;
import com.altero.shop.rongcloud.server.utils.OperationRong;
import com.altero.shop.rongcloud.server.utils.RongGenerate;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.UniversalLoaderUtil;
import com.altero.shop.views.SlipSwitch;
import com.altero.shop.views.UnScrollGridView;
import com.altero.shop.views.gallery.style.index.CircleIndexIndicator;
import com.altero.shop.views.gallery.style.progress.ProgressBarIndicator;
import com.altero.shop.views.gallery.transfer.TransferConfig;
import com.altero.shop.views.gallery.transfer.Transferee;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

public class GroupDetailsActivity extends BasePhotoActivity implements View.OnClickListener {
    /**
     * Result code passed to setResult after leaving or dissolving, so the launching screen can
     * tell that this group is gone.
     */
    public static final int GROUP_DELETE_RESPONSE = 0x104;
    /**
     * Owner's user id taken from the server's "ownerid" field. It stays null until updateGroup's
     * first callback runs, and it is compared with getUserID to choose owner or member behavior.
     */
    private String ownerId;
    /**
     * Member list, replaced wholesale by the member-load callback and then changed in place by
     * kick and add. The adapter holds this same list instance, so notifyDataSetChanged is enough
     * to show those changes.
     */
    private List<GroupMember> memberlist;
    private MemberGridAdapter adapter;
    private SlipSwitch notity_disable_switch;
    private ProgressBar loadingPB;
    private ImageView group_avator;
    private UnScrollGridView memberGridview;
    /**
     * Parsed from the server's "open" field. When it is 1, the adapter adds the trailing
     * add-member tile even for users who are not the owner.
     */
    private int open;
    /**
     * Group id from the launching intent. It keys the local store lookups, every RongIM call and
     * every server request on this screen.
     */
    private String fromConversationId;
    /**
     * Local cached group record. It must exist for the id, because onCreate calls getName on it
     * right away.
     */
    private Groups mGroup;
    /**
     * Request code for the member picker, matched in onActivityResult to add the selected users.
     */
    private static final int REQUEST_CODE_ADD_USER = 0x101;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);
        initProgressDialog();
        BackButtonListener();
        fromConversationId = getIntent().getStringExtra("TargetId");
        // The cached record is shown immediately, so the screen has a name and avatar before
        // updateGroup's server refresh returns.
        mGroup = SealUserInfoManager.getInstance().getGroupsByID(fromConversationId);
        memberGridview = (UnScrollGridView) findViewById(R.id.gridview);
        loadingPB = (ProgressBar) findViewById(R.id.progressBar);
        notity_disable_switch = (SlipSwitch) findViewById(R.id.notity_disable_switch);
        group_avator = (ImageView) findViewById(R.id.user_head);
        group_avator.setOnClickListener(this);
        TextView groupname_tv = (TextView) findViewById(R.id.groupname_tv);
        groupname_tv.setText(mGroup.getName());
        UniversalLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(mGroup.getPortraitUri(), true), R.drawable.group_avator_default, group_avator);
        // The switch starts out mirroring RongIM's notification status: on means DO_NOT_DISTURB.
        // On error the switch keeps its default state.
        RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, mGroup.getGroupsId(), new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                    notity_disable_switch.setSwitchOn(true);
                } else {
                    notity_disable_switch.setSwitchOn(false);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });
        // Each toggle writes the new state straight back, using the same mapping: switched on
        // means notifications are disabled.
        notity_disable_switch.setOnSwitchListener(new SlipSwitch.OnSwitchListener() {
            @Override
            public void onSwitched(boolean isSwitchOn) {
                OperationRong.setConverstionNotif(GroupDetailsActivity.this, Conversation.ConversationType.GROUP, mGroup.getGroupsId(), isSwitchOn);
            }
        });

        memberGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below the member count are members. The one extra cell after them
                // appears only when the adapter adds the add tile, and tapping it opens the
                // picker.
                if (position < memberlist.size()) {
                    GroupMember bean = memberlist.get(position);
                    jumpToHisInfoActivity(bean.getUserId(), bean.getName(), bean.getPortraitUri().toString());
                } else {
                    // Ids of current members are passed so the picker can exclude them. For
                    // example, members A and B give a two-id list joined by
                    // ValueUtil.ArrayListToString.
                    List<String> disableList = new ArrayList<>();
                    for (int i = 0; i < memberlist.size(); i++) {
                        disableList.add(memberlist.get(i).getUserId());
                    }
                    startActivityForResult(new Intent(GroupDetailsActivity.this, GroupMemberSelectActivity.class)
                            .putExtra("disableIdlist", ValueUtil.ArrayListToString(disableList)), REQUEST_CODE_ADD_USER);
                }
            }
        });
        // The server refresh starts only after all the listeners above are attached.
        updateGroup();
    }

    /**
     * Loads in two stages: group info first, then members only if the info succeeded. This order
     * sets ownerId and open before the adapter exists, which matters because the adapter reads
     * open in its constructor and ownerId in getView.
     */
    private void updateGroup() {
        SealUserInfoManager.getInstance()
                .requireGroupBeanAndInsert(fromConversationId, new SealUserInfoManager.ResultCallback<HashMap<String, String>>() {
                    @Override
                    public void onSuccess(HashMap<String, String> groupBean) {
                        ((TextView) findViewById(R.id.count_tv)).setText(groupBean.get("memberCount") + "人");
                        ((TextView) findViewById(R.id.groupname_tv)).setText(groupBean.get("name"));
                        ((TextView) findViewById(R.id.introduce_tv)).setText(groupBean.get("introduce"));
                        // The avatar is reloaded from the server's "picture" value, replacing the
                        // one drawn from the cached record in onCreate.
                        UniversalLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(groupBean.get("picture"), true), R.drawable.group_avator_default, group_avator);
                        ownerId = groupBean.get("ownerid");
                        // Integer.parseInt throws if "open" is missing or not numeric.
                        open = Integer.parseInt(groupBean.get("open"));
                        Button exit_btn = (Button) findViewById(R.id.exit_btn);
                        // Not the owner: the exit button leaves the group after a confirm dialog.
                        // The name row, introduction row and avatar-change button stay unwired.
                        if (!ownerId.equals(getUserID())) { //别人群
                            exit_btn.setText("离开群组");
                            exit_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new SureOrCancelDialog(GroupDetailsActivity.this, "确定要退出该群", "好",
                                            new SureOrCancelDialog.SureButtonClick() {
                                                @Override
                                                public void onSureButtonClick() {
                                                    exitGroup();
                                                }
                                            }).show();
                                }
                            });
                        } else { //自己的群
                            // Owner branch: this enables the name row and introduction row through
                            // this activity's onClick, shows the avatar-change button, and turns
                            // the exit button into dissolve-with-confirmation.
                            findViewById(R.id.name_ll).setOnClickListener(GroupDetailsActivity.this);
                            exit_btn.setText("解散群组");
                            exit_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new SureOrCancelDialog(GroupDetailsActivity.this, "确定要解散该群", "好",
                                            new SureOrCancelDialog.SureButtonClick() {
                                                @Override
                                                public void onSureButtonClick() {
                                                    deleteGroup();
                                                }
                                            }).show();
                                }
                            });
                            // The button starts BasePhotoActivity's picture flow, which calls back
                            // into onPhotoSelectSuccess, onPhotoUploadSuccess or onPhotoUploadFail
                            // below.
                            findViewById(R.id.change_groupavatar_btn).setVisibility(View.VISIBLE);
                            findViewById(R.id.change_groupavatar_btn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startPictureSelect(group_avator);
                                }
                            });
                            findViewById(R.id.introduce_ll).setOnClickListener(GroupDetailsActivity.this);
                            // The exit button is made visible only in this branch. In the other
                            // branch its visibility is whatever the layout sets.
                            exit_btn.setVisibility(View.VISIBLE);
                        }
                        // Members are requested only from inside the successful info callback, so
                        // ownerId and open are already set when the adapter is built.
                        SealUserInfoManager.getInstance().requireGroupMemberBeanAndInsert(fromConversationId, new SealUserInfoManager.ResultCallback<List<GroupMember>>() {
                                    @Override
                                    public void onSuccess(List<GroupMember> groupMemberBeen) {
                                        loadingPB.setVisibility(View.GONE);
                                        memberlist = groupMemberBeen;
                                        // A new adapter is built on each load and shares the
                                        // memberlist instance, so later kicks and adds mutate the
                                        // very list it shows.
                                        adapter = new MemberGridAdapter(memberlist, GroupDetailsActivity.this);
                                        memberGridview.setAdapter(adapter);
                                    }

                                    @Override
                                    public void onError(String s) {
                                        loadingPB.setVisibility(View.GONE);
                                        showErrorToast(s);
                                    }
                                });
                    }

                    @Override
                    public void onError(String s) {
                        // The progress bar is hidden on both failure paths as well as on success,
                        // so the spinner never stays up after an attempt.
                        loadingPB.setVisibility(View.GONE);
                        showErrorToast(s);
                    }
                });
    }

    /**
     * Leaves the group on the server. On success, it starts an asynchronous RongIM chain (get the
     * conversation, then clear its messages, then remove it), drops the group locally and
     * finishes. On failure it only dismisses the dialog, with no message.
     */
    private void exitGroup() {
        progress.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("groupid", fromConversationId);
        OkHttpHelper.getInstance().post("http://203.0.113.10/api/chat/groupquit", params, new CompleteCallback<BaseResponse>(BaseResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, BaseResponse body) {
                if (body.isSuccess()) {
                    // The chain's error callbacks are empty, so a failure at any step stops the
                    // chain silently. The steps below run right away and do not wait for it.
                    RongIM.getInstance().getConversation(Conversation.ConversationType.GROUP, fromConversationId, new RongIMClient.ResultCallback<Conversation>() {
                        @Override
                        public void onSuccess(Conversation conversation) {
                            RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, fromConversationId, new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, fromConversationId, null);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                    // Deletes the local group record and its member rows. The "GROUP_LIST_UPDATE"
                    // broadcast tells registered listeners to refresh their group lists.
                    SealUserInfoManager.getInstance().deleteGroups(new Groups(fromConversationId));
                    SealUserInfoManager.getInstance().deleteGroupMembers(fromConversationId);
                    BroadcastManager.getInstance(getApplicationContext()).sendBroadcast("GROUP_LIST_UPDATE");
                    progress.dismiss();
                    // The caller receives GROUP_DELETE_RESPONSE as the result code before the
                    // screen closes.
                    setResult(GROUP_DELETE_RESPONSE);
                    finish();
                } else {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * Dissolves the group on the server. Apart from the endpoint, it runs the same success and
     * failure steps as exitGroup: conversation cleanup, local deletion, broadcast, result code and
     * finish.
     */
    private void deleteGroup() {
        progress.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("groupid", fromConversationId);
        OkHttpHelper.getInstance().post("http://203.0.113.10/api/chat/groupdismiss", params, new CompleteCallback<BaseResponse>(BaseResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, BaseResponse body) {
                if (body.isSuccess()) {
                    RongIM.getInstance().getConversation(Conversation.ConversationType.GROUP, fromConversationId, new RongIMClient.ResultCallback<Conversation>() {
                        @Override
                        public void onSuccess(Conversation conversation) {
                            RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, fromConversationId, new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, fromConversationId, null);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                    SealUserInfoManager.getInstance().deleteGroups(new Groups(fromConversationId));
                    SealUserInfoManager.getInstance().deleteGroupMembers(fromConversationId);
                    BroadcastManager.getInstance(getApplicationContext()).sendBroadcast("GROUP_LIST_UPDATE");
                    progress.dismiss();
                    setResult(GROUP_DELETE_RESPONSE);
                    finish();
                } else {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * Kicks one member on the server. The progress dialog is shown by the menu handler that calls
     * this, and it is dismissed here on both outcomes. On success, the member at the position
     * captured when the grid cell was bound is removed from the shared list.
     */
    private void kickMember(String id, final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("groupid", fromConversationId);
        params.put("to_userid", id);
        OkHttpHelper.getInstance().post("http://203.0.113.10/api/chat/groupkick", params, new CompleteCallback<BaseResponse>(BaseResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, BaseResponse body) {
                if (body.isSuccess()) {
                    progress.dismiss();
                    memberlist.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * Holds a grid cell's child views. It is stored as the cell's tag, so findViewById runs only
     * once per inflated cell.
     */
    private static class MyGridViewHolder {
        private View delete_btn;
        private ImageView imageView, owner_iv;
        private TextView groupname_tv;
    }

    /**
     * Feeds the member grid: one cell per entry in the shared member list, plus an optional
     * trailing add tile.
     */
    public class MemberGridAdapter extends BaseAdapter {
        private List<GroupMember> memberList;
        private LayoutInflater mLayoutInflater;
        private boolean isOwner;

        public MemberGridAdapter(List<GroupMember> members, Context context) {
            this.memberList = members;
            mLayoutInflater = LayoutInflater.from(context);
            // Decides whether the add tile is shown: true when the cached group role is "0" or
            // open is 1. It is computed once in the constructor, so a later change to open needs a
            // new adapter to take effect.
            isOwner = mGroup.getRole().equals("0") || open == 1;
        }

        @Override
        public int getCount() {
            // For example, 5 members with isOwner true give 6 cells, and the sixth is the add
            // tile.
            return memberList.size() + (isOwner ? 1 : 0);
        }

        @Override
        public String getItem(int position) {
            // Always returns null. The grid click listener reads memberlist by position instead of
            // calling this.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MyGridViewHolder holder;
            // A new cell is inflated only when there is no view to recycle. Recycled cells reuse
            // the holder stored in their tag.
            if (convertView == null) {
                holder = new MyGridViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.griditem_member_delete, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                holder.owner_iv = (ImageView) convertView.findViewById(R.id.owner_iv);
                holder.groupname_tv = (TextView) convertView.findViewById(R.id.groupname_tv);
                holder.delete_btn = convertView.findViewById(R.id.delete_btn);
                convertView.setTag(holder);
            } else {
                holder = (MyGridViewHolder) convertView.getTag();
            }
            if (position < memberList.size()) {
                final GroupMember memberBean = memberList.get(position);
                // The owner badge is shown only on the owner's own cell.
                holder.owner_iv.setVisibility(memberBean.getUserId().equals(ownerId) ? View.VISIBLE : View.GONE);
                // The kick button appears only when the current user is the owner, and never on
                // the owner's own cell. The listener is set again on each bind because recycled
                // cells carry the previous position's closure.
                if (getUserID().equals(ownerId)) {
                    holder.delete_btn.setVisibility(memberBean.getUserId().equals(ownerId) ? View.GONE : View.VISIBLE);
                    holder.delete_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> items = new ArrayList<>();
                            items.add("踢出");
                            items.add("取消");
                            new MenuDialog(GroupDetailsActivity.this, items, new MenuDialog.MenuSelectedListener() {
                                @Override
                                public void onMenuSelected(int index) {
                                    // Index 0 is the first menu entry (kick). Index 1, the second
                                    // entry, does nothing, so it acts as cancel.
                                    if (index == 0) {
                                        progress.show();
                                        kickMember(memberBean.getUserId(), position);
                                    }
                                }
                            }).show();
                        }
                    });
                } else {
                    holder.delete_btn.setVisibility(View.GONE);
                }
                // Appending "" turns a null name into the text "null" rather than passing null to
                // setText.
                holder.groupname_tv.setText(memberBean.getName() + "");
                UniversalLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(memberBean.getPortraitUri().toString(), true), R.drawable.user_photo, holder.imageView);
            } else {
                // Add-tile cell: every field a recycled member cell may have set is reset, so no
                // member's badge, button or name shows on the tile.
                holder.owner_iv.setVisibility(View.GONE);
                holder.delete_btn.setVisibility(View.GONE);
                holder.groupname_tv.setText("");
                holder.imageView.setImageResource(R.drawable.group_edit_member_add);
            }
            return convertView;
        }
    }

    /**
     * Handles the name row and introduction row, which are wired only for the owner, and the
     * avatar tap, which is wired for everyone in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_ll: {
                // On confirm, posts the "name" event with the entered text. On success, it updates
                // the label, the local record and RongIM's group cache, so chat views pick up the
                // new name.
                final AddTagDialog nameDialog = new AddTagDialog(this, new AddTagDialog.SureButtonClick() {
                    @Override
                    public void onSureButtonClick(final String tag) {
                        progress.show();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("groupid", fromConversationId);
                        params.put("event", "name");
                        params.put("value", tag + "");
                        OkHttpHelper.getInstance().post("http://203.0.113.10/api/chat/groupmodify", params, new CompleteCallback<BaseResponse>(BaseResponse.class, getITopicApplication()) {
                            @Override
                            public void onComplete(Response response, BaseResponse body) {
                                if (body.isSuccess()) {
                                    ((TextView) findViewById(R.id.groupname_tv)).setText(tag);
                                    mGroup.setName(tag);
                                    SealUserInfoManager.getInstance().insertGroupsToDB(mGroup);
                                    Group groupInfo = new Group(fromConversationId, mGroup.getName(), Uri.parse(mGroup.getPortraitUri()));
                                    // If the group has no portrait, an avatar generated from the
                                    // group's name and id is used for the cache entry.
                                    if (TextUtils.isEmpty(groupInfo.getPortraitUri() == null ? null : groupInfo.getPortraitUri().toString()))
                                        groupInfo.setPortraitUri(Uri.parse(RongGenerate.generateDefaultAvatar(groupInfo.getName(), groupInfo.getId())));
                                    RongIM.getInstance().refreshGroupInfoCache(groupInfo);
                                    progress.dismiss();
                                } else {
                                    progress.dismiss();
                                    showErrorToast(body.getMessage());
                                }
                            }
                        });
                    }
                });

                nameDialog.setTitle("群名称");
                // The keyboard is requested in onShow so the dialog's input field is on screen
                // when it opens.
                nameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        showKeyboard(nameDialog.tag_et);
                    }
                });
                nameDialog.show();
            }
            break;
            case R.id.introduce_ll: {
                // Introduction edit posts the "introduce" event. On success only the label
                // changes; no local record or RongIM cache is touched.
                final AddTagDialog introduceDialog = new AddTagDialog(this, new AddTagDialog.SureButtonClick() {
                    @Override
                    public void onSureButtonClick(final String tag) {
                        progress.show();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("groupid", fromConversationId);
                        params.put("event", "introduce");
                        params.put("value", tag + "");
                        OkHttpHelper.getInstance().post("http://203.0.113.10/api/chat/groupmodify", params, new CompleteCallback<BaseResponse>(BaseResponse.class, getITopicApplication()) {
                            @Override
                            public void onComplete(Response response, BaseResponse body) {
                                if (body.isSuccess()) {
                                    ((TextView) findViewById(R.id.introduce_tv)).setText(tag);
                                    progress.dismiss();
                                } else {
                                    progress.dismiss();
                                    showErrorToast(body.getMessage());
                                }
                            }
                        });
                    }
                });

                introduceDialog.setTitle("群简介");
                introduceDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        showKeyboard(introduceDialog.tag_et);
                    }
                });
                introduceDialog.show();
            }
            break;
            // Opens the full-screen viewer with a single image. The same file name gives the
            // full-size source (false flag) and the thumbnail (true flag), and group_avator is the
            // origin view for the transition.
            case R.id.user_head:
                ArrayList<String> source = new ArrayList<>();
                ArrayList<String> thumbNail = new ArrayList<>();
                source.add(ValueUtil.getQiniuUrlByFileName(mGroup.getPortraitUri(), false));
                thumbNail.add(ValueUtil.getQiniuUrlByFileName(mGroup.getPortraitUri(), true));
                ArrayList<ImageView> originImageViews = new ArrayList<>();
                originImageViews.add(group_avator);
                Transferee transferee = Transferee.getDefault(this);
                TransferConfig transferConfig = TransferConfig.build()
                        .setNowThumbnailIndex(0)
                        .setSourceImageList(source)
                        .setThumbnailImageList(thumbNail)
                        .setMissPlaceHolder(R.drawable.picture_placeholder)
                        .setErrorPlaceHolder(R.drawable.picture_placeholder)
                        .setOriginImageList(originImageViews)
                        .setProgressIndicator(new ProgressBarIndicator())
                        .setIndexIndicator(new CircleIndexIndicator())
                        .setJustLoadHitImage(true)
                        .create();
                transferee.apply(transferConfig).show();
                break;
        }
    }

    /**
     * Only a RESULT_OK result for REQUEST_CODE_ADD_USER triggers an add, and it expects the
     * picker's "selectedList" extra in data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ADD_USER:
                if (resultCode == RESULT_OK) {
                    List<SearchedMemberBean> selectedList = (List<SearchedMemberBean>) data.getSerializableExtra("selectedList");
                    addMembersToGroup(selectedList);
                }
                break;
        }
    }

    /**
     * Posts the picked ids joined into one "members" string. On success, it appends a GroupMember
     * with role "1" for each picked user straight into the shared list, without reloading from the
     * server. On failure it only dismisses the dialog.
     */
    private void addMembersToGroup(final List<SearchedMemberBean> selectedList) {
        progress.show();
        final List<String> ids = new ArrayList<>();
        for (int i = 0; i < selectedList.size(); i++) {
            ids.add(selectedList.get(i).getMemberId());
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("groupid", fromConversationId);
        params.put("members", ValueUtil.ArrayListToString(ids) + "");
        OkHttpHelper.getInstance().post("http://203.0.113.10/api/chat/joingroup", params, new CompleteCallback<StringResponse>(StringResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, StringResponse body) {
                if (body.isSuccess()) {
                    progress.dismiss();
                    GroupMember bean;
                    for (SearchedMemberBean searchedMemberBean : selectedList) {
                        bean = new GroupMember(fromConversationId, searchedMemberBean.getMemberId(), searchedMemberBean.getMemberName(),
                                Uri.parse(ValueUtil.getQiniuUrlByFileName(searchedMemberBean.getMemberAvatar(), true)), "1");
                        memberlist.add(bean);
                    }
                    // One refresh after the loop redraws all the new cells at once. The add tile
                    // stays last because getCount adds it after the members.
                    adapter.notifyDataSetChanged();
                } else {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * Shows the picked image locally right away, as a preview before the upload finishes.
     */
    @Override
    public void onPhotoSelectSuccess(String path, ImageView imageView) {
        UniversalLoaderUtil.getInstance().loadImage(path, R.drawable.group_avator_default, imageView);
    }

    /**
     * After the upload, posts the new file name as the "picture" event. On success, the local
     * record and RongIM's group cache take the thumbnail URL built from that name.
     */
    @Override
    public void onPhotoUploadSuccess(final String fileName, JSONObject response, final ImageView imageView) {
        progress.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("groupid", fromConversationId);
        params.put("event", "picture");
        params.put("value", fileName + "");
        OkHttpHelper.getInstance().post("http://203.0.113.10/api/chat/groupmodify", params, new CompleteCallback<BaseResponse>(BaseResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, BaseResponse body) {
                if (body.isSuccess()) {
                    mGroup.setPortraitUri(ValueUtil.getQiniuUrlByFileName(fileName, true));
                    SealUserInfoManager.getInstance().insertGroupsToDB(mGroup);
                    Group groupInfo = new Group(fromConversationId, mGroup.getName(), Uri.parse(ValueUtil.getQiniuUrlByFileName(fileName, true)));
                    // Same fallback as the rename path: an empty portrait gets an avatar generated
                    // from the group's name and id.
                    if (TextUtils.isEmpty(groupInfo.getPortraitUri() == null ? null : groupInfo.getPortraitUri().toString()))
                        groupInfo.setPortraitUri(Uri.parse(RongGenerate.generateDefaultAvatar(groupInfo.getName(), groupInfo.getId())));
                    RongIM.getInstance().refreshGroupInfoCache(groupInfo);
                    progress.dismiss();
                } else {
                    progress.dismiss();
                    showErrorToast(body.getMessage());
                }
            }
        });
    }

    /**
     * A failed upload redraws the avatar from mGroup's portrait, undoing the local preview set by
     * onPhotoSelectSuccess.
     */
    @Override
    public void onPhotoUploadFail(ImageView imageView) {
        UniversalLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(mGroup.getPortraitUri(), true), R.drawable.group_avator_default, imageView);
    }
}
