/*
 * Holds one local push: a numeric id, a string id, a title, a body text and an optional day
 * number, all set only through the constructors and read through getters.
 */
package com.lorriria.nt.ability.plugin.push.localpush;

public class NotificationData {
    private int id;
    private String notificationId;
    private String pushTitle;
    private String pushContent;

    /**
     * This stays 0 when the four-argument constructor is used. The weekly lookup in
     * NotificationContentManager compares it with the requested day.
     */
    private int day;

    /**
     * 构造函数，用于初始化推送通知的数据。
     *
     * @param id             通知的数字 ID
     * @param notificationId 通知的字符串 ID
     * @param pushTitle      推送通知的标题
     * @param pushContent    推送通知的内容
     */
    public NotificationData(int id, String notificationId, String pushTitle, String pushContent) {
        this.id = id;
        this.notificationId = notificationId;
        this.pushTitle = pushTitle;
        this.pushContent = pushContent;
    }
    public NotificationData(int id, String notificationId, String pushTitle, String pushContent, int day) {
        // Passes the shared fields to the four-argument constructor, then sets day, the only field
        // this constructor adds.
        this(id, notificationId, pushTitle, pushContent);
        this.day = day;
    }
    public int getId() {
        return id;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }

    public int getDay() {
        return day;
    }
}
