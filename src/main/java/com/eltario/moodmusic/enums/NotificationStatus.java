package com.eltario.moodmusic.enums;

/**
 * A stored notification is NEW until the notifications page has shown it.
 */
public enum NotificationStatus {
    NEW(0),
    OLD(1);

    private final int value;

    private NotificationStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
