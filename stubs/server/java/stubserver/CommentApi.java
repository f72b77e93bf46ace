// Part of the server replacement for the app's backend: the endpoints of comments and replies.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of "comments": {cid, tid, shopid, pcid, userid, to_userid, content, pictures, videourl,
 * score, create_time}. A comment is on a topic (tid) or a shop (shopid, with a score); a reply has
 * the cid of its comment as pcid and that comment's tid and shopid. Lists give CommentBean's fields.
 */
class CommentApi {

    static void register(ApiServer s) {
        s.route("topic/sendcomment", req -> send(s.store(), req));
        s.route("topic/commentlist", req -> list(s.store(), req));
        s.route("topic/commentchildlist", req -> ApiServer.page(replies(s.store(), req.param("pcid", "")), req));
    }

    private static String send(Store store, Req req) throws ApiError {
        ApiServer.caller(store, req);
        JSONArray pictures = JSON.parseArray(req.param("photoarray", "[]"));
        String videourl = req.param("videourl", "");
        List<Object> files = new ArrayList<>(pictures);
        if (!videourl.isEmpty()) {
            files.add(videourl);
        }
        for (Object key : files) {
            if (!store.files.containsKey(String.valueOf(key))) {
                throw new ApiError(0, "文件未上传");
            }
        }
        if (req.param("content", "").trim().isEmpty() && pictures.isEmpty() && videourl.isEmpty()) {
            throw new ApiError(0, "评论内容不能为空");
        }
        JSONObject parent = store.find("comments", "cid", req.param("pcid"));
        if (parent == null && !req.param("pcid", "").isEmpty()) {
            throw new ApiError(0, "评论不存在");
        }
        String tid = parent != null ? parent.getString("tid") : req.param("tid", "");
        String shopid = parent != null ? parent.getString("shopid") : req.param("shopid", "");
        JSONObject topic = store.find("topics", "tid", tid);
        if (parent == null && topic == null && store.find("shops", "shopid", shopid) == null) {
            throw new ApiError(0, "评论的动态或店铺不存在");
        }
        if (parent == null && topic != null) {
            topic.put("commentcount", topic.getIntValue("commentcount") + 1);
        }
        JSONObject comment = new JSONObject(true);
        comment.put("cid", store.nextId("comments"));
        comment.put("tid", tid);
        comment.put("shopid", shopid);
        comment.put("pcid", req.param("pcid", ""));
        comment.put("userid", req.userid());
        comment.put("to_userid", req.param("to_userid", ""));
        comment.put("content", req.param("content", ""));
        comment.put("pictures", pictures);
        comment.put("videourl", videourl);
        comment.put("score", req.param("score", ""));
        comment.put("create_time", store.now());
        store.table("comments").add(comment);
        return comment.getString("cid");
    }

    /**
     * The comments (not replies) on the topic tid or the shop shopid, newest first, each with its
     * replies; containspic "1" keeps those with pictures.
     */
    private static Object list(Store store, Req req) throws ApiError {
        String tid = req.param("tid", "");
        String shopid = req.param("shopid", "");
        if (tid.isEmpty() && shopid.isEmpty()) {
            throw new ApiError(0, "缺少tid或shopid");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.table("comments")) {
            if (row.getString("pcid").isEmpty() && (tid.isEmpty() ? shopid.equals(row.getString("shopid")) : tid.equals(row.getString("tid")))
                    && (!"1".equals(req.param("containspic")) || !row.getJSONArray("pictures").isEmpty())) {
                JSONObject bean = bean(store, row);
                bean.put("items", replies(store, row.getString("cid")));
                rows.add(0, bean);
            }
        }
        return ApiServer.page(rows, req);
    }

    /**
     * The replies to the comment pcid, oldest first.
     */
    private static List<JSONObject> replies(Store store, String pcid) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.where("comments", "pcid", pcid)) {
            rows.add(bean(store, row));
        }
        return rows;
    }

    /**
     * The row with the name, avatar and type (0 a person, 1 a shop owner) of its writer and of the
     * one it answers.
     */
    static JSONObject bean(Store store, JSONObject row) {
        JSONObject bean = row.clone();
        for (String prefix : new String[]{"", "to_"}) {
            JSONObject user = store.find("users", "userid", row.getString(prefix + "userid"));
            if (user != null) {
                bean.put(prefix + "username", user.getString("name"));
                bean.put(prefix + "useravatar", user.getString("avatar"));
                bean.put(prefix + "usertype", user.getString("shopid").isEmpty() ? 0 : 1);
            }
        }
        return bean;
    }
}
