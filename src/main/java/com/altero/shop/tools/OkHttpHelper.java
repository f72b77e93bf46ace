/*
 * Sends GET and form POST calls through one shared OkHttpClient and hands parsed results back on
 * the main thread. Each call goes through the same steps: serverUrl rewrites the url, withUser
 * builds the parameters, and enqueue sends the request. In the background the answer is parsed
 * into the callback's class, and then onSuccess, or onFailure through failure, is posted to the
 * main-thread handler. Passing a call's tag to cancelTag suppresses its onSuccess and its
 * network-error failures. The system property behind serverUrl and serverHost is read on every
 * call, so setting it at runtime redirects later calls.
 */
package com.altero.shop.tools;

import android.os.Handler;
import android.os.Looper;

import com.altero.shop.bean.BaseResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's HTTP client. Answers are parsed into the callback's class and handed to it on the main
 * thread. The signed-in user's id goes with each call as "userid" unless the call sets one.
 * The setting SERVER_KEY (a system property such as "http://127.0.0.1:8080/") sends both API hosts
 * to one server.
 */
public class OkHttpHelper {

    public static final String SERVER_KEY = "shop.server";
    /**
     * Prefixes that serverUrl swaps for the configured server; a url that starts with none of them
     * keeps its own host.
     */
    private static final String[] API_HOSTS = {"http://203.0.113.1/", "http://203.0.113.10/"};

    /**
     * Created lazily by getInstance under the class lock, so all callers share one client, its
     * dispatcher and its connection pool.
     */
    private static OkHttpHelper mInstance;
    private final OkHttpClient client;
    /**
     * Bound to the main looper at construction, so callbacks posted from OkHttp's worker threads
     * run on the UI thread, whichever thread built the helper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OkHttpHelper() {
        // A connection that takes more than 15 seconds to open, or a read that waits more than 30
        // seconds for data, fails the call through onFailure.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized OkHttpHelper getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpHelper();
        }
        return mInstance;
    }

    /**
     * host:port of the server that the setting names, or null.
     */
    public static String serverHost() {
        // Read on each call rather than cached, so the property can be set or cleared while the
        // app runs.
        String server = System.getProperty(SERVER_KEY);
        if (server == null) {
            return null;
        }
        // HttpUrl.get throws IllegalArgumentException when the value is not an http or https URL.
        // port() fills in the scheme's default, so an http setting with no port gives host:80.
        HttpUrl url = HttpUrl.get(server);
        return url.host() + ":" + url.port();
    }

    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_KEY);
        if (server != null) {
            // Example: with the setting B and a url H + "a/b", where H is one of API_HOSTS, the
            // result is B + "a/b". B should end with a slash, because the remainder starts right
            // after the slash that ends H.
            for (String host : API_HOSTS) {
                if (url.startsWith(host)) {
                    return server + url.substring(host.length());
                }
            }
        }
        return url;
    }

    /**
     * Same as the four-argument form with a null tag, so cancelTag cannot single out this call.
     */
    public <T extends BaseResponse> void get(String url, Map<String, ?> params, NetWorkCallback<T> callback) {
        get(url, params, null, callback);
    }

    public <T extends BaseResponse> void get(String url, Map<String, ?> params, Object tag, NetWorkCallback<T> callback) {
        // Parameters are appended after any query the url already has, and addQueryParameter
        // percent-encodes keys and values.
        HttpUrl.Builder builder = HttpUrl.get(serverUrl(url)).newBuilder();
        for (Map.Entry<String, String> entry : withUser(params, callback).entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(builder.build()).tag(tag).build(), callback);
    }

    public <T extends BaseResponse> void post(String url, Map<String, ?> params, NetWorkCallback<T> callback) {
        post(url, params, null, callback);
    }

    public <T extends BaseResponse> void post(String url, Map<String, ?> params, Object tag, NetWorkCallback<T> callback) {
        // Sends the parameters as a form-urlencoded body, in the map's order.
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : withUser(params, callback).entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(serverUrl(url)).post(body.build()).tag(tag).build(), callback);
    }

    public void cancelTag(Object tag) {
        // Returns early, because tag.equals would fail on null.
        if (tag == null) {
            return;
        }
        // Gathers queued calls and running calls into one list, so calls at both stages are
        // checked.
        List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        for (Call call : calls) {
            // Matching uses equals, so any object equal to the tag given at send time works, not
            // only the same instance.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Values that are null are dropped, the rest go through String.valueOf, and LinkedHashMap
     * keeps the caller's order. Example: {page=2, q=null} for a signed-in user becomes {page="2",
     * userid=<id>}. callback must not be null, because its app field is read.
     */
    private Map<String, String> withUser(Map<String, ?> params, NetWorkCallback<?> callback) {
        Map<String, String> map = new LinkedHashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    map.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        // A userid supplied by the caller wins. The signed-in id is added only when the callback
        // carries an application and its user manager reports a login.
        if (!map.containsKey("userid") && callback.app != null && callback.app.getMyUserBeanManager().isLogin()) {
            map.put("userid", callback.app.getMyUserBeanManager().getUserId());
        }
        return map;
    }

    private <T extends BaseResponse> void enqueue(final Request request, final NetWorkCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Calls stopped through cancelTag also land here, and they are dropped so the
                // screen that cancelled gets no callback.
                if (!call.isCanceled()) {
                    failure(request, e, callback);
                }
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // string() reads the whole body and closes it, so the text can serve both for
                // parsing and for the error message.
                String body = response.body().string();
                // Only a 2xx answer is parsed. A non-2xx code, or text that JsonUtil cannot map to
                // clazz, leaves t null.
                final T t = response.isSuccessful() ? JsonUtil.getObject(body, callback.clazz) : null;
                if (t == null) {
                    // Example: a 500 answer with body "oops" reaches onFailure as IOException
                    // "HTTP 500: oops".
                    failure(request, new IOException("HTTP " + response.code() + ": " + body), callback);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again at delivery time, so a cancelTag made while the result
                        // waited in the main queue still suppresses onSuccess.
                        if (!call.isCanceled()) {
                            callback.onSuccess(response, t);
                        }
                    }
                });
            }
        });
    }

    private void failure(final Request request, final Exception e, final NetWorkCallback<?> callback) {
        // Logged on the calling thread before the post; onFailure itself always runs on the main
        // thread.
        LogUtil.e(request.url() + " failed: " + e.getMessage());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request, e);
            }
        });
    }
}
