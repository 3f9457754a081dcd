/*
 * Wraps the store's billing service for in-app items and reports every outcome as an IabResult to
 * a listener. startSetup connects at once and posts the support check to a main-looper Handler.
 * queryInventoryAsync and consumeAsync post their work the same way, so work posted later runs
 * after that check. A purchase takes two steps: launchPurchaseFlow keeps the request code and
 * listener, and handleActivityResult matches the screen's result against them and clears them.
 * dispose sets mDisposed, so posted runnables that have not run yet return without calling their
 * listeners.
 */
package com.evvolia.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (protocol version 3, in-app items): sets up,
 * queries the owned purchases and the prices, runs the purchase screen for a result, consumes.
 * The work is done on the main looper, so the listeners are called on the main thread.
 */
public class IabHelper {
	/**
	 * Codes of zero or more come from the service; the negative IABHELPER_ codes are made here for
	 * failures the service does not report itself.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String TAG = "IabHelper";

	Context mContext;
	String mPayload;
	boolean mDebugLog = false;
	boolean mDisposed = false;
	IInAppBillingService mService = null;
	/**
	 * Runnables posted here run one at a time on the main thread in posting order, so the
	 * listeners are called on that thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Only one purchase can be pending: a second launchPurchaseFlow overwrites the first one's
	 * code and listener, so the first listener is not called.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener = null;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * gameId goes with each purchase as its developer payload; market names the store the game is
	 * sold in ("0": Google Play, the one this helper talks to).
	 */
	public IabHelper(Context ctx, String gameId, String market) {
		// Only the application context is kept, and it is used only for the package name sent with
		// every service call.
		mContext = ctx.getApplicationContext();
		mPayload = gameId;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}

	/** Connects to the billing service and checks that it sells in-app items. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The connection is made on the caller's thread, but the support check waits for the
		// Handler; a null service becomes response 3 there.
		mService = PlayBillingService.connect();
		mHandler.post(new Runnable() {
			public void run() {
				// dispose may run between the post and this run; the listener is then never
				// called.
				if (mDisposed) return;
				IabResult result;
				if (mService == null) {
					result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
				} else {
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					// Any nonzero answer passes through as the result's code, with the
					// not-supported message.
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 not supported.");
				}
				logDebug(result.toString());
				listener.onIabSetupFinished(result);
			}
		});
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mDisposed) return;
				Inventory inv = new Inventory();
				IabResult result;
				try {
					result = queryInventory(querySkuDetails, moreSkus, inv);
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad response while refreshing inventory: " + e.getMessage());
				}
				logDebug(result.toString());
				// inv is passed even on failure and may hold what was filled before the failing
				// step, such as the owned purchases when the price query fails.
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	IabResult queryInventory(boolean querySkuDetails, List<String> moreSkus, Inventory inv) throws JSONException {
		String pkg = mContext.getPackageName();
		Bundle owned = mService.getPurchases(API_VERSION, pkg, ITEM_TYPE_INAPP, null);
		int response = getResponseCode(owned);
		if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error querying owned items.");
		for (String json : list(owned, "INAPP_PURCHASE_DATA_LIST")) {
			Purchase p = new Purchase(json);
			// Purchases are keyed by sku, so a later purchase of the same sku replaces the earlier
			// one in the map.
			inv.mPurchaseMap.put(p.mSku, p);
		}
		if (querySkuDetails) {
			Bundle query = new Bundle();
			// The list is copied because Bundle.putStringArrayList takes an ArrayList.
			query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
			Bundle details = mService.getSkuDetails(API_VERSION, pkg, ITEM_TYPE_INAPP, query);
			response = getResponseCode(details);
			if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error querying prices of items.");
			for (String json : list(details, "DETAILS_LIST")) {
				SkuDetails d = new SkuDetails(json);
				inv.mSkuMap.put(d.mSku, d);
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/** Starts the service's purchase screen for sku; its result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (mService == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "Billing is not set up."), null);
			return;
		}
		// mPayload, the gameId given to the constructor, goes with the purchase as its developer
		// payload.
		Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, mPayload);
		int response = getResponseCode(buy);
		Intent screen = buy.getParcelable("BUY_INTENT");
		// An OK answer with no BUY_INTENT becomes -1004, so the listener is told instead of
		// waiting for a screen that never opens.
		if (response == BILLING_RESPONSE_RESULT_OK && screen == null) response = IABHELPER_SEND_INTENT_FAILED;
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku + "."), null);
			return;
		}
		logDebug("Launching the purchase screen for " + sku);
		// Stored before the screen starts so handleActivityResult can recognise its result.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startActivityForResult(screen, requestCode);
	}

	/** Takes the purchase screen's result: true when requestCode is the purchase's own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// False lets the caller send other request codes elsewhere; it is also false after dispose
		// or once the result has been handled.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a repeated result with the same code returns false
		// and the listener fires only once.
		mPurchaseListener = null;

		// With null data the code reads as 0, so RESULT_OK with no data reaches the json == null
		// branch and gives -1002.
		int response = getResponseCode(data == null ? null : data.getExtras());
		String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		Purchase purchase = null;
		IabResult result;
		// Cancellation is checked first and overrides any response code in the data.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase cancelled.");
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// For example, RESULT_OK with response 7 gives 7, while an unexpected resultCode with
			// response 0 gives -1008.
			result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_UNKNOWN_ERROR, "Problem purchasing item.");
		} else if (json == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data in the result.");
		} else {
			try {
				purchase = new Purchase(json);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		logDebug(result.toString());
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mDisposed) return;
				// The purchase's token, not its sku, tells the service which purchase to consume.
				int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
				IabResult result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.mSku + ".");
				logDebug(result.toString());
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/** Lets go of the service; nothing started before is answered afterwards. */
	public void dispose() {
		logDebug("Disposing.");
		if (mService != null) PlayBillingService.disconnect();
		mService = null;
		// Posted runnables check this flag; launchPurchaseFlow checks only mService, which is now
		// null.
		mDisposed = true;
		mPurchaseListener = null;
	}

	/** The response code of an answer; the service leaves it out when all went well. */
	static int getResponseCode(Bundle b) {
		// A missing key or a null bundle counts as success.
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		if (o == null) return BILLING_RESPONSE_RESULT_OK;
		// A Long 7 gives 7; a non-numeric value such as the String "0" gives -1002.
		return o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
	}

	static List<String> list(Bundle b, String key) throws JSONException {
		List<String> l = b.getStringArrayList(key);
		// A missing list is reported as a JSONException so that callers treat it like a malformed
		// response.
		if (l == null) throw new JSONException("no " + key);
		return l;
	}
}
