package com.evvolia.util;

import android.app.Activity;

/**
 * Keeps what the "more games" list is shown with: the activity, the platform, the image format,
 * the list version and the country.
 */
public class MoreManager {
	Activity mAct = null;
	String mPlatform = "";
	String mImageType = "";
	int mVersion = 0;
	String mCountry = "";

	public void init(Activity act, String platform, String imageType, int version, String country) {
		mAct = act;
		mPlatform = platform;
		mImageType = imageType;
		mVersion = version;
		mCountry = country;
	}
}
