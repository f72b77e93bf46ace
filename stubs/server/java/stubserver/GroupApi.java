// Part of the server replacement for the app's backend: the endpoints of groups.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Groups are "groups" rows (ispublic "1" = anyone may join), members "group_members" rows; the
 * caller is the user the app sends as userid. My groups, a group's detail and members are SignInApi's.
 */
class GroupApi {

    private static final String[] MODIFIABLE = {"name", "introduce", "picture"};

    static void register(ApiServer s) {
        s.route("chat/publicgrouplist", req -> {
            List<JSONObject> groups = new ArrayList<>();
            for (JSONObject group : s.store().where("groups", "ispublic", "1")) {
                groups.add(SignInApi.groupDetail(s.store(), group.getString("groupid")));
            }
            return ApiServer.page(groups, req);
        });
        s.route("chat/creategroup", req -> {
            String name = req.param("name", "").trim();
            if (name.isEmpty()) {
                throw new ApiError(0, "群名称不能为空");
            }
            JSONObject group = new JSONObject(true);
            group.put("groupid", s.store().nextId("groups"));
            group.put("name", name);
            group.put("picture", "");
            group.put("introduce", "");
            group.put("ownerid", req.userid());
            group.put("ispublic", "0");
            s.store().table("groups").add(group);
            addMembers(s.store(), group, req.userid() + "," + req.param("members", ""));
            return group.getString("groupid");
        });
        s.route("chat/joingroup", req -> {
            JSONObject group = group(s.store(), req);
            if (!"1".equals(group.getString("ispublic")) && !req.userid().equals(group.getString("ownerid"))) {
                throw new ApiError(0, "只有群主可以添加成员");
            }
            addMembers(s.store(), group, req.param("members", ""));
            return null;
        });
        s.route("chat/groupkick", req -> {
            JSONObject group = ownGroup(s.store(), req);
            if (req.param("to_userid", "").equals(req.userid())) {
                throw new ApiError(0, "不能踢出群主");
            }
            s.store().table("group_members").remove(member(s.store(), group, req.param("to_userid", "")));
            return null;
        });
        s.route("chat/groupmodify", req -> {
            JSONObject group = group(s.store(), req);
            String event = req.param("event", "");
            String value = req.param("value", "").trim();
            if (!Arrays.asList(MODIFIABLE).contains(event)) {
                throw new ApiError(0, "不能修改" + event);
            }
            if (event.equals("name") && value.isEmpty()) {
                throw new ApiError(0, "群名称不能为空");
            }
            group.put(event, value);
            return null;
        });
        s.route("chat/groupquit", req -> {
            JSONObject group = group(s.store(), req);
            if (req.userid().equals(group.getString("ownerid"))) {
                throw new ApiError(0, "群主不能退出，请解散群组");
            }
            s.store().table("group_members").remove(member(s.store(), group, req.userid()));
            return null;
        });
        s.route("chat/groupdismiss", req -> {
            JSONObject group = ownGroup(s.store(), req);
            s.store().table("group_members").removeAll(s.store().where("group_members", "groupid", group.getString("groupid")));
            s.store().table("groups").remove(group);
            return null;
        });
    }

    private static JSONObject group(Store store, Req req) throws ApiError {
        JSONObject group = store.find("groups", "groupid", req.param("groupid"));
        if (group == null) {
            throw new ApiError(0, "群组不存在");
        }
        return group;
    }

    /**
     * The group, when the caller owns it.
     */
    private static JSONObject ownGroup(Store store, Req req) throws ApiError {
        JSONObject group = group(store, req);
        if (!req.userid().equals(group.getString("ownerid"))) {
            throw new ApiError(0, "只有群主可以操作");
        }
        return group;
    }

    private static JSONObject member(Store store, JSONObject group, String userid) throws ApiError {
        JSONObject member = findMember(store, group, userid);
        if (member == null) {
            throw new ApiError(0, "不是群成员");
        }
        return member;
    }

    private static JSONObject findMember(Store store, JSONObject group, String userid) {
        for (JSONObject member : store.where("group_members", "groupid", group.getString("groupid"))) {
            if (member.getString("userid").equals(userid)) {
                return member;
            }
        }
        return null;
    }

    /**
     * Adds each user of the list (ids separated by commas) who is a user and not yet a member.
     */
    private static void addMembers(Store store, JSONObject group, String userids) {
        for (String userid : userids.split(",")) {
            if (store.find("users", "userid", userid) != null && findMember(store, group, userid) == null) {
                JSONObject member = new JSONObject(true);
                member.put("groupid", group.getString("groupid"));
                member.put("userid", userid);
                store.table("group_members").add(member);
            }
        }
    }
}
