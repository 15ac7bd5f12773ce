package com.eltario.moodmusic.models;

import java.io.Serializable;

/**
 * The error part of every reply of the app's API; code 0 (Errors.OK) means success.
 */
public class MyError implements Serializable {

  private int code;
  private String message;

  public MyError(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    return "MyError{" +
        "code=" + code +
        ", message='" + message + '\'' +
        '}';
  }
}
