package com.eltario.moodmusic.models;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

import java.io.Serializable;

/**
 * A user as the app's API sends it. The signed-in user is also stored as the one row of this
 * table; the unique user id makes a later save replace that row.
 */
public class UserDetails extends SugarRecord implements Serializable {

    @Unique
    private String userId;
    private String firstName;
    private String lastName;
    private String gender;
    private String picture;

    public UserDetails() {
    }

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGender() {
        return gender;
    }

    public String getPicture() {
        return picture;
    }

    @Override
    public String toString() {
        return "UserDetails{" +
                "userId='" + userId + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                '}';
    }
}
