/*
 * Sugar ORM entity stored in the notifications table: each private field is a column, and the id
 * and the save and query methods come from SugarRecord. A new notification is built with the
 * no-argument constructor and filled through the setters. status holds the int value of a
 * NotificationStatus, not the enum, and this class offers no setter for it.
 */
package com.eltario.moodmusic.models;

import com.eltario.moodmusic.enums.NotificationStatus;
import com.eltario.moodmusic.enums.NotificationType;
import com.orm.SugarRecord;
import com.orm.dsl.Table;

/**
 * A push notification kept on the device; it stays NEW until the notifications page shows it.
 */
@Table(name = "notifications")
public class Notification extends SugarRecord {

    private long sentTime;
    private String fromUserId;
    private String fromUserFirstName;
    private String fromUserLastName;
    private String fromUserPicture;
    private NotificationType type;
    private String targetId;
    private String message;
    private String body;
    /**
     * Every new object starts at 0, the value of NEW; a row loaded from the table takes its stored
     * value instead.
     */
    private int status = NotificationStatus.NEW.getValue();

    /**
     * Sugar needs a no-argument constructor to create objects for the rows it reads.
     */
    public Notification() {
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserFirstName() {
        return fromUserFirstName;
    }

    public void setFromUserFirstName(String fromUserFirstName) {
        this.fromUserFirstName = fromUserFirstName;
    }

    public String getFromUserLastName() {
        return fromUserLastName;
    }

    public void setFromUserLastName(String fromUserLastName) {
        this.fromUserLastName = fromUserLastName;
    }

    public String getFromUserPicture() {
        return fromUserPicture;
    }

    public void setFromUserPicture(String fromUserPicture) {
        this.fromUserPicture = fromUserPicture;
    }

    public NotificationType getType() {
        return type;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBody() {
        return body;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "Notification{" +
                "id=" + getId() +
                ", sentTime=" + sentTime +
                ", fromUserId='" + fromUserId + '\'' +
                ", type=" + type +
                ", status=" + status +
                '}';
    }
}
