/*
 * Response model holding a list of mood music actions with details alongside the base Res error.
 * The list is null until set, and toString appends it to the base string.
 */
package com.eltario.moodmusic.models.api;

import com.eltario.moodmusic.models.MoodMusicActionWithDetails;
import com.eltario.moodmusic.models.MyError;

import java.util.List;

public class Res4MoodMusicActions extends Res {
  private List<MoodMusicActionWithDetails> moodMusicActions;

  public Res4MoodMusicActions(MyError myError) {
    super(myError);
  }

  public List<MoodMusicActionWithDetails> getMoodMusicActions() {
    return moodMusicActions;
  }

  public void setMoodMusicActions(List<MoodMusicActionWithDetails> moodMusicActions) {
    this.moodMusicActions = moodMusicActions;
  }

  @Override
  public String toString() {
    return super.toString() + ".Res4MoodMusicActions{" +
        "moodMusicActions=" + moodMusicActions +
        '}';
  }
}
