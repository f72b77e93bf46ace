// Part of the server replacement for the app's backend: the endpoints of promotion work, workers, coupons, QR redeem.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Tables: "works" (a user's promotion job for a shop), "coupons" (a shop's coupons) and
 * "user_coupons" (a coupon a user took; status 1 = used). A shop's work state and reward are its
 * "workstatus" and "workpoint" fields. Writes need the signed-in user to own the shop.
 */
class CouponApi {

    static void register(ApiServer s) {
        s.route("shop/workcount", req -> {
            JSONObject shop = ApiServer.shop(s.store(), req);
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            long today = day.getTimeInMillis() / 1000;
            day.set(Calendar.DAY_OF_MONTH, 1);
            long month = day.getTimeInMillis() / 1000;
            int countToday = 0, countMonth = 0;
            for (JSONObject work : s.store().where("works", "shopid", shop.get("shopid"))) {
                countToday += work.getLongValue("create_time") >= today ? 1 : 0;
                countMonth += work.getLongValue("create_time") >= month ? 1 : 0;
            }
            JSONObject data = new JSONObject();
            data.put("workstatus", shop.getString("workstatus") == null ? "0" : shop.getString("workstatus"));
            data.put("workpoint", shop.getString("workpoint") == null ? "0" : shop.getString("workpoint"));
            data.put("work_count_today", String.valueOf(countToday));
            data.put("work_count_month", String.valueOf(countMonth));
            return data;
        });
        s.route("shop/swipwork", req -> {
            JSONObject shop = ApiServer.ownShop(s.store(), req);
            shop.put("workstatus", "1".equals(shop.getString("workstatus")) ? "0" : "1");
            return shop.getString("workstatus");
        });
        s.route("shop/modify", req -> {
            if (req.param("event", "").isEmpty()) {
                throw new ApiError(0, "event missing");
            }
            ApiServer.ownShop(s.store(), req).put(req.param("event"), req.param("value", ""));
            return null;
        });
        s.route("shop/workerlist", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject work : newestFirst(s.store().where("works", "shopid", ApiServer.shop(s.store(), req).get("shopid")))) {
                rows.add(userBase(s.store(), work.get("userid"), work.getLongValue("create_time")));
            }
            return ApiServer.page(rows, req);
        });
        s.route("shop/couponlist", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject coupon : newestFirst(s.store().where("coupons", "shopid", ApiServer.shop(s.store(), req).get("shopid")))) {
                rows.add(withCounts(s.store(), coupon));
            }
            return ApiServer.page(rows, req);
        });
        s.route("coupon/send", req -> {
            Store store = s.store();
            JSONObject shop = ApiServer.ownShop(store, req);
            if (req.param("name", "").trim().isEmpty()) {
                throw new ApiError(0, "输入优惠券名称");
            }
            JSONObject coupon = new JSONObject(true);
            coupon.put("couponid", store.nextId("coupons"));
            coupon.put("shopid", shop.get("shopid"));
            coupon.put("shopname", shop.get("name"));
            coupon.put("name", req.param("name").trim());
            coupon.put("count", req.intParam("totalcount", 0));
            for (String field : new String[]{"point", "way", "threshold", "countlimit", "expire", "expire_time", "expire_day"}) {
                coupon.put(field, req.intParam(field, 0));
            }
            coupon.put("way_num", req.param("way_num", ""));
            coupon.put("intro", req.param("intro", ""));
            coupon.put("delete_time", 0);
            coupon.put("create_time", store.now());
            store.table("coupons").add(coupon);
            return coupon.get("couponid");
        });
        s.route("coupon/detail", req -> withCounts(s.store(), coupon(s.store(), req)));
        s.route("coupon/userlist", req -> {
            Store store = s.store();
            JSONObject coupon = coupon(store, req);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject taken : newestFirst(store.where("user_coupons", "couponid", coupon.get("couponid")))) {
                JSONObject row = userBase(store, taken.get("userid"), taken.getLongValue("create_time"));
                row.put("coupon_status", taken.getIntValue("status"));
                row.put("use_time", taken.getLongValue("use_time"));
                row.put("expire_time", expiry(coupon, taken));
                rows.add(row);
            }
            return ApiServer.page(rows, req);
        });
        s.route("coupon/delete", req -> {
            JSONObject shop = ApiServer.ownShop(s.store(), req);
            JSONObject coupon = coupon(s.store(), req);
            if (!coupon.getString("shopid").equals(shop.getString("shopid"))) {
                throw new ApiError(0, "只能下架本店的优惠券");
            }
            coupon.put("delete_time", s.store().now());
            return new JSONObject();
        });
        s.route("coupon/usecoupon", req -> {
            // The app shows the answer's title and message whether the coupon was taken or not.
            try {
                return useCoupon(s.store(), req);
            } catch (ApiError e) {
                throw new ApiError(e.code, e.getMessage(), result("验券失败", e.getMessage()));
            }
        });
    }

    /**
     * Marks the to_userid's unused copy of the coupon used, when the coupon is this shop's and has
     * not expired.
     */
    private static JSONObject useCoupon(Store store, Req req) throws ApiError {
        JSONObject shop = ApiServer.ownShop(store, req);
        JSONObject coupon = coupon(store, req);
        if (!coupon.getString("shopid").equals(shop.getString("shopid"))) {
            throw new ApiError(0, "这不是本店的优惠券");
        }
        JSONObject unused = null;
        boolean held = false;
        for (JSONObject taken : store.where("user_coupons", "couponid", coupon.get("couponid"))) {
            if (String.valueOf(taken.get("userid")).equals(req.param("to_userid"))) {
                held = true;
                unused = taken.getIntValue("status") == 0 ? taken : unused;
            }
        }
        if (unused == null) {
            throw new ApiError(0, held ? "这张优惠券已经使用过了" : "该用户没有领取这张优惠券");
        }
        long expiry = expiry(coupon, unused);
        if (expiry > 0 && expiry < store.now()) {
            throw new ApiError(0, "这张优惠券已过期");
        }
        unused.put("status", 1);
        unused.put("use_time", store.now());
        JSONObject user = store.find("users", "userid", unused.get("userid"));
        return result("验券成功", user.getString("name") + "的「" + coupon.getString("name") + "」已核销");
    }

    private static JSONObject result(String title, String message) {
        JSONObject data = new JSONObject();
        data.put("title", title);
        data.put("message", message);
        return data;
    }

    private static JSONObject coupon(Store store, Req req) throws ApiError {
        JSONObject coupon = store.find("coupons", "couponid", req.param("couponid"));
        if (coupon == null) {
            throw new ApiError(0, "优惠券不存在");
        }
        return coupon;
    }

    /**
     * A copy of the coupon with how many took it, used it and are left.
     */
    private static JSONObject withCounts(Store store, JSONObject coupon) {
        JSONObject view = new JSONObject(true);
        view.putAll(coupon);
        List<JSONObject> taken = store.where("user_coupons", "couponid", coupon.get("couponid"));
        int used = 0;
        for (JSONObject row : taken) {
            used += row.getIntValue("status") == 1 ? 1 : 0;
        }
        view.put("receivecount", taken.size());
        view.put("usedcount", used);
        view.put("leftcount", coupon.getIntValue("count") - taken.size());
        return view;
    }

    /**
     * When a taken coupon expires, in seconds: expire 1 = the coupon's date, 2 = expire_day days
     * after taking it; 0 = never.
     */
    private static long expiry(JSONObject coupon, JSONObject taken) {
        switch (coupon.getIntValue("expire")) {
            case 1:
                return coupon.getLongValue("expire_time");
            case 2:
                return taken.getLongValue("create_time") + coupon.getLongValue("expire_day") * 86400;
            default:
                return 0;
        }
    }

    /**
     * A user as a list row: type 0 a person, 1 a shop owner.
     */
    private static JSONObject userBase(Store store, Object userid, long time) {
        JSONObject user = store.find("users", "userid", userid);
        JSONObject row = new JSONObject(true);
        row.put("userid", user.get("userid"));
        row.put("name", user.get("name"));
        row.put("avatar", user.get("avatar"));
        row.put("type", user.getString("shopid") == null || user.getString("shopid").isEmpty() ? 0 : 1);
        row.put("create_time", time);
        return row;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        Collections.reverse(rows);
        rows.sort((a, b) -> Long.compare(b.getLongValue("create_time"), a.getLongValue("create_time")));
        return rows;
    }
}
