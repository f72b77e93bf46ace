package com.altero.shop.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.altero.shop.bean.BaseResponse;
import com.altero.shop.bean.UserBean;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.JsonUtil;
import com.altero.shop.tools.OkHttpHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * The signed-in user, kept in preferences across restarts, and the listeners told of its changes.
 */
public class MyUserBeanManager {

    private static final String PREFS = "MY_USER_BEAN";
    private static final String USER_KEY = "user";

    private final ITopicApplication mApp;
    private UserBean userBean;
    private final List<UserStateChangeListener> userStateChangeListeners = new ArrayList<>();
    private IWXAPI weChatApi;
    private WeChatRespListener weChatRespListener;
    private EditShopListener editShopListener;

    public MyUserBeanManager(ITopicApplication app) {
        mApp = app;
        String json = prefs().getString(USER_KEY, null);
        if (json != null) {
            userBean = JsonUtil.getObject(json, UserBean.class);
        }
    }

    private SharedPreferences prefs() {
        return mApp.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The signed-in user, or null.
     */
    public UserBean getInstance() {
        return userBean;
    }

    public boolean isLogin() {
        return userBean != null;
    }

    public String getUserId() {
        return userBean == null ? "" : userBean.getUserid();
    }

    public void storeUserInfoAndNotity(UserBean bean) {
        boolean login = !isLogin() || !getUserId().equals(bean.getUserid());
        userBean = bean;
        prefs().edit().putString(USER_KEY, JsonUtil.getJson(bean)).apply();
        for (UserStateChangeListener listener : new ArrayList<>(userStateChangeListeners)) {
            if (login) {
                listener.onUserLogin(bean);
            } else {
                listener.onUserInfoChanged(bean);
            }
        }
    }

    /**
     * Signs out: forgets the stored user and tells the listeners.
     */
    public void clearUserInfoAndNotity() {
        userBean = null;
        prefs().edit().remove(USER_KEY).apply();
        for (UserStateChangeListener listener : new ArrayList<>(userStateChangeListeners)) {
            listener.onUserLogout();
        }
    }

    /**
     * Saves one field of the signed-in user's shop (shop/modify); on success the listener hears it
     * first, then the shop's edit listener, which reloads the shop.
     */
    public void startEditInfoRun(final String event, final String value, final EditInfoListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("event", event);
        params.put("value", value);
        params.put("shopid", userBean.getShopid());
        OkHttpHelper.getInstance().post("http://203.0.113.1/api/shop/modify", params, new CompleteCallback<BaseResponse>(BaseResponse.class, mApp) {
            @Override
            public void onComplete(Response response, BaseResponse result) {
                if (result.isSuccess()) {
                    listener.onEditSuccess(event, value);
                    notityShopInfoChenge();
                } else {
                    listener.onEditFail(result.getMessage());
                }
            }
        });
    }

    public void setOnEditShopListener(EditShopListener listener) {
        editShopListener = listener;
    }

    /**
     * Tells the shop's edit listener that the shop changed.
     */
    public void notityShopInfoChenge() {
        if (editShopListener != null) {
            editShopListener.onEditShopSuccess();
        }
    }

    public void addOnUserStateChangeListener(UserStateChangeListener listener) {
        if (!userStateChangeListeners.contains(listener)) {
            userStateChangeListeners.add(listener);
        }
    }

    public void removeUserStateChangeListener(UserStateChangeListener listener) {
        userStateChangeListeners.remove(listener);
    }

    /**
     * The WeChat API, registered under the app id that PayBaseActivity's requests carry.
     */
    public IWXAPI getWeChatApi() {
        if (weChatApi == null) {
            weChatApi = WXAPIFactory.createWXAPI(mApp, "YOUR_WECHAT_APP_ID");
            weChatApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return weChatApi;
    }

    /**
     * The screen to tell of WeChat's answer to the request it sent last (an answer comes only from an installed WeChat app).
     */
    public void setOnWeChatRespListener(WeChatRespListener listener) {
        weChatRespListener = listener;
    }

    public WeChatRespListener getWeChatRespListener() {
        return weChatRespListener;
    }

    public interface WeChatRespListener {
        void onWeChatResp(BaseResp resp);
    }

    public interface EditInfoListener {
        void onEditFail(String errMsg);

        void onEditSuccess(String eventName, String value);
    }

    public interface EditShopListener {
        void onEditShopSuccess();
    }

    public interface UserStateChangeListener {
        void onUserInfoChanged(UserBean userBean);

        void onUserLogin(UserBean userBean);

        void onUserLogout();
    }
}
