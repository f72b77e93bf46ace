// Part of the server replacement for the app's backend: the endpoints of friends, friend requests, search, notices, reminders.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * "buddy_applies": {applyid, userid (who asks), to_userid, content, status (0 open, 1 agreed),
 * create_time}. "buddies": {id, userid, buddyid}, one row each way. "notices": {id, userid (the
 * reader, "" for everyone), partyid ("0" a system notice), partyName, partyCover, content,
 * create_time}. Reminders are read from the topics, comments and praises that the topic
 * endpoints stored.
 */
class MessageApi {

    static void register(ApiServer s) {
        s.route("buddy/applylist", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject apply : s.store().where("buddy_applies", "to_userid", req.userid())) {
                JSONObject bean = user(s.store(), apply.getString("userid"));
                bean.putAll(apply);
                rows.add(0, bean);
            }
            return ApiServer.page(rows, req);
        });
        s.route("buddy/applyconfirm", req -> {
            Store store = s.store();
            JSONObject apply = store.find("buddy_applies", "applyid", req.param("applyid"));
            if (apply == null || !apply.getString("to_userid").equals(req.userid())) {
                throw new ApiError(0, "好友申请不存在");
            }
            apply.put("status", 1);
            befriend(store, apply.getString("userid"), req.userid());
            befriend(store, req.userid(), apply.getString("userid"));
            return apply.getString("applyid");
        });
        // all of the caller's friends at once, each with the first letter the friends list sorts by
        s.route("buddy/getlist", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject buddy : s.store().where("buddies", "userid", req.userid())) {
                JSONObject bean = user(s.store(), buddy.getString("buddyid"));
                bean.put("firstletter", firstLetter(bean.getString("name")));
                rows.add(bean);
            }
            return ApiServer.all(rows);
        });
        s.route("user/getlist", req -> search(s.store(), req));
        s.route("remind/noticelist", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject notice : s.store().table("notices")) {
                if (notice.getString("userid").isEmpty() || notice.getString("userid").equals(req.userid())) {
                    rows.add(0, notice);
                }
            }
            return ApiServer.page(rows, req);
        });
        s.route("remind/getlist", req -> reminds(s.store(), req));
    }

    private static void befriend(Store store, String userid, String buddyid) {
        for (JSONObject buddy : store.where("buddies", "userid", userid)) {
            if (buddy.getString("buddyid").equals(buddyid)) {
                return;
            }
        }
        JSONObject buddy = new JSONObject(true);
        buddy.put("id", store.nextId("buddies"));
        buddy.put("userid", userid);
        buddy.put("buddyid", buddyid);
        store.table("buddies").add(buddy);
    }

    private static JSONObject user(Store store, String userid) {
        JSONObject user = store.find("users", "userid", userid);
        JSONObject bean = new JSONObject(true);
        bean.put("userid", userid);
        bean.put("name", user == null ? "" : user.getString("name"));
        bean.put("avatar", user == null ? "" : user.getString("avatar"));
        return bean;
    }

    /**
     * The capital initial of the name's pinyin (or of a Latin name), "#" for anything else.
     */
    private static String firstLetter(String name) {
        if (name == null || name.isEmpty()) {
            return "#";
        }
        String[] readings = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
        char initial = Character.toUpperCase(readings == null || readings.length == 0 ? name.charAt(0) : readings[0].charAt(0));
        return initial >= 'A' && initial <= 'Z' ? String.valueOf(initial) : "#";
    }

    /**
     * Users (type 0) and shops (type 1, under their owner's userid) whose name holds the keyword.
     */
    private static Object search(Store store, Req req) {
        String keyword = req.param("keyword", "");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject user : store.table("users")) {
            if (user.getString("name").contains(keyword)) {
                JSONObject bean = user(store, user.getString("userid"));
                bean.put("type", 0);
                rows.add(bean);
            }
        }
        for (JSONObject shop : store.table("shops")) {
            if (shop.getString("name").contains(keyword)) {
                JSONObject bean = new JSONObject(true);
                bean.put("userid", shop.getString("userid"));
                bean.put("name", shop.getString("name"));
                bean.put("avatar", shop.getString("avatar"));
                bean.put("type", 1);
                rows.add(bean);
            }
        }
        return ApiServer.page(rows, req);
    }

    /**
     * remindtype 1: others' comments on the caller's topics and their replies to the caller; 2:
     * others' praises of the caller's topics; 3: others' topics and comments on topics that mention
     * "@name" of the caller. Newest first.
     */
    private static Object reminds(Store store, Req req) throws ApiError {
        JSONObject me = ApiServer.caller(store, req);
        String type = req.param("remindtype", "");
        String mention = "@" + me.getString("name");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject comment : store.table("comments")) {
            if (type.equals("1") ? author(store, comment, me) || me.get("userid").equals(comment.get("to_userid"))
                    : type.equals("3") && comment.getString("content").contains(mention)) {
                rows.add(remind(store, comment, comment.getString("content")));
            }
        }
        for (JSONObject praise : type.equals("2") ? store.table("praises") : new ArrayList<JSONObject>()) {
            if (author(store, praise, me)) {
                rows.add(remind(store, praise, ""));
            }
        }
        for (JSONObject topic : type.equals("3") ? store.table("topics") : new ArrayList<JSONObject>()) {
            if (topic.getString("content").contains(mention)) {
                rows.add(remind(store, topic, topic.getString("content")));
            }
        }
        rows.removeIf(row -> row.get("topic_content") == null || row.get("comment_userid").equals(me.get("userid")));
        rows.sort(Comparator.comparingLong(row -> -row.getLongValue("create_time")));
        return ApiServer.page(rows, req);
    }

    private static boolean author(Store store, JSONObject row, JSONObject me) {
        JSONObject topic = store.find("topics", "tid", row.get("tid"));
        return topic != null && topic.get("userid").equals(me.get("userid"));
    }

    /**
     * A RemindBean of what the row's user did at its create_time to its topic (tid); no topic fields
     * when the topic is gone.
     */
    private static JSONObject remind(Store store, JSONObject row, String content) {
        JSONObject topic = store.find("topics", "tid", row.get("tid"));
        JSONObject remind = new JSONObject(true);
        JSONObject user = user(store, row.getString("userid"));
        remind.put("comment_userid", user.getString("userid"));
        remind.put("comment_user_name", user.getString("name"));
        remind.put("comment_user_avatar", user.getString("avatar"));
        remind.put("comment_content", content);
        remind.put("create_time", row.getLongValue("create_time"));
        remind.put("tid", row.getString("tid"));
        if (topic != null) {
            JSONObject author = user(store, topic.getString("userid"));
            remind.put("topic_user_name", author.getString("name"));
            remind.put("topic_user_avatar", author.getString("avatar"));
            remind.put("topic_content", topic.getString("content"));
            remind.put("pictures", topic.get("pictures"));
        }
        return remind;
    }
}
