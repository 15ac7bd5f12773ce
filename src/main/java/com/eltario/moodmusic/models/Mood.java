package com.eltario.moodmusic.models;

import java.io.Serializable;

/**
 * A mood a user can be in: its title and its emoji icon.
 */
public class Mood implements Serializable {

    private long moodId;
    private String title;
    private String icon;

    public long getMoodId() {
        return moodId;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "Mood{" +
                "moodId=" + moodId +
                ", title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }
}
