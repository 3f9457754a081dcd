/*
 * Stand-in for the interface of the Play Store's in-app billing service (protocol version 3),
 * which can't be had here; PlayBillingService answers it in process.
 */
package com.android.vending.billing;

import android.os.Bundle;

public interface IInAppBillingService {
	int isBillingSupported(int apiVersion, String packageName, String type);

	/** skusBundle: ITEM_ID_LIST; answer: RESPONSE_CODE, DETAILS_LIST (JSON of each known item) */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

	/** answer: RESPONSE_CODE, BUY_INTENT (the purchase screen's Intent) */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

	/** answer: RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

	int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
