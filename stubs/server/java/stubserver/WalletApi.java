// Part of the server replacement for the app's backend: the endpoints of money log, recharge, payments, withdrawal.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * A user's "money" (fen) and "point" (diamonds) are integer strings on the users row; each change
 * writes a "moneylogs" row (money_type 2 = money in fen, 1 = diamonds). Alipay and WeChat payments
 * are "payorders" rows that stay unpaid, as nothing here pays them.
 */
class WalletApi {

    /**
     * Diamonds for one yuan.
     */
    static final int EXCHANGE = 10;

    static void register(ApiServer s) {
        s.route("user/countprove", req -> {
            JSONObject user = ApiServer.caller(s.store(), req);
            JSONObject data = new JSONObject();
            data.put("point", user.getString("point"));
            data.put("money", user.getString("money"));
            return data;
        });
        s.route("mission/exchange", req -> Collections.singletonMap("exchange", String.valueOf(EXCHANGE)));
        s.route("mission/moneylog", req -> {
            List<JSONObject> rows = s.store().where("moneylogs", "userid", ApiServer.caller(s.store(), req).get("userid"));
            rows.sort(Comparator.comparingLong((JSONObject row) -> row.getLongValue("create_time"))
                    .thenComparingLong(row -> row.getLongValue("logid")).reversed());
            return ApiServer.page(rows, req);
        });
        s.route("mission/bankinfo", req -> {
            JSONObject bank = s.store().find("bankinfo", "userid", ApiServer.caller(s.store(), req).get("userid"));
            return bank == null ? new JSONObject() : bank;
        });
        s.route("mission/takemoney", req -> {
            JSONObject user = ApiServer.caller(s.store(), req);
            boolean point = "1".equals(req.param("type"));
            String field = point ? "point" : "money";
            int amount = req.intParam("takemoney", 0);
            if (amount <= 0) {
                throw new ApiError(0, "金额必须大于0");
            }
            if (amount > user.getIntValue(field)) {
                throw new ApiError(0, "金额不能大于可结余额");
            }
            JSONObject bank = s.store().find("bankinfo", "userid", user.get("userid"));
            if (bank == null) {
                bank = new JSONObject(true);
                bank.put("userid", user.get("userid"));
                s.store().table("bankinfo").add(bank);
            }
            for (String key : new String[]{"realname", "bank", "banknumber"}) {
                bank.put(key, req.param(key, ""));
            }
            user.put(field, String.valueOf(user.getIntValue(field) - amount));
            log(s, user, "提现", -amount, point ? 1 : 2);
            return null;
        });
        s.route("pay/balance", req -> {
            JSONObject user = ApiServer.caller(s.store(), req);
            int total = amount(req);
            if (total > user.getIntValue("money")) {
                throw new ApiError(0, "余额不足");
            }
            user.put("money", String.valueOf(user.getIntValue("money") - total));
            log(s, user, "余额支付", -total, 2);
            if ("3".equals(req.param("type"))) {
                int diamonds = total * EXCHANGE / 100;
                user.put("point", String.valueOf(user.getIntValue("point") + diamonds));
                log(s, user, "钻石充值", diamonds, 1);
            }
            return null;
        });
        s.route("pay/alipaypre", req -> {
            JSONObject order = order(s, req, "alipay");
            // This stub returns only out_trade_no, total_amount and subject, with no signature,
            // unlike the order string for an Alipay app payment, which carries app_id, method and
            // biz_content and is signed before the SDK passes it to Alipay.
            return "out_trade_no=" + order.get("orderid") + "&total_amount="
                    + BigDecimal.valueOf(order.getIntValue("totalprice"), 2) + "&subject=" + order.get("type");
        });
        s.route("pay/wechatpre", req -> {
            JSONObject order = order(s, req, "wechat");
            JSONObject data = new JSONObject(true);
            data.put("partnerid", "1900000109");
            data.put("prepayid", "wx" + order.get("orderid"));
            data.put("package", "Sign=WXPay");
            data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            data.put("timestamp", String.valueOf(s.store().now()));
            // This stub's sign is the uppercase hex of the Java hashCode of the JSON text built so
            // far, unlike WeChat Pay, which signs the sorted request parameters with the
            // merchant's key.
            data.put("sign", Integer.toHexString(data.toJSONString().hashCode()).toUpperCase());
            return data;
        });
    }

    private static int amount(Req req) throws ApiError {
        int total = req.intParam("totalprice", 0);
        if (total <= 0) {
            throw new ApiError(0, "金额错误");
        }
        return total;
    }

    private static JSONObject order(ApiServer s, Req req, String way) throws ApiError {
        JSONObject order = new JSONObject(true);
        order.put("orderid", s.store().nextId("payorders"));
        order.put("userid", ApiServer.caller(s.store(), req).get("userid"));
        order.put("way", way);
        order.put("type", req.param("type", ""));
        order.put("totalprice", amount(req));
        order.put("use_balance", req.param("use_balance", "0"));
        order.put("status", "unpaid");
        order.put("create_time", s.store().now());
        s.store().table("payorders").add(order);
        return order;
    }

    private static void log(ApiServer s, JSONObject user, String remark, int add, int type) {
        JSONObject row = new JSONObject(true);
        row.put("logid", s.store().nextId("moneylogs"));
        row.put("userid", user.get("userid"));
        row.put("remark", remark);
        row.put("money_add", add);
        row.put("money_type", type);
        row.put("create_time", s.store().now());
        s.store().table("moneylogs").add(row);
    }
}
