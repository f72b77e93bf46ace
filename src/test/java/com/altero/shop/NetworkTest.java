/*
 * Calls the upload-token endpoint through OkHttpHelper's callback and checks the parsed bean. One
 * test runs against the test server. The other points the server setting elsewhere and expects the
 * failure to reach onComplete with a message.
 */
package com.altero.shop;

import com.altero.shop.bean.StringResponse;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;

import org.junit.Test;

import java.util.HashMap;

import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NetworkTest extends ShopTestBase {

    /**
     * JUnit makes a new instance per test, so answer starts null each time.
     */
    private StringResponse answer;

    private void requestToken() {
        OkHttpHelper.getInstance().get("http://203.0.113.1/api/qiniu/uploadtoken", new HashMap<String, String>(),
                new CompleteCallback<StringResponse>(StringResponse.class, app()) {
                    @Override
                    public void onComplete(Response response, StringResponse t) {
                        answer = t;
                    }
                });
        // waitFor runs the main looper until the callback has set answer, and fails after 30
        // seconds.
        waitFor(() -> answer != null);
    }

    @Test
    public void callReachesTheServerAndFillsTheBean() {
        requestToken();
        assertTrue(answer.isSuccess());
        assertTrue(answer.getData().startsWith("stubserver:"));
    }

    @Test
    public void failedCallReachesOnCompleteWithTheFailureMessage() {
        String server = System.getProperty(OkHttpHelper.SERVER_KEY);
        // Swapped only for this call and restored in finally, so later tests in the same JVM still
        // reach the test server.
        System.setProperty(OkHttpHelper.SERVER_KEY, "http://127.0.0.1:1/");
        try {
            requestToken();
        } finally {
            System.setProperty(OkHttpHelper.SERVER_KEY, server);
        }
        assertFalse(answer.isSuccess());
        assertEquals("网络访问失败", answer.getMessage());
    }
}
