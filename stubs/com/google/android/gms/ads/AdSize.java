package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stands in for Google Mobile Ads' AdSize (the served play-services-ads needs Google Play
 * services on the device): the documented heights in dp, the smart banner's by screen height
 * (up to 400 dp: 32, up to 720 dp: 50, else 90), in pixels by the display density.
 */
public final class AdSize {
    private static final int AUTO_HEIGHT = -2;
    public static final AdSize BANNER = new AdSize(50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(250);
    public static final AdSize SMART_BANNER = new AdSize(AUTO_HEIGHT);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        float screenDp = m.heightPixels / m.density;
        int dp = heightDp != AUTO_HEIGHT ? heightDp : screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        return (int) (dp * m.density + 0.5f);
    }
}
