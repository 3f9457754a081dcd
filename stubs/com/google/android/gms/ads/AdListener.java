package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' AdListener (the served play-services-ads needs Google Play
 * services on the device): the reports an ad gives, each empty here.
 */
public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdClosed() {}
}
