/*
 * Funnels both outcomes of a network callback into the single abstract onComplete. Success passes
 * the response and parsed body straight through. Failure builds a fresh instance of the class held
 * in clazz, sets a fixed failure message on it and passes it with a null response, so
 * implementations must handle a null response.
 */
package com.altero.shop.tools;

import com.altero.shop.bean.BaseResponse;
import com.altero.shop.manager.ITopicApplication;

import okhttp3.Request;
import okhttp3.Response;

public abstract class CompleteCallback<T extends BaseResponse> extends NetWorkCallback<T> {

    public CompleteCallback(Class<T> clazz, ITopicApplication app) {
        super(clazz, app);
    }

    public abstract void onComplete(Response response, T t);

    /**
     * 网络连接失败或代码出错，会返回此方法
     *
     * @param request
     * @param e
     */
    @Override
    public void onFailure(Request request, Exception e) {
        try {
            // Needs an accessible no-argument constructor; if instantiation fails, only a stack
            // trace is printed and onComplete is never called.
            T t = clazz.newInstance();
            t.setMessage("网络访问失败");
            onComplete(null, t);
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onSuccess(Response response, T t) {
        onComplete(response, t);
    }


}
