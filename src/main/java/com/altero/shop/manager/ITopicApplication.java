package com.altero.shop.manager;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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
}
