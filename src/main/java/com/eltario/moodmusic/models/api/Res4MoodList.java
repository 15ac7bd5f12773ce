/*
 * Adds the mood list to Res's error; the constructor sets only the error, so a reply built on the
 * device has null moods and readers check the error first.
 */
package com.eltario.moodmusic.models.api;

import com.eltario.moodmusic.models.Mood;
import com.eltario.moodmusic.models.MyError;

import java.util.List;

/**
 * Response carrying the moods a user can pick.
 */
public class Res4MoodList extends Res {

  private List<Mood> moods;

  public Res4MoodList(MyError myError) {
    super(myError);
  }

  public List<Mood> getMoods() {
    return moods;
  }

  @Override
  public String toString() {
    return super.toString() + ".Res4MoodList{" +
        "moods=" + moods +
        '}';
  }
}
