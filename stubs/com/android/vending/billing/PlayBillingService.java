/*
 * Stand-in for the Play Store's in-app billing service, which can't be had here: in process, it
 * knows the product catalogue (sku -> price) and each buyer's unconsumed purchases. Its purchase
 * screen comes back cancelled, with no purchase, unless a test calls setPaying(true).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayBillingService implements IInAppBillingService {
	static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
	static final Map<String, String> CATALOGUE = new LinkedHashMap<String, String>();
	static {
		CATALOGUE.put("ruby_20", "$0.99");
		CATALOGUE.put("ruby_50", "$1.99");
		CATALOGUE.put("ruby_120", "$3.99");
		CATALOGUE.put("ruby_400", "$9.99");
		CATALOGUE.put("package_1", "$6.99");
	}
	static final PlayBillingService service = new PlayBillingService();
	/** purchase token -> purchase data, of every buyer's purchases not consumed yet */
	static final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	static boolean available = true, paying = false;
	static int orders = 0;
	/** how many clients are connected */
	public static int connections = 0;

	/** Connects a client in process; null when the store is not there. */
	public static IInAppBillingService connect() {
		if (!available) return null;
		connections++;
		return service;
	}

	public static void disconnect() {
		connections--;
	}

	/** For tests: the store as after a fresh install (there, nothing bought, not paying). */
	public static void reset() {
		owned.clear();
		available = true;
		paying = false;
		connections = 0;
	}

	/** For tests: a test's own call is the only way a purchase screen pays. */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	public static void setAvailable(boolean there) {
		available = there;
	}

	/** The purchase screen, started with the BUY_INTENT: what it gives back to the buyer. */
	public static ActivityResult purchaseScreen(Intent screen) {
		Intent data = new Intent();
		if (!paying) return new ActivityResult(Activity.RESULT_CANCELED, data.putExtra("RESPONSE_CODE", USER_CANCELED));
		String token = "token." + (++orders);
		JSONObject p = json("orderId", "GPA." + orders, "packageName", screen.getStringExtra("packageName"),
				"productId", screen.getStringExtra("sku"), "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
				"developerPayload", screen.getStringExtra("developerPayload"), "purchaseToken", token);
		owned.put(token, p);
		data.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", p.toString()).putExtra("INAPP_DATA_SIGNATURE", "");
		return new ActivityResult(Activity.RESULT_OK, data);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (CATALOGUE.containsKey(sku)) details.add(json("productId", sku, "type", type, "price", CATALOGUE.get(sku)).toString());
		}
		Bundle b = answer(OK);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!CATALOGUE.containsKey(sku)) return answer(ITEM_UNAVAILABLE);
		for (JSONObject p : owned.values()) {
			if (p.optString("packageName").equals(packageName) && p.optString("productId").equals(sku)) return answer(ITEM_ALREADY_OWNED);
		}
		Bundle b = answer(OK);
		b.putParcelable("BUY_INTENT", new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload));
		return b;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (JSONObject p : owned.values()) {
			if (!p.optString("packageName").equals(packageName)) continue;
			skus.add(p.optString("productId"));
			data.add(p.toString());
			signatures.add("");
		}
		Bundle b = answer(OK);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		JSONObject p = owned.get(purchaseToken);
		if (p == null || !p.optString("packageName").equals(packageName)) return ITEM_NOT_OWNED;
		owned.remove(purchaseToken);
		return OK;
	}

	static Bundle answer(int response) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", response);
		return b;
	}

	static JSONObject json(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return new JSONObject(m);
	}
}
