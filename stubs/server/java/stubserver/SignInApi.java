// Part of the server replacement for the app's backend: the endpoints of sign-in by phone and SMS code, shop sign-up, IM info.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The SMS service is played here: user/sendcode keeps a new code for the phone and prints it to
 * stderr instead of texting it; sign-in and sign-up take it once.
 */
class SignInApi {

    static final String IMAGE_HOST = "http://images.example/";
    private static final String[] SHOP_FIELDS = {"name", "categoryid", "owner_name", "owner_mobile", "address", "facade_photo",
            "inside_photo", "avatar", "license_photo", "permit_photo", "id_photo", "idcode"};
    private static final Random random = new Random();

    static void register(final ApiServer s) {
        s.route("user/sendcode", req -> sendCode(s.store(), req.param("mobile", "")));
        s.route("user/shoplogin", req -> shopLogin(s.store(), req));
        s.route("user/register", req -> registerShop(s.store(), req));
        s.route("shop/categorylist", req -> ApiServer.page(s.store().table("categories"), req));
        s.route("user/profile", req -> profile(s.store(), req));
        s.route("chat/mygrouplist", req -> myGroups(s.store(), req));
        s.route("chat/groupdetail", req -> groupDetail(s.store(), req.param("groupid")));
        s.route("chat/groupmemberlist", req -> groupMembers(s.store(), req));
        s.route("chat/myblacklist", req -> blackList(s.store(), req));
    }

    private static Object sendCode(Store store, String mobile) throws ApiError {
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(0, "手机号格式不正确");
        }
        String code = String.format("%04d", random.nextInt(10000));
        store.table("sms_codes").remove(store.find("sms_codes", "mobile", mobile));
        JSONObject row = new JSONObject();
        row.put("mobile", mobile);
        row.put("code", code);
        store.table("sms_codes").add(row);
        System.err.println("stubserver: SMS code " + code + " sent to " + mobile);
        return null;
    }

    /**
     * Takes the code last sent to the phone: a wrong or missing code is refused.
     */
    private static void checkCode(Store store, String mobile, String code) throws ApiError {
        JSONObject row = store.find("sms_codes", "mobile", mobile);
        if (row == null || !row.getString("code").equals(code)) {
            throw new ApiError(0, "验证码错误");
        }
    }

    private static JSONObject shopLogin(Store store, Req req) throws ApiError {
        String mobile = req.param("mobile", "");
        checkCode(store, mobile, req.param("code", ""));
        JSONObject user = store.find("users", "mobile", mobile);
        if (!hasShop(user)) {
            throw new ApiError(-2, "该手机号还没有开店");
        }
        store.table("sms_codes").remove(store.find("sms_codes", "mobile", mobile));
        return user;
    }

    private static boolean hasShop(JSONObject user) {
        return user != null && user.getString("shopid") != null && !user.getString("shopid").isEmpty();
    }

    /**
     * Opens a shop for the phone (finding or creating its user) and fills the user's shopid and
     * idcode; the shop waits for review (status 0).
     */
    private static JSONObject registerShop(Store store, Req req) throws ApiError {
        String mobile = req.param("mobile", "");
        checkCode(store, mobile, req.param("code", ""));
        for (String field : SHOP_FIELDS) {
            if (req.param(field, "").isEmpty()) {
                throw new ApiError(0, "缺少" + field);
            }
        }
        JSONObject user = store.find("users", "mobile", mobile);
        if (hasShop(user)) {
            throw new ApiError(0, "该手机号已经开店");
        }
        JSONObject city = store.find("areas", "id", req.param("cityid"));
        if (user == null) {
            user = new JSONObject(true);
            user.put("userid", store.nextId("users"));
            user.put("mobile", mobile);
            user.put("name", req.param("owner_name"));
            user.put("avatar", req.param("avatar"));
            user.put("rctoken", user.getString("userid"));
            user.put("subhead", "");
            user.put("money", "0");
            user.put("point", "0");
            store.table("users").add(user);
        }
        JSONObject shop = new JSONObject(true);
        shop.put("shopid", store.nextId("shops"));
        shop.put("userid", user.getString("userid"));
        for (String field : SHOP_FIELDS) {
            shop.put(field, req.param(field));
        }
        shop.put("mobile", mobile);
        shop.put("cityid", req.param("cityid", ""));
        shop.put("cityname", city == null ? "" : city.getString("name"));
        shop.put("latitude", Double.parseDouble(req.param("latitude", "0")));
        shop.put("longitude", Double.parseDouble(req.param("longitude", "0")));
        shop.put("status", "0");
        shop.put("score", 0);
        store.table("shops").add(shop);
        user.put("shopid", shop.getString("shopid"));
        user.put("idcode", shop.getString("idcode"));
        user.put("cityid", shop.getString("cityid"));
        user.put("cityname", shop.getString("cityname"));
        store.table("sms_codes").remove(store.find("sms_codes", "mobile", mobile));
        return user;
    }

    /**
     * simple=1 gives only userid, name and avatar; fullavatar=1 gives the avatar's full address.
     */
    private static JSONObject profile(Store store, Req req) throws ApiError {
        JSONObject user = store.find("users", "userid", req.param("to_userid", req.userid()));
        if (user == null) {
            throw new ApiError(0, "用户不存在");
        }
        JSONObject answer = new JSONObject();
        String[] fields = "1".equals(req.param("simple")) ? new String[]{"userid", "name", "avatar"}
                : new String[]{"userid", "name", "avatar", "subhead", "cityname", "shopid", "idcode"};
        for (String field : fields) {
            answer.put(field, user.getString(field));
        }
        String avatar = user.getString("avatar");
        if ("1".equals(req.param("fullavatar")) && avatar != null && !avatar.isEmpty()) {
            answer.put("avatar", IMAGE_HOST + avatar);
        }
        return answer;
    }

    private static JSONObject myGroups(Store store, Req req) throws ApiError {
        List<JSONObject> groups = new ArrayList<>();
        for (JSONObject member : store.where("group_members", "userid", req.userid())) {
            groups.add(groupDetail(store, member.getString("groupid")));
        }
        return list(groups, req);
    }

    /**
     * The group's fields as text; open is "1" for a public group.
     */
    static JSONObject groupDetail(Store store, String groupid) throws ApiError {
        JSONObject group = store.find("groups", "groupid", groupid);
        if (group == null) {
            throw new ApiError(0, "群组不存在");
        }
        JSONObject answer = new JSONObject();
        for (String field : new String[]{"groupid", "name", "picture", "introduce", "ownerid"}) {
            answer.put(field, group.getString(field));
        }
        answer.put("open", group.getString("ispublic"));
        answer.put("memberCount", String.valueOf(store.where("group_members", "groupid", groupid).size()));
        return answer;
    }

    /**
     * The members of each group in groupid, a list separated by commas.
     */
    private static JSONObject groupMembers(Store store, Req req) {
        List<JSONObject> members = new ArrayList<>();
        for (String groupid : req.param("groupid", "").split(",")) {
            for (JSONObject member : store.where("group_members", "groupid", groupid)) {
                JSONObject user = store.find("users", "userid", member.getString("userid"));
                JSONObject item = new JSONObject();
                item.put("groupid", groupid);
                item.put("userid", member.getString("userid"));
                item.put("name", user == null ? "" : user.getString("name"));
                item.put("avatar", user == null ? "" : user.getString("avatar"));
                members.add(item);
            }
        }
        return list(members, req);
    }

    private static JSONObject blackList(Store store, Req req) {
        List<JSONObject> members = new ArrayList<>();
        for (JSONObject row : store.where("blacklist", "userid", req.userid())) {
            JSONObject user = store.find("users", "userid", row.getString("to_userid"));
            JSONObject item = new JSONObject();
            item.put("memberId", row.getString("to_userid"));
            item.put("memberName", user == null ? "" : user.getString("name"));
            item.put("memberAvatar", user == null ? "" : user.getString("avatar"));
            members.add(item);
        }
        return list(members, req);
    }

    /**
     * The page the request asks for, or all rows when it names no page.
     */
    private static JSONObject list(List<JSONObject> rows, Req req) {
        if (req.param("page") != null) {
            return ApiServer.page(rows, req);
        }
        return ApiServer.all(rows);
    }
}
