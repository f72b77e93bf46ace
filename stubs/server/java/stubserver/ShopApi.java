// Part of the server replacement for the app's backend: the endpoints of shop lists, detail, follow, reviews.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shops are "shops" rows. A shop's score is the mean of the scores of its reviews (the comments on
 * it, not replies, that CommentApi stored with a score); a shop with no review yet keeps the score
 * on its row. A follow is a "follows" row {id, userid, to_userid}, to_userid being the followed
 * shop's owner. A shop's coupons are its "coupons" rows not taken down (delete_time 0).
 */
class ShopApi {

    static void register(ApiServer s) {
        s.route("shop/getlist", req -> {
            Store store = s.store();
            String categoryid = req.param("categoryid", "");
            boolean onlyfollow = "1".equals(req.param("onlyfollow"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject shop : store.table("shops")) {
                if ((categoryid.isEmpty() || categoryid.equals(shop.getString("categoryid")))
                        && (!onlyfollow || follow(store, req.userid(), shop.getString("userid")) != null)) {
                    rows.add(bean(store, shop));
                }
            }
            return ApiServer.page(rows, req);
        });
        s.route("shop/detail", req -> {
            Store store = s.store();
            JSONObject shop = req.param("shopid", "").isEmpty()
                    ? store.find("shops", "userid", req.param("to_userid")) : store.find("shops", "shopid", req.param("shopid"));
            if (shop == null) {
                throw new ApiError(0, "店铺不存在");
            }
            JSONObject bean = bean(store, shop);
            List<JSONObject> coupons = new ArrayList<>();
            for (JSONObject coupon : store.where("coupons", "shopid", shop.get("shopid"))) {
                if (coupon.getLongValue("delete_time") == 0) {
                    coupons.add(coupon);
                }
            }
            bean.put("coupons", coupons);
            return bean;
        });
        s.route("shop/profilecount", req -> {
            JSONObject shop = ApiServer.shop(s.store(), req);
            return Collections.singletonMap("score", String.valueOf(score(s.store(), shop)));
        });
        s.route("follow/follow", req -> {
            Store store = s.store();
            ApiServer.caller(store, req);
            String to = req.param("to_userid", "");
            if (store.find("users", "userid", to) == null) {
                throw new ApiError(0, "用户不存在");
            }
            JSONObject follow = follow(store, req.userid(), to);
            if (follow != null) {
                store.table("follows").remove(follow);
                return "0";
            }
            follow = new JSONObject(true);
            follow.put("id", store.nextId("follows"));
            follow.put("userid", req.userid());
            follow.put("to_userid", to);
            store.table("follows").add(follow);
            return "1";
        });
    }

    private static JSONObject follow(Store store, String userid, String to) {
        for (JSONObject row : store.where("follows", "userid", userid)) {
            if (to.equals(row.getString("to_userid"))) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject bean(Store store, JSONObject shop) {
        JSONObject bean = shop.clone();
        bean.put("score", score(store, shop));
        return bean;
    }

    private static float score(Store store, JSONObject shop) {
        float sum = 0;
        int count = 0;
        for (JSONObject comment : store.where("comments", "shopid", shop.get("shopid"))) {
            if (comment.getString("pcid").isEmpty() && !comment.getString("score").isEmpty()) {
                sum += Float.parseFloat(comment.getString("score"));
                count++;
            }
        }
        return count == 0 ? shop.getFloatValue("score") : sum / count;
    }
}
