/*
 * Robolectric tests of the Admob ad wrapper, driven through the Start harness, which launches the
 * app and runs each engine call followed by settle. They check that engine calls switch the banner
 * and middle ads, that the interstitial appears as a dialog and is replaced after dismissal, that
 * the second unit ids are in use after a load with empty first ids, and that the banner size
 * depends on screen height. Start.launch resets the harness state, so each test begins fresh.
 */
package com.evvolia.jigsawking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.evvolia.jigsawking.start.Start;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Hidden ads must be GONE; an INVISIBLE ad fails the check.
	 */
	static void assertShown(boolean banner, boolean middle, JigsawKingActivity act) {
		assertEquals(banner ? View.VISIBLE : View.GONE, act.mAdmob.getBannerAd().getVisibility());
		assertEquals(middle ? View.VISIBLE : View.GONE, act.mAdmob.getMiddleAd().getVisibility());
	}

	@Test
	public void bannerAndMiddleFollowTheEngine() throws Exception {
		JigsawKingActivity act = Start.launch();
		// In the default screen, launch leaves the banner at SMART_BANNER.
		assertSame(AdSize.SMART_BANNER, act.mAdmob.getBannerAd().getAdSize());
		assertShown(false, false, act);
		Start.run("doBannerAdOn");
		assertShown(true, false, act);
		Start.run("doMiddleAdOn");
		// Turning the middle ad on hides the banner, and turning it off brings the banner back
		// while it is still on.
		assertShown(false, true, act);
		Start.run("doMiddleAdOff");
		assertShown(true, false, act);
		Start.run("doBannerAdOff");
		assertShown(false, false, act);
	}

	@Test
	public void interstitialShownWhenLoadedAndReloadedAfterClosing() throws Exception {
		Start.launch();
		Start.run("doFullAdOn");
		// The interstitial is observed as the latest shown dialog.
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		ad.dismiss();
		// settle runs the work that follows the dismissal before the next doFullAdOn.
		Start.settle();
		Start.run("doFullAdOn");
		// A different dialog shows that a new interstitial was loaded rather than the old one
		// shown again.
		assertNotSame(ad, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedFirstLoadFallsBackToTheSecondUnit() throws Exception {
		Admob ads = new Admob(Start.launch());
		// Empty first unit ids and real second ones; 130 and 1280 are the same height limit as in
		// the height test.
		ads.createBannerAd(AdSize.SMART_BANNER, Gravity.TOP, "", "banner2", 130, 1280);
		ads.createMiddleAd(AdSize.MEDIUM_RECTANGLE, Gravity.TOP, "", "middle2");
		ads.createFullAd("", "full2");
		// Kept before settle so the test can show that the interstitial object was replaced.
		Object firstFull = ads.getFullAd();
		Start.settle();
		assertEquals("banner2", ads.getBannerAd().getAdUnitId());
		assertEquals("middle2", ads.getMiddleAd().getAdUnitId());
		assertNotSame(firstFull, ads.getFullAd());
		ads.fullOnlyView();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	static AdView banner(String qualifiers, AdSize asked) {
		// The qualifiers set the screen for the activity built next.
		RuntimeEnvironment.setQualifiers(qualifiers);
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Admob ads = new Admob(act);
		ads.createBannerAd(asked, Gravity.TOP, "banner", "banner2", 130, 1280);
		// Runs any work createBannerAd posted, so the banner is read after its size has been
		// chosen.
		shadowOf(Looper.getMainLooper()).idle();
		return ads.getBannerAd();
	}

	@Test
	public void bannerTypeFollowsScreenHeight() {
		// limit 130 of 1280: smart banner 50 dp fits 640 dp; at 800 dp only the 50 dp banner fits
		// (smart is 90 dp); at 470 dp none fits.
		assertSame(AdSize.SMART_BANNER, banner("w360dp-h640dp-xhdpi", AdSize.SMART_BANNER).getAdSize());
		// A BANNER that is asked for explicitly stays a BANNER where a smart banner would also
		// fit.
		assertSame(AdSize.BANNER, banner("w360dp-h640dp-xhdpi", AdSize.BANNER).getAdSize());
		assertSame(AdSize.BANNER, banner("w480dp-h800dp-mdpi", AdSize.SMART_BANNER).getAdSize());
		// Null means no banner view was created at all.
		assertNull(banner("w320dp-h470dp-hdpi", AdSize.SMART_BANNER));
	}
}
