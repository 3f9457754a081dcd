package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stands in for Google Mobile Ads' InterstitialAd (the served play-services-ads needs Google Play
 * services on the device): a load reports to its listener on the main looper; show() shows a
 * loaded ad as a full-screen dialog, and closing it reports onAdClosed.
 */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean fills = AdRequest.fills(adUnitId);
        AdRequest.post(new Runnable() {
            public void run() {
                loaded = fills;
                AdRequest.report(listener, fills);
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Dialog ad = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) listener.onAdClosed();
            }
        });
        ad.show();
    }
}
