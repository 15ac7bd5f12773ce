package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics, which no registry here serves: reports go to the log under the tag
 * "Crashlytics" instead of a crash-reporting service.
 */
public final class Crashlytics {

    public static void log(String message) {
        Log.w("Crashlytics", message);
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "exception", throwable);
    }
}
