package com.altero.shop.wxapi;

import android.os.Bundle;

import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.manager.MyUserBeanManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen that the WeChat app starts with its answer to a payment; it hands the answer to the pay screen that waits for it.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getITopicApplication().getMyUserBeanManager().getWeChatApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        MyUserBeanManager.WeChatRespListener listener = getITopicApplication().getMyUserBeanManager().getWeChatRespListener();
        if (listener != null) {
            listener.onWeChatResp(resp);
        }
        finish();
    }
}
