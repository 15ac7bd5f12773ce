/*
 * Serializable holder of one search result, passed between activities as the music_video extra.
 * Every field has a setter, so the video is filled piece by piece and licensedContent can only be
 * set, never read, here. toString prints only the id and title.
 */
package com.eltario.moodmusic.models;

import java.io.Serializable;

/**
 * A music video found on YouTube; duration and licensedContent are filled by a second request.
 */
public class Video implements Serializable {

    /**
     * ShareMoodMusicActivity sends it as musicVideoId and stores it under
     * last_selected_music_video_id.
     */
    private String youtubeId;
    private String title;
    private String imgUrl;
    private String duration;
    private boolean licensedContent;

    public String getYoutubeId() {
        return youtubeId;
    }

    public void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setLicensedContent(boolean licensedContent) {
        this.licensedContent = licensedContent;
    }

    @Override
    public String toString() {
        return "Video{" +
                "youtubeId='" + youtubeId + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
