package com.altero.shop.manager;

import android.app.Application;

import com.altero.shop.rongcloud.SealUserInfoManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * The application: creates the managers the screens ask it for.
 */
public class ITopicApplication extends Application {

    private MyUserBeanManager myUserBeanManager;
    private HomeManager homeManager;
    private MyLocationManager locationManager;
    private FollowManager followManager;
    private OtherManager otherManager;
    private FaceManager faceManager;
    private RongCloudManager rongCloudManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        myUserBeanManager = new MyUserBeanManager(this);
        homeManager = new HomeManager(this);
        locationManager = new MyLocationManager(this);
        followManager = new FollowManager(this);
        otherManager = new OtherManager();
        faceManager = new FaceManager();
        rongCloudManager = new RongCloudManager(this);
        SealUserInfoManager.init(this);
        RongIM.setUserInfoProvider(userId -> SealUserInfoManager.getInstance().findUserInfoFromDBorService(userId), true);
        RongIM.setGroupInfoProvider(groupId -> SealUserInfoManager.getInstance().findGroupInfoFromDBorService(groupId), true);
        if (myUserBeanManager.isLogin()) {
            RongIM.connect(myUserBeanManager.getInstance().getRctoken(), new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                }

                @Override
                public void onSuccess(String userid) {
                    SealUserInfoManager.getInstance().openDB();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }

    public MyUserBeanManager getMyUserBeanManager() {
        return myUserBeanManager;
    }

    public HomeManager getHomeManager() {
        return homeManager;
    }

    public MyLocationManager getLocationManager() {
        return locationManager;
    }

    public FollowManager getFollowManager() {
        return followManager;
    }

    public OtherManager getOtherManage() {
        return otherManager;
    }

    public FaceManager getFaceManager() {
        return faceManager;
    }

    public RongCloudManager getRongCloudManager() {
        return rongCloudManager;
    }
}
