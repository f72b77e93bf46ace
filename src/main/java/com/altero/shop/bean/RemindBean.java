/*
 * Serializable item for a remind list: commenter and topic-owner names, avatars and contents, a
 * tid, picture avatars and a create_time in integer form. Most members are plain getters and
 * setters. setCreate_time is the one with logic: besides storing the value, it formats it through
 * ValueUtil.getTimeStringFromNow into timeString, which getTimeString then returns. The display
 * string therefore tracks create_time only when the value arrives through that setter.
 */
package com.altero.shop.bean;

import com.altero.shop.tools.ValueUtil;

import java.io.Serializable;
import java.util.List;

public class RemindBean implements Serializable {

	private static final long serialVersionUID = 2408390151461552572L;
	private String comment_userid;
    private String comment_user_name;
    private String comment_user_avatar;
    private String comment_content;
    private String topic_user_name;
    private String topic_content;
    private String topic_user_avatar;
    private String tid;
    private int create_time;
    private List<AvatarBean> pictures;

    /**
     * Assigned only inside setCreate_time, so it stays null until that setter runs and goes stale
     * only if create_time is changed by other means.
     */
    private String timeString;
	
	public String getComment_userid() {
		return comment_userid;
	}
	

	public void setComment_userid(String comment_userid) {
		this.comment_userid = comment_userid;
	}


	public String getComment_user_name() {
		return comment_user_name;
	}


	public void setComment_user_name(String comment_user_name) {
		this.comment_user_name = comment_user_name;
	}


	public String getComment_user_avatar() {
		return comment_user_avatar;
	}


	public void setComment_user_avatar(String comment_user_avatar) {
		this.comment_user_avatar = comment_user_avatar;
	}


	public String getComment_content() {
		return comment_content;
	}


	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}


	public String getTopic_user_name() {
		return topic_user_name;
	}


	public void setTopic_user_name(String topic_user_name) {
		this.topic_user_name = topic_user_name;
	}


	public String getTopic_content() {
		return topic_content;
	}


	public void setTopic_content(String topic_content) {
		this.topic_content = topic_content;
	}


	public String getTopic_user_avatar() {
		return topic_user_avatar;
	}


	public void setTopic_user_avatar(String topic_user_avatar) {
		this.topic_user_avatar = topic_user_avatar;
	}


	public String getTid() {
		return tid;
	}


	public void setTid(String tid) {
		this.tid = tid;
	}


	public List<AvatarBean> getPictures() {
		return pictures;
	}


	public void setPictures(List<AvatarBean> pictures) {
		this.pictures = pictures;
	}



	public int getCreate_time() {
		return create_time;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
        // Derives the display text right when the time is stored, so getTimeString needs no work
        // of its own.
        try {
            timeString = ValueUtil.getTimeStringFromNow(create_time);
        } catch (Exception e) {
            timeString = "";
            e.printStackTrace();
        }
    }

    public String getTimeString() {
        return timeString;
    }
}
