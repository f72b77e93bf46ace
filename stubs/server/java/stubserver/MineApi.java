// Part of the server replacement for the app's backend: the endpoints of the Mine tab, shop profile, fans, proof pictures, articles, areas, customer profile.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop's place changes through user/modifyarray (with shopid; else the caller's). Fans
 * are the "follows" rows {id, userid, to_userid, create_time} that point at the caller. Proof
 * pictures are "prove_pictures" rows {id, userid, picture, create_time}, pictures being uploaded
 * files; articles are "articles" rows, article/web is an article's page; areas are "areas" rows,
 * provinces under father_id "0". A customer's coupons at a shop are the "user_coupons" rows
 * {id, couponid, userid, status (1 = used)} of that shop's "coupons"; their promotion jobs are
 * "works" rows {workid, shopid, userid}.
 */
class MineApi {

    static void register(ApiServer s) {
        s.route("user/modifyarray", req -> {
            Store store = s.store();
            JSONObject row = req.param("shopid", "").isEmpty() ? ApiServer.caller(store, req) : ApiServer.ownShop(store, req);
            for (String field : new String[]{"latitude", "longitude", "address", "cityid"}) {
                if (req.param(field) != null) {
                    row.put(field, req.param(field));
                }
            }
            JSONObject city = store.find("areas", "id", row.get("cityid"));
            if (city != null) {
                row.put("cityname", city.get("name"));
            }
            return null;
        });
        s.route("follow/fanslist", req -> {
            Store store = s.store();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject follow : store.where("follows", "to_userid", ApiServer.caller(store, req).get("userid"))) {
                JSONObject fan = store.find("users", "userid", follow.get("userid"));
                JSONObject row = new JSONObject(true);
                row.put("userid", fan.get("userid"));
                row.put("name", fan.get("name"));
                row.put("avatar", fan.get("avatar"));
                row.put("create_time", follow.getLongValue("create_time"));
                rows.add(0, row);
            }
            return ApiServer.page(rows, req);
        });
        s.route("prove/picturelist", req -> {
            List<JSONObject> rows = s.store().where("prove_pictures", "userid", ApiServer.caller(s.store(), req).get("userid"));
            rows.sort((a, b) -> Long.compare(b.getLongValue("id"), a.getLongValue("id")));
            return ApiServer.page(rows, req);
        });
        s.route("prove/release_picture", req -> {
            Store store = s.store();
            Object userid = ApiServer.caller(store, req).get("userid");
            JSONArray photos = JSON.parseArray(req.param("photoarray", "[]"));
            for (int i = 0; i < photos.size(); i++) {
                String key = photos.getJSONObject(i).getString("key");
                if (!store.files.containsKey(key)) {
                    throw new ApiError(0, "图片没有上传");
                }
                JSONObject row = new JSONObject(true);
                row.put("id", store.nextId("prove_pictures"));
                row.put("userid", userid);
                row.put("picture", key);
                row.put("create_time", store.now());
                store.table("prove_pictures").add(row);
            }
            return "";
        });
        s.route("prove/delete_picture", req -> {
            Store store = s.store();
            JSONObject row = store.find("prove_pictures", "id", req.param("id"));
            if (row == null || !row.getString("userid").equals(req.userid())) {
                throw new ApiError(0, "图片不存在");
            }
            store.table("prove_pictures").remove(row);
            return "";
        });
        s.route("article/getlist", req -> {
            List<JSONObject> rows = new ArrayList<>(s.store().table("articles"));
            rows.sort((a, b) -> Long.compare(b.getLongValue("create_time"), a.getLongValue("create_time")));
            return ApiServer.page(rows, req);
        });
        s.route("article/web", req -> {
            JSONObject article = s.store().find("articles", "articleid", req.param("articleid"));
            if (article == null) {
                throw new ApiError(0, "文章不存在");
            }
            return new ApiServer.Page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + article.getString("title")
                    + "</title></head><body><h1>" + article.getString("title") + "</h1><p>" + article.getString("content") + "</p></body></html>");
        });
        s.route("area/provincelist", req -> areas(s.store(), "0", req));
        s.route("area/citylist", req -> areas(s.store(), req.param("father_id", ""), req));
        s.route("area/arealist", req -> areas(s.store(), req.param("father_id", ""), req));
        s.route("coupon/mylist", req -> {
            Store store = s.store();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject taken : takenAt(store, ApiServer.ownShop(store, req), req.param("to_userid"))) {
                JSONObject row = new JSONObject(true);
                row.putAll(store.find("coupons", "couponid", taken.get("couponid")));
                row.put("my_status", taken.getIntValue("status"));
                rows.add(0, row);
            }
            return ApiServer.page(rows, req);
        });
        s.route("shop/customer_workcount", req -> {
            Store store = s.store();
            JSONObject shop = ApiServer.ownShop(store, req);
            int works = 0, used = 0;
            for (JSONObject work : store.where("works", "shopid", shop.get("shopid"))) {
                works += String.valueOf(work.get("userid")).equals(req.param("to_userid")) ? 1 : 0;
            }
            List<JSONObject> taken = takenAt(store, shop, req.param("to_userid"));
            for (JSONObject row : taken) {
                used += row.getIntValue("status") == 1 ? 1 : 0;
            }
            JSONObject data = new JSONObject();
            data.put("work_count", String.valueOf(works));
            data.put("coupon_used_count", String.valueOf(used));
            data.put("coupon_unuse_count", String.valueOf(taken.size() - used));
            return data;
        });
    }

    private static JSONObject areas(Store store, String fatherId, Req req) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject area : store.where("areas", "father_id", fatherId)) {
            JSONObject row = new JSONObject(true);
            row.put("id", area.get("id"));
            row.put("name", area.get("name"));
            rows.add(row);
        }
        return ApiServer.page(rows, req);
    }

    /**
     * The user's taken coupons ("user_coupons" rows) of the shop's coupons.
     */
    private static List<JSONObject> takenAt(Store store, JSONObject shop, String userid) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject taken : store.where("user_coupons", "userid", userid)) {
            JSONObject coupon = store.find("coupons", "couponid", taken.get("couponid"));
            if (coupon != null && shop.getString("shopid").equals(coupon.getString("shopid"))) {
                rows.add(taken);
            }
        }
        return rows;
    }
}
