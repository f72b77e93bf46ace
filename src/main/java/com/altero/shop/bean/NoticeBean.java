/*
 * Holds one notice: its text, the party it concerns along with that party's name and cover, and
 * its time, which setCreate_time turns into display text at once.
 */
package com.altero.shop.bean;

import com.altero.shop.tools.ValueUtil;

import java.io.Serializable;

/**
 * A notice. partyid "0" marks a system message.
 */
public class NoticeBean implements Serializable {

    private static final long serialVersionUID = -6713432612493114456L;

    private String content;
    /**
     * A String, so the system case is matched by comparing with "0", not by number.
     */
    private String partyid;
    private String partyName;
    private String partyCover;
    private int create_time;
    private String timeString;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPartyid() {
        return partyid;
    }

    public void setPartyid(String partyid) {
        this.partyid = partyid;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPartyCover() {
        return partyCover;
    }

    public void setPartyCover(String partyCover) {
        this.partyCover = partyCover;
    }

    public int getCreate_time() {
        return create_time;
    }

    /**
     * Also derives timeString, as RemindBean does.
     */
    public void setCreate_time(int create_time) {
        this.create_time = create_time;
        // Worked out against the moment of this call only; the stored text never changes
        // afterwards, so a long-lived bean shows an older relative time.
        timeString = ValueUtil.getTimeStringFromNow(create_time);
    }

    public String getTimeString() {
        return timeString;
    }
}
