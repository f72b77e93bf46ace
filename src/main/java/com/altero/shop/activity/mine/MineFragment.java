/*
 * Shows the profile tab for the current user: the name as title, id code, mobile number and
 * avatar, plus a point count fetched from the server. The fragment registers with the user manager
 * in initView and unregisters in onDestroy, and login or info-change callbacks repaint the header.
 * The point count is refetched each time the fragment becomes visible, either through onResume
 * while not hidden or through onHiddenChanged to shown. The isCheckingMoney flag keeps requests
 * from overlapping. Most rows share one click handler that requires login and routes by view id to
 * another screen.
 */
package com.altero.shop.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseFragment;
import com.altero.shop.activity.home.CouponSubmitActivity;
import com.altero.shop.activity.home.WorkerActivity;
import com.altero.shop.activity.mine.edit.MinePersonalInfoDetailActivity;
import com.altero.shop.activity.mine.money.MoneylogActivity;
import com.altero.shop.activity.mine.setting.MineSystemActivity;
import com.altero.shop.activity.shop.ShopCommentsActivity;
import com.altero.shop.bean.HashMapResponse;
import com.altero.shop.bean.UserBean;
import com.altero.shop.manager.MyUserBeanManager;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.UniversalLoaderUtil;
import com.altero.shop.views.gallery.style.index.CircleIndexIndicator;
import com.altero.shop.views.gallery.style.progress.ProgressBarIndicator;
import com.altero.shop.views.gallery.transfer.TransferConfig;
import com.altero.shop.views.gallery.transfer.Transferee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class MineFragment extends BaseFragment implements View.OnClickListener, MyUserBeanManager.UserStateChangeListener {

    private ImageView avatar_iv;
    private TextView header_name_tv;
    private TextView point_tv;
    private TextView header_subhead_tv;

    /**
     * True while a point request is outstanding; only onComplete clears it.
     */
    private boolean isCheckingMoney;
    /**
     * Mirrors the last onHiddenChanged value, so onResume does not fetch while the fragment is
     * hidden behind another tab.
     */
    private boolean fragmentIsHidden;
    private MyUserBeanManager myUserBeanManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_mine_tab_personal, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first because it sets myUserBeanManager, which onResume and
        // onHiddenChanged read.
        initView();
        initListener();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        this.fragmentIsHidden = hidden;

        // Fetches only when the fragment is shown, no request is in flight, and the manager has a
        // current user.
        if (!hidden && !isCheckingMoney && myUserBeanManager.getInstance() != null) {
            isCheckingMoney = true;
            checkExtendDate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!fragmentIsHidden && !isCheckingMoney && myUserBeanManager.getInstance() != null) {
            isCheckingMoney = true;
            checkExtendDate();
        }
    }

    private void checkExtendDate() {
        HashMap<String, String> map = new HashMap<>();
        OkHttpHelper.getInstance().get("http://203.0.113.1/api/user/countprove", map, new CompleteCallback<HashMapResponse>(HashMapResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, HashMapResponse t) {
                if (t.isSuccess()) {
                    // Concatenating with an empty string turns whatever object is stored under
                    // "point" into text.
                    point_tv.setText("" + t.getData().get("point"));

                }
                // Cleared outside the success check, so an unsuccessful response does not block
                // later refreshes.
                isCheckingMoney = false;
            }
        });
    }

    protected void initView() {
        myUserBeanManager = getITopicApplication().getMyUserBeanManager();
        // Registering here is paired with removeUserStateChangeListener in onDestroy.
        myUserBeanManager.addOnUserStateChangeListener(this);

        avatar_iv = (ImageView) getView().findViewById(R.id.avatar_iv);
        header_name_tv = (TextView) getView().findViewById(R.id.header_name_tv);
        point_tv = (TextView) getView().findViewById(R.id.point_tv);
        header_subhead_tv = (TextView) getView().findViewById(R.id.header_subhead_tv);

        // Fills the header at once from the current user; if none is set yet, onUserInfoChanged
        // returns without changes.
        onUserInfoChanged(myUserBeanManager.getInstance());
    }

    protected void initListener() {
        getView().findViewById(R.id.mycoupon_ll).setOnClickListener(this);
        getView().findViewById(R.id.topic_ll).setOnClickListener(this);
        getView().findViewById(R.id.visit_ll).setOnClickListener(this);
        getView().findViewById(R.id.item_btn2).setOnClickListener(this);
        getView().findViewById(R.id.carsh_ll).setOnClickListener(this);
        getView().findViewById(R.id.header_name_tv).setOnClickListener(this);

        getView().findViewById(R.id.mycoupon_ll).setOnClickListener(this);
        getView().findViewById(R.id.myfollow_ll).setOnClickListener(this);
        getView().findViewById(R.id.point_ll).setOnClickListener(this);
        // The settings row has its own listener, so it opens without going through the login check
        // in onClick.
        getView().findViewById(R.id.setting_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MineSystemActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any click on the shared listener stops here if checkLogined returns false, so no screen
        // opens.
        if (!checkLogined()) return;
        switch (v.getId()) {
            case R.id.visit_ll:
                startActivity(new Intent(getActivity(), CouponSubmitActivity.class));
                break;

            case R.id.item_btn2:
                startActivity(new Intent(getActivity(), ShopIntroActivity.class));
                break;
            case R.id.carsh_ll:
                startActivity(new Intent(getActivity(), UserBaseActivity.class));
                break;
            case R.id.header_name_tv:
                startActivity(new Intent(getActivity(), MinePersonalInfoDetailActivity.class));
                break;
            case R.id.mycoupon_ll:
                startActivity(new Intent(getActivity(), WorkerActivity.class));
                break;
            case R.id.myfollow_ll:
                Intent intent = new Intent(getActivity(), ShopCommentsActivity.class);
                // Passes the current user's shop id so the comments screen knows which shop to
                // load.
                intent.putExtra("shopid", getITopicApplication().getMyUserBeanManager().getInstance().getShopid());
                startActivity(intent);
                break;
            case R.id.point_ll:
                startActivity(new Intent(getActivity(), MoneylogActivity.class));
                break;
            case R.id.topic_ll:
                startActivity(new Intent(getActivity(), ShopMobileActivity.class));
                break;

        }
    }

    @Override
    public void onUserInfoChanged(final UserBean user) {
        // Called with the manager's current user at startup, which can be null before login.
        if (user == null) {
            return;
        }
        setTitleName(user.getName() + "");
        header_name_tv.setText("唯一识别码：" + user.getIdcode());
        header_subhead_tv.setText("登录手机号：" + user.getMobile());

        // The small avatar uses the true flag of getQiniuUrlByFileName, and the enlarged viewer
        // below uses false for the source and true for the thumbnail.
        UniversalLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(user.getAvatar(), true), R.drawable.user_photo, avatar_iv);
        //添加点击大图查看功能
        //设置需要查看的大图
        avatar_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //大图列表
                List<String> sourceImageList = new ArrayList<>();
                //小图列表
                List<String> thumbnailImageList = new ArrayList<>();
                //原图imageview
                List<ImageView> originImageList = new ArrayList<>();

                sourceImageList.add(ValueUtil.getQiniuUrlByFileName(user.getAvatar(), false));
                thumbnailImageList.add(ValueUtil.getQiniuUrlByFileName(user.getAvatar(), true));
                originImageList.add(avatar_iv);

                // Opens a one-image viewer starting at index 0, animating from avatar_iv and
                // loading only the tapped image.
                Transferee.getDefault(getActivity()).apply(
                        TransferConfig.build()
                                .setNowThumbnailIndex(0)
                                .setSourceImageList(sourceImageList)
                                .setThumbnailImageList(thumbnailImageList)
                                .setMissPlaceHolder(R.drawable.picture_placeholder)
                                .setErrorPlaceHolder(R.drawable.picture_placeholder)
                                .setOriginImageList(originImageList)
                                .setProgressIndicator(new ProgressBarIndicator())
                                .setIndexIndicator(new CircleIndexIndicator())
                                .setJustLoadHitImage(true)
                                .create()
                ).show();
            }
        });
    }

    @Override
    public void onUserLogin(UserBean bean) {
        // Login reuses the info-changed path, so the header is repainted the same way in both
        // cases.
        onUserInfoChanged(bean);
    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public void onDestroy() {
        // Unregisters before the fragment is torn down, so the manager stops calling back into it.
        myUserBeanManager.removeUserStateChangeListener(this);
        super.onDestroy();
    }
}
