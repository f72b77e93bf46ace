/*
 * Serializable holder of one article's id, title, subhead, picture and creation time, plus a
 * display string of that time.
 */
package com.altero.shop.bean;

import com.altero.shop.tools.ValueUtil;

import java.io.Serializable;

public class ArticleBean implements Serializable {

    private static final long serialVersionUID = 8613744866294374063L;

    private String articleid;
    private String title;
    private String subhead;
    private String picture;
    private int create_time;
    /**
     * Set only by setCreate_time and null before it. It is not transient, so a serialized copy
     * carries the string computed before serialization.
     */
    private String timeString;

    public String getArticleid() {
        return articleid;
    }

    public void setArticleid(String articleid) {
        this.articleid = articleid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getCreate_time() {
        return create_time;
    }

    /**
     * Also derives timeString, as RemindBean does.
     */
    public void setCreate_time(int create_time) {
        this.create_time = create_time;
        timeString = ValueUtil.getTimeStringFromNow(create_time);
    }

    /**
     * Returns the string computed when the time was last set; it is not recomputed on later reads.
     */
    public String getTimeString() {
        return timeString;
    }
}
