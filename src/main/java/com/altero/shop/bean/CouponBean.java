/*
 * Holds one coupon's fields and turns its numeric codes into display text: the threshold becomes a
 * minimum-spend label, the expiry fields a validity label, and the way code both a type label and
 * the form of the face value. The find methods only read fields, so their output follows the
 * values last set.
 */
package com.altero.shop.bean;

import com.altero.shop.tools.ValueUtil;

import java.io.Serializable;
import java.util.Date;

public class CouponBean implements Serializable {


    /**
     * couponid : 优惠券id
     * name : 优惠券名称
     * shopid : 商店id
     * shopname : 店名
     * point : 所需积分
     * count : 总共张数
     * intro : 简介
     */

    private String couponid;
    private String name;
    private int delete_time;
    private String shopid;
    private String shopname;
    private int point;
    private int count;
    /**
     * Type code read by findWayText and findWayNumText; 1 and 2 are the only values they tell
     * apart.
     */
    private int way;
    /**
     * Face value kept as text; findWayNumText puts ￥ before it only when way is 1.
     */
    private String way_num;
    /**
     * Minimum spend; zero or below makes findThresholdText report no threshold.
     */
    private int threshold;
    private int countlimit;
    /**
     * Expiry mode, consulted only when my_expire_time is not positive: 1 reads expire_time, 2
     * reads expire_day, any other value counts as unlimited.
     */
    private int expire;
    /**
     * Expiry instant in seconds, used when expire is 1.
     */
    private int expire_time;
    /**
     * Days counted from claiming, used when expire is 2.
     */
    private int expire_day;
    private String intro;
    /**
     * Expiry in seconds that, when positive, overrides the expire mode in findExpireText.
     */
    private int my_expire_time;
    private int my_status;
    private int leftcount;
    private int usedcount;
    private int receivecount;

    /**
     * Chooses by sign alone: threshold 50 gives 消费满50元可用, while 0 or -5 gives 无使用门槛.
     */
    public String findThresholdText() {
        if (threshold <= 0) {
            return "无使用门槛";
        } else {
            return "消费满" + threshold + "元可用";
        }
    }

    /**
     * Checks my_expire_time first and falls back to the expire mode only when it is zero or
     * negative.
     */
    public String findExpireText() {
        if (my_expire_time > 0) {
            // The long literal 1000l widens the product to long before multiplying seconds into
            // milliseconds; 3000000 seconds becomes 3000000000, which would overflow an int.
            return ValueUtil.getSimpleDate(new Date(my_expire_time*1000l)) + "前有效";
        } else {
            // Zero, negative and unknown modes all end in the same unlimited text.
            if (expire <= 0) {
                return "无限制";
            } else if (expire == 1) {
                return ValueUtil.getSimpleDate(new Date(expire_time*1000l)) + "前有效";
            } else if (expire == 2) {
                return "领券起" + expire_day + "日内有效";
            } else {
                return "无限制";
            }
        }

    }

    /**
     * Only way 2 yields 优惠券; 1 and every other value yield 代金券.
     */
    public String findWayText() {
        if (way == 1) {
            return "代金券";
        } else if (way == 2) {
            return "优惠券";
        } else {
            return "代金券";
        }
    }

    /**
     * For way 1, way_num 10 gives ￥10; a null way_num prints as ￥null there and comes back as null
     * for way 2; other codes give an empty string.
     */
    public String findWayNumText() {
        if (way == 1) {
            return "￥" + way_num;
        } else if (way == 2) {
            return way_num;
        } else {
            return "";
        }
    }


    public String getCouponid() {
        return couponid;
    }

    public void setCouponid(String couponid) {
        this.couponid = couponid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getWay() {
        return way;
    }

    public void setWay(int way) {
        this.way = way;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getCountlimit() {
        return countlimit;
    }

    public void setCountlimit(int countlimit) {
        this.countlimit = countlimit;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public int getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(int expire_time) {
        this.expire_time = expire_time;
    }

    public int getExpire_day() {
        return expire_day;
    }

    public void setExpire_day(int expire_day) {
        this.expire_day = expire_day;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getMy_expire_time() {
        return my_expire_time;
    }

    public void setMy_expire_time(int my_expire_time) {
        this.my_expire_time = my_expire_time;
    }

    public int getMy_status() {
        return my_status;
    }

    public void setMy_status(int my_status) {
        this.my_status = my_status;
    }

    public String getWay_num() {
        return way_num;
    }

    public void setWay_num(String way_num) {
        this.way_num = way_num;
    }

    public int getDelete_time() {
        return delete_time;
    }

    public void setDelete_time(int delete_time) {
        this.delete_time = delete_time;
    }

    public int getLeftcount() {
        return leftcount;
    }

    public void setLeftcount(int leftcount) {
        this.leftcount = leftcount;
    }

    public int getUsedcount() {
        return usedcount;
    }

    public void setUsedcount(int usedcount) {
        this.usedcount = usedcount;
    }

    public int getReceivecount() {
        return receivecount;
    }

    public void setReceivecount(int receivecount) {
        this.receivecount = receivecount;
    }
}
