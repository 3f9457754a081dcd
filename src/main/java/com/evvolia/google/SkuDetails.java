package com.evvolia.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the store's catalogue as the billing service describes it, with its price formatted
 * for the buyer.
 */
public class SkuDetails {
	String mSku;
	String mPrice;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mPrice = o.getString("price");
	}

	public String getPrice() {
		return mPrice;
	}
}
