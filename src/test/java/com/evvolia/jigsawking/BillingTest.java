/*
 * Tests buying rubies, which the engine starts with "doCharge n" through the Start helper, by
 * checking the engine calls that ShadowJigsawKingActivity.calls records. A purchase runs in three
 * steps: the activity starts the store's purchase screen, PlayBillingService.purchaseScreen turns
 * that intent into the buyer's answer, and deliver hands the answer back to the activity.
 * PlayBillingService keeps static flags such as paying and available, so every test starts and
 * ends with a reset store.
 */
package com.evvolia.jigsawking;

import static com.evvolia.jigsawking.ShadowJigsawKingActivity.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;

import com.android.vending.billing.PlayBillingService;
import com.evvolia.jigsawking.start.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Buying rubies, and the prices and a left-over purchase at start. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Runs both before and after each test, so a setPaying or setAvailable call never carries over
	 * into the next test.
	 */
	@Before
	@After
	public void freshStore() {
		PlayBillingService.reset();
	}

	/** The store's purchase screen the activity started last answers, as a buyer would see it. */
	static ActivityResult purchaseScreen(JigsawKingActivity act) {
		// getNextStartedActivity removes the intent it returns, so each purchase screen can be
		// answered only once.
		return PlayBillingService.purchaseScreen(shadowOf(act).getNextStartedActivity());
	}

	static void deliver(JigsawKingActivity act, ActivityResult r) throws Exception {
		// Replays the answer through onActivityResult under RC_REQUEST, the request code the
		// activity's purchase is answered on.
		shadowOf(act).callOnActivityResult(JigsawKingActivity.RC_REQUEST, r.getResultCode(), r.getResultData());
		// Settles before the assertions, so the work the answer sets off is done when they check
		// the engine calls.
		Start.settle();
	}

	@Test
	public void paidPurchaseGivesItsRubies() throws Exception {
		JigsawKingActivity act = Start.launch();
		PlayBillingService.setPaying(true);
		// Item 1, once paid, is worth 50 rubies, as the next assertions check.
		Start.run("doCharge 1");
		deliver(act, purchaseScreen(act));
		assertEquals(1, calls("setCharge").size());
		assertEquals(50, calls("setCharge").get(0)[0]);
		// A paid purchase shows no alert dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {
		JigsawKingActivity act = Start.launch();
		// setPaying is never called here, so after the reset the store's answer is an unpaid one.
		Start.run("doCharge 0");
		deliver(act, purchaseScreen(act));
		assertEquals("Failed to purchase the item", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(calls("setCharge").isEmpty());
	}

	@Test
	public void startGivesPricesAndLeftOverPurchaseOnce() throws Exception {
		JigsawKingActivity act = Start.launch();
		// All five prices reach the engine in one byte array, joined by bars in item order.
		assertEquals("$0.99|$1.99|$3.99|$9.99|$6.99", new String((byte[]) calls("setChargePrices").get(0)[0]));
		assertTrue(calls("setCharge").isEmpty());

		// paid, but the app is gone before the answer comes back
		PlayBillingService.setPaying(true);
		Start.run("doCharge 2");
		// The answer is produced, so the store holds the purchase, but deliver is never called, so
		// the activity never sees it.
		purchaseScreen(act);

		// The next launch finds the left-over purchase of item 2 and gives its 120 rubies.
		Start.launch();
		assertEquals(1, calls("setCharge").size());
		assertEquals(120, calls("setCharge").get(0)[0]);
		// The third launch records no setCharge, so the left-over purchase is granted only once.
		Start.launch();
		assertTrue(calls("setCharge").isEmpty());
	}

	@Test
	public void withoutBillingDoChargeDoesNothing() throws Exception {
		// Set before launch, so the activity's setup already finds billing missing and leaves
		// mbChargeOk false.
		PlayBillingService.setAvailable(false);
		JigsawKingActivity act = Start.launch();
		assertFalse(act.mbChargeOk);
		Start.run("doCharge 0");
		// With billing missing, doCharge neither starts a purchase screen nor shows a dialog.
		assertNull(shadowOf(act).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
