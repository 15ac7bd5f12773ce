/*
 * Actions on a mood music, each carrying an int: DISLIKE -1, COMMENT 0, LIKE 1.
 */
package com.eltario.moodmusic.enums;

public enum MoodMusicActionType {
    DISLIKE(-1),
    COMMENT(0),
    LIKE(1);

    private final int value;

    private MoodMusicActionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
