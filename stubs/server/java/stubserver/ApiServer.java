// Part of the server replacement for the app's backend: a small HTTP server with its state in memory.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the app's API under /api/<path> in the envelope {"code":1,"message":"ok","data":...}.
 * A path registered with a leading "/" (Qiniu's upload at "/") is served outside /api/ and answers
 * as Qiniu does: the handler's result as is, or the ApiError's code as the HTTP status with
 * {"error": message}. Requests run one at a time on the server's thread.
 */
public class ApiServer {

    public interface Handler {
        Object handle(Req req) throws ApiError;
    }

    /**
     * A handler's answer that is a web page, sent as HTML outside the envelope.
     */
    public static class Page {
        final String html;

        public Page(String html) {
            this.html = html;
        }
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final String seedText;
    private HttpServer server;
    private Store store;

    private ApiServer() throws IOException {
        String stubs = System.getProperty("stubs.dir", "stubs");
        seedText = new String(Files.readAllBytes(new File(stubs, "server/seed.json").toPath()), StandardCharsets.UTF_8);
        store = new Store(seedText);
        register();
    }

    private void register() {
        UploadApi.register(this);
        SignInApi.register(this);
        MineApi.register(this);
        WalletApi.register(this);
        CouponApi.register(this);
        CommentApi.register(this);
        TopicApi.register(this);
        ShopApi.register(this);
        MessageApi.register(this);
        GroupApi.register(this);
    }

    /**
     * Starts on 127.0.0.1 at the port (0 = any free port). The seed is read from
     * ${stubs.dir}/server/seed.json, stubs.dir defaulting to "stubs" (run from the project root).
     */
    public static ApiServer start(int port) throws IOException {
        ApiServer api = new ApiServer();
        api.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        api.server.createContext("/", api::serve);
        api.server.start();
        return api;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Drops every change: the tables and endpoints come back from the seed and the code; uploads
     * and issued tokens are forgotten.
     */
    public void reset() {
        store = new Store(seedText);
        register();
    }

    public Store store() {
        return store;
    }

    /**
     * path is the part after /api/, e.g. "user/profile"; or a path with a leading "/" for one outside
     * /api/. Gives the handler that it replaces, or null.
     */
    public Handler route(String path, Handler h) {
        return routes.put(path, h);
    }

    /**
     * One page of rows: page (1-based, default 1) and pagesize (default 10) come from the request.
     */
    public static JSONObject page(List<?> rows, Req req) {
        int page = Math.max(1, req.intParam("page", 1));
        int size = req.intParam("pagesize", 10);
        if (size <= 0) {
            size = 10;
        }
        int from = Math.min(rows.size(), (page - 1) * size);
        int to = Math.min(rows.size(), from + size);
        JSONObject data = new JSONObject();
        data.put("items", new ArrayList<>(rows.subList(from, to)));
        data.put("hasMore", to < rows.size());
        data.put("total", rows.size());
        return data;
    }

    /** All the rows at once, in the page form. */
    public static JSONObject all(List<?> rows) {
        JSONObject data = new JSONObject();
        data.put("items", rows);
        data.put("hasMore", false);
        data.put("total", rows.size());
        return data;
    }

    /** The caller's user row; refused when the caller is not signed in. */
    static JSONObject caller(Store store, Req req) throws ApiError {
        JSONObject user = store.find("users", "userid", req.userid());
        if (user == null) {
            throw new ApiError(0, "请先登录");
        }
        return user;
    }

    /** The shop that the request's shopid names. */
    static JSONObject shop(Store store, Req req) throws ApiError {
        JSONObject shop = store.find("shops", "shopid", req.param("shopid"));
        if (shop == null) {
            throw new ApiError(0, "店铺不存在");
        }
        return shop;
    }

    /** The shop that the request's shopid names, refused unless the caller owns it. */
    static JSONObject ownShop(Store store, Req req) throws ApiError {
        JSONObject shop = shop(store, req);
        if (!shop.getString("userid").equals(req.userid())) {
            throw new ApiError(0, "不是你的店铺");
        }
        return shop;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean api = path.startsWith("/api/");
        String key = api ? path.substring("/api/".length()) : path;
        int status = 200;
        JSONObject answer;
        try {
            Req req = new Req(exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
            if (Boolean.getBoolean("stubserver.log")) {
                System.err.println("stubserver: " + exchange.getRequestMethod() + " " + path + " " + req.describe());
            }
            Handler handler = routes.get(key);
            if (handler == null) {
                System.err.println("stubserver: no endpoint for " + exchange.getRequestMethod() + " " + path);
                throw new ApiError(404, "no endpoint " + path);
            }
            Object data = handler.handle(req);
            if (data instanceof Page) {
                byte[] page = ((Page) data).html.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
                return;
            }
            if (api) {
                answer = new JSONObject();
                answer.put("code", 1);
                answer.put("message", "ok");
                answer.put("data", data);
            } else {
                answer = (JSONObject) JSON.toJSON(data);
            }
        } catch (Exception e) {
            ApiError error = e instanceof ApiError ? (ApiError) e : new ApiError(500, String.valueOf(e));
            if (error != e) {
                e.printStackTrace();
            }
            answer = new JSONObject();
            if (api) {
                answer.put("code", error.code);
                answer.put("message", error.getMessage());
                answer.put("data", error.data);
            } else {
                status = error.code;
                answer.put("error", error.getMessage());
            }
        }
        byte[] body = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        if (!api) {
            // Qiniu's SDK takes an answer without a request id for one from a stranger and retries it.
            exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(api.baseUrl());
    }
}
