package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stands in for Google Mobile Ads' AdView (the served play-services-ads needs Google Play
 * services on the device): an empty view whose load reports to its listener on the main looper.
 * A paused view holds the report until resumed; a destroyed one reports nothing.
 */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private boolean paused, destroyed;
    private Runnable held;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean loaded = AdRequest.fills(adUnitId);
        AdRequest.post(new Runnable() {
            public void run() {
                if (paused) held = this;
                else if (!destroyed) AdRequest.report(listener, loaded);
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (held != null) AdRequest.post(held);
        held = null;
    }

    public void destroy() {
        destroyed = true;
    }
}
