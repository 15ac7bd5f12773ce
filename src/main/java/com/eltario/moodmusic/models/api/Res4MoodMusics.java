/*
 * Response model pairing the base Res error with a list of mood musics with details. The list is
 * null until set, and toString appends it to the base text.
 */
package com.eltario.moodmusic.models.api;

import com.eltario.moodmusic.models.MoodMusicWithDetails;
import com.eltario.moodmusic.models.MyError;

import java.util.List;

public class Res4MoodMusics extends Res {

  private List<MoodMusicWithDetails> moodMusics;

  public Res4MoodMusics(MyError myError) {
    super(myError);
  }

  public List<MoodMusicWithDetails> getMoodMusics() {
    return moodMusics;
  }

  public void setMoodMusics(List<MoodMusicWithDetails> moodMusics) {
    this.moodMusics = moodMusics;
  }

  @Override
  public String toString() {
    return super.toString() + ".Res4MoodMusics{" +
        "moodMusics=" + moodMusics +
        '}';
  }
}
