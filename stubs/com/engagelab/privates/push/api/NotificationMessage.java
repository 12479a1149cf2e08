/*
 * Part of the small working replacement for EngageLab's private push client (com.engagelab.privates,
 * not served): one notification, shown through NotificationManager under its notification id.
 */
package com.engagelab.privates.push.api;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    int notificationId;
    String title;
    String content;

    public NotificationMessage setNotificationId(int notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    public NotificationMessage setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationMessage setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    public String toString() {
        return "NotificationMessage{notificationId=" + notificationId + ", title=" + title + ", content=" + content + "}";
    }
}
