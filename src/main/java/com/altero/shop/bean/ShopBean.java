/*
 * Holds a shop's profile as plain accessors: who runs it, where it is, its opening hours, its
 * texts, its contact and registration details, its rating, its status and its coupons. No method
 * derives one field from another or checks a value, so each getter returns exactly what was last
 * set, or else null (0 for score and status). Callers decide what each value means.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A shop. status 1 means proved; score is the rating shown on the rating bar.
 */
public class ShopBean implements Serializable {

    private static final long serialVersionUID = -2903803277992455235L;

    /**
     * shopid names the shop, while userid names a user tied to it; the two are separate keys and
     * must not be swapped.
     */
    private String shopid;
    private String userid;
    private String name;
    private String avatar;
    private String address;
    private String cityname;
    /**
     * Opening and closing times are kept as plain Strings; nothing here parses them or checks that
     * closetime comes after opentime.
     */
    private String opentime;
    private String closetime;
    private String intro;
    private String notice;
    private String owner_mobile;
    private String mobile;
    private String idcode;
    private String license_code;
    private String facade_photo;
    /**
     * A float that defaults to 0 when never set, so an unrated shop and a shop rated zero look the
     * same.
     */
    private float score;
    /**
     * Defaults to 0, which is not 1, so a shop whose status was never set counts as not proved.
     */
    private int status;
    /**
     * The getter hands out this same list, so changes made through it change the shop; the list
     * may be null.
     */
    private List<CouponBean> coupons;

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getOpentime() {
        return opentime;
    }

    public void setOpentime(String opentime) {
        this.opentime = opentime;
    }

    public String getClosetime() {
        return closetime;
    }

    public void setClosetime(String closetime) {
        this.closetime = closetime;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getOwner_mobile() {
        return owner_mobile;
    }

    public void setOwner_mobile(String owner_mobile) {
        this.owner_mobile = owner_mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIdcode() {
        return idcode;
    }

    public void setIdcode(String idcode) {
        this.idcode = idcode;
    }

    public String getLicense_code() {
        return license_code;
    }

    public void setLicense_code(String license_code) {
        this.license_code = license_code;
    }

    public String getFacade_photo() {
        return facade_photo;
    }

    public void setFacade_photo(String facade_photo) {
        this.facade_photo = facade_photo;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<CouponBean> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<CouponBean> coupons) {
        this.coupons = coupons;
    }
}
