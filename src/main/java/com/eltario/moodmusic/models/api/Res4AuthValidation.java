/*
 * Response model for an auth validation call. On top of the base Res, which is built from an
 * error, it carries the user's details and today's mood, both null until set. toString appends
 * these two to the base string.
 */
package com.eltario.moodmusic.models.api;

import com.eltario.moodmusic.models.Mood;
import com.eltario.moodmusic.models.MyError;
import com.eltario.moodmusic.models.UserDetails;

public class Res4AuthValidation extends Res {

  private UserDetails userDetails;
  private Mood userTodayMood;

  public Res4AuthValidation(MyError myError) {
    super(myError);
  }

  public UserDetails getUserDetails() {
    return userDetails;
  }

  public void setUserDetails(UserDetails userDetails) {
    this.userDetails = userDetails;
  }

  public Mood getUserTodayMood() {
    return userTodayMood;
  }

  public void setUserTodayMood(Mood userTodayMood) {
    this.userTodayMood = userTodayMood;
  }

  @Override
  public String toString() {
    return super.toString() + ".Res4AuthValidation{" +
        "userDetails=" + userDetails +
        ", userTodayMood=" + userTodayMood +
        '}';
  }
}
