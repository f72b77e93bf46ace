/*
 * Holds one topic: its author, text, place, counters, like state, media and comments, plus a few
 * helpers that turn raw values into display values. setCreate_time fills timeString, and
 * getZanColor picks the praise colour from liked. findDistance measures the distance from a given
 * LocationBean with the Baidu map SDK, and needPayPhoto asks HomeManager whether the author is a
 * shop. Only create_time, liked, the coordinates, redpacket and userid feed these helpers; every
 * other field is plain storage.
 */
package com.altero.shop.bean;

import com.altero.shop.manager.HomeManager;
import com.altero.shop.tools.ValueUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

/**
 * A topic. gender 1 is male, 2 female; redpacket 1 marks a red-packet photo; photoOriginalWidth
 * and photoOriginalHeight size a single picture (0 when unknown).
 */
public class TopicBean implements Serializable {

    private static final long serialVersionUID = -167905516477501043L;

    private String tid;
    private String userid;
    private String username;
    private String useravatar;
    private String content;
    private String address;
    private int age;
    private int gender;
    /**
     * The counts are set independently; nothing here changes likecount when liked changes, so a
     * caller that toggles a like must update both.
     */
    private int commentcount;
    private int sharecount;
    private int likecount;
    private boolean liked;
    private int redpacket;
    private String videourl;
    /**
     * Both default to 0, and findDistance treats exactly (0, 0) as no position.
     */
    private double latitude;
    private double longitude;
    private int photoOriginalWidth;
    private int photoOriginalHeight;
    private List<AvatarBean> pictures;
    private List<CommentBean> comments;
    private int create_time;
    /**
     * Has no setter; only setCreate_time fills it, so it stays null until that call.
     */
    private String timeString;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUseravatar() {
        return useravatar;
    }

    public void setUseravatar(String useravatar) {
        this.useravatar = useravatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(int commentcount) {
        this.commentcount = commentcount;
    }

    public int getSharecount() {
        return sharecount;
    }

    public void setSharecount(int sharecount) {
        this.sharecount = sharecount;
    }

    public int getLikecount() {
        return likecount;
    }

    public void setLikecount(int likecount) {
        this.likecount = likecount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getRedpacket() {
        return redpacket;
    }

    public void setRedpacket(int redpacket) {
        this.redpacket = redpacket;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getPhotoOriginalWidth() {
        return photoOriginalWidth;
    }

    public void setPhotoOriginalWidth(int photoOriginalWidth) {
        this.photoOriginalWidth = photoOriginalWidth;
    }

    public int getPhotoOriginalHeight() {
        return photoOriginalHeight;
    }

    public void setPhotoOriginalHeight(int photoOriginalHeight) {
        this.photoOriginalHeight = photoOriginalHeight;
    }

    public List<AvatarBean> getPictures() {
        return pictures;
    }

    public void setPictures(List<AvatarBean> pictures) {
        this.pictures = pictures;
    }

    public List<CommentBean> getComments() {
        return comments;
    }

    public void setComments(List<CommentBean> comments) {
        this.comments = comments;
    }

    public int getCreate_time() {
        return create_time;
    }

    /**
     * Also derives timeString, as RemindBean does.
     */
    public void setCreate_time(int create_time) {
        this.create_time = create_time;
        // Computed once, against the time of this call, so the text ages with the bean and is not
        // recomputed when it is read.
        timeString = ValueUtil.getTimeStringFromNow(create_time);
    }

    public String getTimeString() {
        return timeString;
    }

    /**
     * The colour of the praise count: red once liked, grey otherwise (R.color.red_color and
     * R.color.text_gray_color).
     */
    public int getZanColor() {
        // Packed ARGB ints with full alpha rather than resource ids, so they belong where a colour
        // int is expected.
        return liked ? 0xFFE53935 : 0xFF999999;
    }

    /**
     * Distance from the given position, e.g. "1.5KM" or "250米" (at least 10米), as MapSelectActivity
     * shows it. Empty when either side has no position (0, 0).
     */
    public String findDistance(LocationBean location) {
        // Exact zero checks: a missing location, or either point at exactly (0, 0), yields ""
        // before any distance is computed.
        if (location == null || (location.getLatitude() == 0 && location.getLongitude() == 0)
                || (latitude == 0 && longitude == 0)) {
            return "";
        }
        // Straight-line distance in metres between the two LatLng points, each built as (latitude,
        // longitude).
        double distance = DistanceUtil.getDistance(new LatLng(latitude, longitude),
                new LatLng(location.getLatitude(), location.getLongitude()));
        // Only distances strictly above 1000 m switch to kilometres: 1960 m gives 1.96, which the
        // 0.# pattern rounds to "2KM", and 1534 m gives "1.5KM", while exactly 1000 m stays
        // "1000米". The decimal separator follows the default locale.
        if (distance > 1000) {
            return new DecimalFormat("0.#").format(distance / 1000) + "KM";
        }
        // Metres are cut to an int after the floor of 10 is applied: 250.7 m gives "250米", and 4 m
        // gives "10米".
        return (int) Math.max(distance, 10) + "米";
    }

    /**
     * A red-packet photo is shown blurred until paid for, except on a shop's topic.
     */
    public boolean needPayPhoto(HomeManager homeManager) {
        // The && short-circuits, so homeManager is only called when redpacket is 1; for any other
        // value the answer is false, and homeManager may then be null.
        return redpacket == 1 && !homeManager.checkIsShoper(userid);
    }
}
