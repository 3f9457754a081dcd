package com.google.utils;

import android.app.Activity;

/**
 * Stand-in for the engine's lifecycle hooks (not in this repository): each does nothing.
 */
public class XmApi {
    public static void onCreate(Activity act) {}

    public static void onResume(Activity act) {}

    public static void onPause(Activity act) {}

    public static void onDestroy(Activity act) {}
}
