/*
 * Adds the stored post to Res's error; moodMusic is null in an error reply or one built with the
 * constructor, so ShareMoodMusicActivity reads it only after the success check.
 */
package com.eltario.moodmusic.models.api;

import com.eltario.moodmusic.models.MoodMusic;
import com.eltario.moodmusic.models.MyError;

/**
 * Reply to a share: the mood music just stored.
 */
public class Res4MoodMusic extends Res {

  private MoodMusic moodMusic;

  public Res4MoodMusic(MyError myError) {
    super(myError);
  }

  public MoodMusic getMoodMusic() {
    return moodMusic;
  }

  @Override
  public String toString() {
    return super.toString() + ".Res4MoodMusic{" +
        "moodMusic=" + moodMusic +
        '}';
  }
}
