package com.evvolia.util;

import android.app.Activity;

/**
 * Keeps the activity that GDPR consent is asked for.
 */
public class GdprManager {
	Activity mAct = null;

	public void init(Activity act) {
		mAct = act;
	}
}
