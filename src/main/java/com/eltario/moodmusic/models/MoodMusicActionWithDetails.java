/*
 * Serializable holder of one action and its author's name and picture, as the API sends it, so it
 * can also travel in Intent extras. Setters exist for the value and the author fields but not for
 * actionId or actionTime, so an action built on the device keeps both at Java's default 0 until a
 * server copy replaces it.
 */
package com.eltario.moodmusic.models;

import java.io.Serializable;

/**
 * A like, dislike or comment on a post with its author. An action not yet stored has id 0.
 */
public class MoodMusicActionWithDetails implements Serializable {

    private long actionId;
    private String actionDataValue;
    private long actionTime;
    private String userId;
    private String firstName;
    private String lastName;
    private String gender;
    private String picture;

    public long getActionId() {
        return actionId;
    }

    public String getActionDataValue() {
        return actionDataValue;
    }

    /**
     * Lets an action built on the device carry its value before the server has stored it.
     */
    public void setActionDataValue(String actionDataValue) {
        this.actionDataValue = actionDataValue;
    }

    public long getActionTime() {
        return actionTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    @Override
    public String toString() {
        // Prints the id, value and user id only, leaving names and picture out of logs.
        return "MoodMusicActionWithDetails{" +
                "actionId=" + actionId +
                ", actionDataValue='" + actionDataValue + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
