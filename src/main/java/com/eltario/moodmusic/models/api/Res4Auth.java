package com.eltario.moodmusic.models.api;

import com.eltario.moodmusic.models.MyError;
import com.eltario.moodmusic.models.UserDetails;

/**
 * Sign-in response: the user and the app token that later requests send.
 */
public class Res4Auth extends Res {

  private UserDetails userDetails;
  private String token;

  public Res4Auth(MyError myError) {
    super(myError);
  }

  public UserDetails getUserDetails() {
    return userDetails;
  }

  public String getToken() {
    return token;
  }

  @Override
  public String toString() {
    return super.toString() + ".Res4Auth{" +
        "userDetails=" + userDetails +
        '}';
  }
}
