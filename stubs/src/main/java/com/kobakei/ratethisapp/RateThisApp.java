package com.kobakei.ratethisapp;

import android.content.Context;

/**
 * Stand-in for RateThisApp, which no registry here serves: it never asks for a rating.
 */
public final class RateThisApp {

    public static void onCreate(Context context) {
    }

    public static void showRateDialogIfNeeded(Context context) {
    }
}
