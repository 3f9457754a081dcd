package com.evvolia.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the billing service reports (its INAPP_PURCHASE_DATA): the item and the token that
 * consumes it.
 */
public class Purchase {
	String mSku;
	String mToken;

	Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mToken = o.getString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}
}
