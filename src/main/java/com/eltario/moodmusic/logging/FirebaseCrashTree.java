/*
 * A Timber tree that drops verbose, debug and info messages and sends the rest to Crashlytics as
 * "priority:tag - message", so a warning logs as "5:tag - message". It also records the throwable
 * for ERROR logs.
 */
package com.eltario.moodmusic.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

public class FirebaseCrashTree extends Timber.Tree {
  @Override
  protected void log(int priority, String tag, String message, Throwable t) {
    if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
      return;
    }
    Crashlytics.log(priority + ":" + tag + " - " + message);
    if (t != null && priority == Log.ERROR) {
      Crashlytics.logException(t);
    }
  }
}
