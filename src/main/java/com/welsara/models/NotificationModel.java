package com.welsara.models;

/**
 * One notification of the user: its text, when it was created and whether it was read
 * ("0" = unread). The setters fill it from the server's notification list.
 */
public class NotificationModel {

    private String notificationText = "";
    private String createdOn = "";
    private String isRead = "";

    public NotificationModel() {
    }

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }
}
