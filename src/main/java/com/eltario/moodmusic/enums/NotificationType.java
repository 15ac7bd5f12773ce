/*
 * Notification kinds, each with a numeric id, plus a lookup from a type name back to its constant.
 */
package com.eltario.moodmusic.enums;

import timber.log.Timber;

public enum NotificationType {
    UNKNOWN(0),
    INFO(50),
    LIKE(100),
    DISLIKE(110),
    COMMENT(120),
    FOLLOW(130),
    MESSAGE(150);

    private final int id;

    private NotificationType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * The match is by exact constant name. An unknown name, or null, is logged as a warning and
     * gives UNKNOWN instead of throwing.
     */
    public static NotificationType resolve(String notificationTypeName) {
        try {
            return NotificationType.valueOf(notificationTypeName);
        } catch (Exception e) {
            Timber.w(e, "Failed resolve notification type %s", notificationTypeName);
            return NotificationType.UNKNOWN;
        }
    }
}
