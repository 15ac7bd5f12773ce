/*
 * Serializable timeline row built from the API reply. The post, author and mood are read-only,
 * while the three counts and the two by-me flags have setters so a screen can change the row in
 * place after the user likes, dislikes or comments. Nothing here keeps likedByMe and dislikedByMe
 * exclusive or the counts in step with the flags; callers update both together.
 */
package com.eltario.moodmusic.models;

import java.io.Serializable;

/**
 * A timeline row: the post with its author, mood, counts and the caller's own like or dislike.
 */
public class MoodMusicWithDetails implements Serializable {

    private MoodMusic moodMusic;
    private UserDetails userDetails;
    private Mood mood;
    private long likeCount;
    private long dislikeCount;
    private long commentCount;
    private boolean likedByMe;
    private boolean dislikedByMe;
    /**
     * Boxed Double, so it is null when the reply leaves it out; unboxing it without a check throws
     * NullPointerException.
     */
    private Double distanceFromMe;

    public MoodMusic getMoodMusic() {
        return moodMusic;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public Mood getMood() {
        return mood;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public long getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(long dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isLikedByMe() {
        return likedByMe;
    }

    public void setLikedByMe(boolean likedByMe) {
        this.likedByMe = likedByMe;
    }

    public boolean isDislikedByMe() {
        return dislikedByMe;
    }

    public void setDislikedByMe(boolean dislikedByMe) {
        this.dislikedByMe = dislikedByMe;
    }

    public Double getDistanceFromMe() {
        return distanceFromMe;
    }

    @Override
    public String toString() {
        // The nested moodMusic prints through its own toString; author, mood and flags are left
        // out.
        return "MoodMusicWithDetails{" +
                "moodMusic=" + moodMusic +
                ", likeCount=" + likeCount +
                ", dislikeCount=" + dislikeCount +
                ", commentCount=" + commentCount +
                '}';
    }
}
