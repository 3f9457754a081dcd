/*
 * Checks what starting the app tells the engine and sets up, that the engine's toast text is
 * shown, and that exit releases billing and the ads.
 */
package com.evvolia.jigsawking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.PlayBillingService;
import com.evvolia.jigsawking.start.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

/** Start, toast and exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startTellsTheEngineAndSetsUpTheServices() throws Exception {
        JigsawKingActivity act = Start.launch();

        Object[] names = ShadowJigsawKingActivity.calls("setCountryLangVername").get(0);
        // At start the engine gets the country "us", the default locale's string and the version
        // name "1.0", each as bytes.
        assertEquals("us", new String((byte[]) names[0]));
        assertEquals(Locale.getDefault().toString(), new String((byte[]) names[1]));
        assertEquals("1.0", new String((byte[]) names[2]));
        List<Object[]> goo = ShadowJigsawKingActivity.calls("setGooPlayMessage");
        // The newest sign-in message reports signed out.
        assertArrayEquals(new byte[] {'g', 0, 0, 0}, (byte[]) goo.get(goo.size() - 1)[0]);

        // The camera and crop file lives in the app's files directory.
        assertEquals(act.getFilesDir().getPath() + "/MobiCapture.jpg", JigsawKingActivity.g_strImgName);
        assertNotNull(act.mAdmob.getMiddleAd());
        assertNotNull(act.mAdmob.getFullAd());
        assertTrue(act.mbChargeOk);
    }

    @Test
    public void toastShowsTheEnginesText() throws Exception {
        Start.launch();
        Start.run("doToastMessage hello there");
        assertEquals("hello there", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitDisposesBillingAndDestroysAds() throws Exception {
        JigsawKingActivity act = Start.launch();
        // Read before exit, since the count is shared across launches; exit must drop it by
        // exactly one.
        int connections = PlayBillingService.connections;
        Start.run("doExit");
        assertEquals(connections - 1, PlayBillingService.connections);
        // Exit also clears mHelper and mAdmob.
        assertNull(act.mHelper);
        assertNull(act.mAdmob);
    }
}
