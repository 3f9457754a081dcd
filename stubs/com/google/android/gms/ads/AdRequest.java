package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for Google Mobile Ads' AdRequest (the served play-services-ads needs Google Play
 * services on the device). Test devices matter only to the ad server, so none is kept. A load
 * reports on the main looper: loaded, or failed for an empty unit id.
 */
public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** The load result for unitId: true when loaded. */
    static boolean fills(String unitId) {
        return unitId != null && !unitId.isEmpty();
    }

    static void post(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }

    static void report(AdListener listener, boolean loaded) {
        if (listener == null) return;
        if (loaded) listener.onAdLoaded();
        else listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
    }
}
