package com.google.utils;

import android.app.Activity;

/**
 * Stand-in for the game engine's base activity (part of libMyGame's Java side, not in this
 * repository): a plain Activity.
 */
public class DisableGoogleJump extends Activity {
}
