/*
 * Adds a user's details and top moods to Res's error; both come only from the parsed reply, since
 * the constructor sets just the error. topMoods can be null, and toString prints the details and
 * every mood through their own toString methods.
 */
package com.eltario.moodmusic.models.api;

import com.eltario.moodmusic.models.Mood;
import com.eltario.moodmusic.models.MyError;
import com.eltario.moodmusic.models.UserDetails;

import java.util.List;

/**
 * A user's profile: their details and their most shared moods, most first.
 */
public class Res4UserProfile extends Res {

  private UserDetails userDetails;
  private List<Mood> topMoods;

  public Res4UserProfile(MyError myError) {
    super(myError);
  }

  public UserDetails getUserDetails() {
    return userDetails;
  }

  public List<Mood> getTopMoods() {
    return topMoods;
  }

  @Override
  public String toString() {
    return super.toString() + ".Res4UserProfile{" +
        "userDetails=" + userDetails +
        ", topMoods=" + topMoods +
        '}';
  }
}
