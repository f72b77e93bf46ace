package com.altero.shop.tools;

import com.altero.shop.bean.BaseResponse;
import com.altero.shop.manager.ITopicApplication;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Callback of an OkHttpHelper call, run on the main thread. The answer is parsed into clazz; the
 * application tells OkHttpHelper who is signed in.
 */
public abstract class NetWorkCallback<T extends BaseResponse> {

    protected Class<T> clazz;
    protected ITopicApplication app;

    public NetWorkCallback(Class<T> clazz, ITopicApplication app) {
        this.clazz = clazz;
        this.app = app;
    }

    public abstract void onSuccess(Response response, T t);

    public abstract void onFailure(Request request, Exception e);
}
