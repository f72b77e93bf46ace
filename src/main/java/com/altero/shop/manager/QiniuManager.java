package com.altero.shop.manager;

import com.altero.shop.bean.StringResponse;
import com.altero.shop.tools.NetWorkCallback;
import com.altero.shop.tools.OkHttpHelper;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the server for a Qiniu upload token; apiPath is "qiniu/uploadtoken" or "qiniu/topicvideotoken".
 */
public class QiniuManager {

    private static QiniuManager mInstance;

    public static synchronized QiniuManager getInstance() {
        if (mInstance == null) {
            mInstance = new QiniuManager();
        }
        return mInstance;
    }

    public void requireQiniuToken(ITopicApplication app, String apiPath, Object tag, final RequireQiniuTokenListener listener) {
        OkHttpHelper.getInstance().get("http://203.0.113.1/api/" + apiPath, new HashMap<String, String>(), tag,
                new NetWorkCallback<StringResponse>(StringResponse.class, app) {
                    @Override
                    public void onSuccess(Response response, StringResponse t) {
                        if (t.isSuccess()) {
                            listener.success(t.getData());
                        } else {
                            listener.fail(t.getCode(), t.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        listener.fail(-1, "网络访问失败");
                    }
                });
    }

    public interface RequireQiniuTokenListener {
        void success(String token);

        void fail(int code, String message);
    }
}
