// Part of the server replacement for the app's backend: the endpoints of topics feed, praise, share, post, delete.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows of "topics": {tid, userid, content, pictures [{filename}], videourl (its key), width, height,
 * address, latitude, longitude, create_time, commentcount, sharecount}; mentions stay in the content
 * as "@name". "praises": {id, tid, userid, create_time}, one row per user who praises a topic.
 * "follows": {id, userid, to_userid}. Lists give TopicBean's fields, liked for the caller.
 */
class TopicApi {

    static void register(ApiServer s) {
        s.route("topic/getlist", req -> list(s.store(), req));
        s.route("topic/detail", req -> bean(s.store(), topic(s.store(), req), req));
        s.route("topic/like", req -> like(s.store(), req));
        s.route("topic/share", req -> {
            JSONObject topic = topic(s.store(), req);
            topic.put("sharecount", topic.getIntValue("sharecount") + 1);
            return topic.getIntValue("sharecount");
        });
        s.route("topic/delete", req -> {
            JSONObject topic = topic(s.store(), req);
            if (!topic.getString("userid").equals(req.userid())) {
                throw new ApiError(0, "只能删除自己的动态");
            }
            s.store().table("topics").remove(topic);
            s.store().table("praises").removeAll(s.store().where("praises", "tid", topic.get("tid")));
            s.store().table("comments").removeAll(s.store().where("comments", "tid", topic.get("tid")));
            return topic.getString("tid");
        });
        s.route("topic/submit", req -> submit(s.store(), req));
    }

    private static JSONObject topic(Store store, Req req) throws ApiError {
        JSONObject topic = store.find("topics", "tid", req.param("tid"));
        if (topic == null) {
            throw new ApiError(0, "动态不存在");
        }
        return topic;
    }

    /**
     * Newest first; onlyfollow "1" keeps the caller's and followed users' topics, to_userid one
     * user's, near "1" those with a position, nearest to latitude/longitude first.
     */
    private static Object list(Store store, Req req) {
        List<String> authors = new ArrayList<>(Collections.singletonList(req.userid()));
        for (JSONObject follow : store.where("follows", "userid", req.userid())) {
            authors.add(follow.getString("to_userid"));
        }
        boolean near = "1".equals(req.param("near"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.table("topics")) {
            String author = row.getString("userid");
            if (("1".equals(req.param("onlyfollow")) && !authors.contains(author))
                    || !req.param("to_userid", author).equals(author) || (near && row.getDoubleValue("latitude") == 0)) {
                continue;
            }
            rows.add(0, bean(store, row, req));
        }
        if (near) {
            double latitude = Double.parseDouble(req.param("latitude", "0"));
            double longitude = Double.parseDouble(req.param("longitude", "0"));
            double scale = Math.cos(Math.toRadians(latitude));
            rows.sort(Comparator.comparingDouble(row -> Math.hypot(row.getDoubleValue("latitude") - latitude,
                    (row.getDoubleValue("longitude") - longitude) * scale)));
        }
        return ApiServer.page(rows, req);
    }

    /**
     * The row with its writer, praise count, the caller's praise, a video's address and cover
     * (Qiniu's frame of it) and, for showcomments "1", its comments and replies.
     */
    private static JSONObject bean(Store store, JSONObject row, Req req) {
        JSONObject bean = row.clone();
        JSONObject user = store.find("users", "userid", row.get("userid"));
        bean.put("username", user == null ? "" : user.getString("name"));
        bean.put("useravatar", user == null ? "" : user.getString("avatar"));
        List<JSONObject> praises = store.where("praises", "tid", row.get("tid"));
        bean.put("likecount", praises.size());
        bean.put("liked", praises.stream().anyMatch(praise -> praise.getString("userid").equals(req.userid())));
        bean.put("photoOriginalWidth", row.getIntValue("width"));
        bean.put("photoOriginalHeight", row.getIntValue("height"));
        if (!row.getString("videourl").isEmpty()) {
            bean.put("videourl", SignInApi.IMAGE_HOST + row.getString("videourl"));
            bean.put("pictures", Collections.singletonList(Collections.singletonMap("filename",
                    SignInApi.IMAGE_HOST + row.getString("videourl") + "?vframe/jpg/offset/1")));
        }
        if ("1".equals(req.param("showcomments"))) {
            List<JSONObject> comments = new ArrayList<>();
            for (JSONObject comment : store.where("comments", "tid", row.get("tid"))) {
                comments.add(CommentApi.bean(store, comment));
            }
            bean.put("comments", comments);
        }
        return bean;
    }

    /**
     * Praises the topic for the caller, or takes the caller's praise back.
     */
    private static Object like(Store store, Req req) throws ApiError {
        ApiServer.caller(store, req);
        JSONObject topic = topic(store, req);
        List<JSONObject> praises = store.where("praises", "tid", topic.get("tid"));
        JSONObject mine = praises.stream().filter(praise -> praise.getString("userid").equals(req.userid())).findFirst().orElse(null);
        if (mine != null) {
            store.table("praises").remove(mine);
        } else {
            JSONObject praise = new JSONObject(true);
            praise.put("id", store.nextId("praises"));
            praise.put("tid", topic.getString("tid"));
            praise.put("userid", req.userid());
            praise.put("create_time", store.now());
            store.table("praises").add(praise);
        }
        JSONObject data = new JSONObject();
        data.put("topicid", topic.getString("tid"));
        data.put("praiseCnt", store.where("praises", "tid", topic.get("tid")).size());
        data.put("stillPraise", mine == null);
        return data;
    }

    /**
     * A topic of text, uploaded pictures (photoarray of keys) or one uploaded video (videourl, width,
     * height); at the position sent, if any.
     */
    private static String submit(Store store, Req req) throws ApiError {
        ApiServer.caller(store, req);
        List<String> keys = JSON.parseArray(req.param("photoarray", "[]"), String.class);
        String video = req.param("videourl", "");
        List<String> files = new ArrayList<>(keys);
        if (!video.isEmpty()) {
            files.add(video);
        }
        if (!store.files.keySet().containsAll(files)) {
            throw new ApiError(0, "文件未上传");
        }
        if (files.isEmpty() && req.param("content", "").trim().isEmpty()) {
            throw new ApiError(0, "动态内容不能为空");
        }
        List<JSONObject> pictures = new ArrayList<>();
        for (String key : keys) {
            pictures.add(new JSONObject(Collections.singletonMap("filename", key)));
        }
        JSONObject topic = new JSONObject(true);
        topic.put("tid", store.nextId("topics"));
        topic.put("userid", req.userid());
        topic.put("content", req.param("content", ""));
        topic.put("pictures", pictures);
        topic.put("videourl", video);
        topic.put("width", req.intParam("width", 0));
        topic.put("height", req.intParam("height", 0));
        topic.put("address", req.param("address", ""));
        topic.put("latitude", Double.parseDouble(req.param("latitude", "0")));
        topic.put("longitude", Double.parseDouble(req.param("longitude", "0")));
        topic.put("create_time", store.now());
        topic.put("commentcount", 0);
        topic.put("sharecount", 0);
        store.table("topics").add(topic);
        return topic.getString("tid");
    }
}
