/*
 * Tests the static intent builders in callShop for each app store, using a plain Activity whose
 * package manager starts with no store apps. install() registers an activity under a package so
 * the package counts as installed, and the tests compare each intent before and after that. Some
 * builders fall back to web links when their store app is missing, some give null, and the SK
 * builders change their command depending on what is installed.
 */
package com.evvolia.jigsawking;

import static com.evvolia.jigsawking.callShop.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Store intents (callShop). */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * A plain Activity is enough, because callShop only reads the package manager and builds
     * intents.
     */
    final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

    void install(String pkg) {
        // Any activity under the package makes it count as installed; the class name "A" is only a
        // placeholder.
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, "A"));
    }

    static void is(String data, Intent i) {
        assertEquals(data, i.getDataString());
    }

    static String sk(Intent i) {
        assertEquals("com.skt.skaf.A000Z00040", i.getComponent().getPackageName());
        // SK intents go to the SK store package and carry their command as bytes in the COL.URI
        // extra.
        return new String(i.getByteArrayExtra("com.skt.skaf.COL.URI"));
    }

    @Test
    public void googleKtNaverSk() {
        is("market://search?q=pub:x", shopSearchGoogle("x"));
        is("market://details?id=com.x", shopProductGoogle("com.x"));
        // The Google homepage builder gives null for this activity.
        assertNull(shopHomepageGoogle(act));
        assertEquals("x", shopSearchKT("x").getStringExtra("KEYWORD"));
        assertEquals("P9", shopProductKT("P9").getStringExtra("P_ID"));
        is("http://m.nstore.naver.com/appstore/s2/web/search/appSearch.nhn?t=apps&q=x", shopSearchNaver("x"));
        is("http://m.nstore.naver.com/appstore/web/detail.nhn?originalProductId=P9", shopProductNaver("P9"));
        assertEquals("SEARCH_ACTION/0/x", sk(shopSearchSK("x")));
        // With com.x not installed, "P1,com.x,A,B" becomes a MULTI_DOWNLOAD command; with two
        // fields it is a PRODUCT_VIEW of "P1,com.x", and null input gives null.
        assertEquals("MULTI_DOWNLOAD/1/P1/0/A/B/0/CTXX", sk(shopProductSK(act, "P1,com.x,A,B")));
        assertEquals("PRODUCT_VIEW/P1,com.x/0", sk(shopProductSK(act, "P1,com.x")));
        assertNull(shopProductSK(act, null));
        assertFalse(shopCheckInstallSK(act));
        install("com.x");
        install("com.skt.skaf.A000Z00040");
        // Once com.x and the SK store are installed, the same four fields become a PRODUCT_VIEW of
        // P1 alone.
        assertEquals("PRODUCT_VIEW/P1/0", sk(shopProductSK(act, "P1,com.x,A,B")));
        assertTrue(shopCheckInstallSK(act));
    }

    @Test
    public void lgAmazonSamsungFollowTheirStoreApp() {
        // Without its store app, LG gives null, while Amazon and Samsung fall back to web links.
        assertNull(shopSearchLG(act, "x"));
        assertNull(shopProductLG(act, "P9"));
        is("http://www.amazon.com/gp/mas/dl/android?s=x", shopSearchAmazone(act, "x"));
        is("http://www.amazon.com/gp/mas/dl/android?p=com.x", shopProductAmazone(act, "com.x"));
        is("http://apps.samsung.com/mercury/topApps/search.as?mkt_keyword=x", shopSearchSamsung(act, "S1", "x"));
        is("http://www.samsungapps.com/appquery/appDetail.as?appId=P9", shopProductSamsung(act, "P9"));
        install("android.lgt.appstore");
        install("com.amazon.venezia");
        install("com.sec.android.app.samsungapps");
        assertEquals("x", shopSearchLG(act, "x").getStringExtra("SearchWord"));
        assertEquals("PID=P9", shopProductLG(act, "P9").getStringExtra("payload"));
        // With the store apps installed, Amazon and Samsung switch to their own URI schemes.
        is("amzn://apps/android?s=x", shopSearchAmazone(act, "x"));
        is("amzn://apps/android?p=com.x", shopProductAmazone(act, "com.x"));
        is("samsungapps://SellerDetail/S1", shopSearchSamsung(act, "S1", "x"));
        is("samsungapps://ProductDetail/P9", shopProductSamsung(act, "P9"));
        // Swapping the older LG store package for com.lguplus.appstore switches LG to the ozstore
        // scheme.
        shadowOf(act.getPackageManager()).removePackage("android.lgt.appstore");
        install("com.lguplus.appstore");
        is("ozstore://SEARCH/x", shopSearchLG(act, "x"));
        is("ozstore://STORE/PID=P9", shopProductLG(act, "P9"));
    }

    int started() {
        int n = 0;
        while (shadowOf(act).getNextStartedActivityForResult() != null) n++;
        return n;
    }

    @Test
    public void testStartsItsIntentsUntilOneFails() {
        // Three intents start before one fails; after com.lguplus.appstore is installed, eight
        // start, counted fresh because started() empties the record.
        callShop.Test(act);
        assertEquals(3, started());
        install("com.lguplus.appstore");
        callShop.Test(act);
        assertEquals(8, started());
    }
}
