/*
 * Serializable data holder filled from API replies, with getters only, so its values come from
 * deserialization and stay fixed after that. Being Serializable lets it travel in Intent extras,
 * as ShareMoodMusicActivity does under mood_music. toString prints only the ids and publishedAt,
 * for logs.
 */
package com.eltario.moodmusic.models;

import java.io.Serializable;

/**
 * One shared post: the music video a user picked for their mood.
 */
public class MoodMusic implements Serializable {

    private String mmId;
    private String musicVideoId;
    private String imgUrl;
    private String duration;
    private long publishedAt;

    public String getMmId() {
        return mmId;
    }

    public String getMusicVideoId() {
        return musicVideoId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDuration() {
        return duration;
    }

    public long getPublishedAt() {
        return publishedAt;
    }

    @Override
    public String toString() {
        return "MoodMusic{" +
                "mmId='" + mmId + '\'' +
                ", musicVideoId='" + musicVideoId + '\'' +
                ", publishedAt=" + publishedAt +
                '}';
    }
}
