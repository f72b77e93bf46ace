/*
 * Push result for a remind notice, extending BasePushResult with a remind id and a remind type.
 */
package com.altero.shop.bean;

public class RemindPushBean extends BasePushResult {

    /**
     * 评论
     */
    public static final int REMIND_TYPE_COMMENT = 1;

    /**
     * 赞
     */
    public static final int REMIND_TYPE_PRAISE = 2;

    /**
     * at
     */
    public static final int REMIND_TYPE_AT = 3;
    private static final long serialVersionUID = 3647038575171873252L;

    private String remindId; // 提醒ID

    /**
     * Expected to hold one of REMIND_TYPE_COMMENT (1), REMIND_TYPE_PRAISE (2) or REMIND_TYPE_AT
     * (3), but the setter stores any int unchanged.
     */
    private int remindType; // 提醒类型

    public String getRemindId() {
        return remindId;
    }

    public void setRemindId(String remindId) {
        this.remindId = remindId;
    }

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }
}
