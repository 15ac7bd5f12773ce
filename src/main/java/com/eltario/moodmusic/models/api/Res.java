package com.eltario.moodmusic.models.api;

import com.eltario.moodmusic.models.MyError;

/**
 * Base of every reply of the app's API: the error, whose code is Errors.OK on success.
 */
public class Res {

  private MyError error;

  public Res(MyError myError) {
    this.error = myError;
  }

  public MyError getError() {
    return error;
  }

  @Override
  public String toString() {
    return "Res{" +
        "error=" + error +
        '}';
  }
}
