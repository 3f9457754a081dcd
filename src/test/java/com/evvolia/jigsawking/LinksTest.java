/*
 * Checks the intent that each engine command opening an outside page starts: a game's store page,
 * the developer page, Facebook, YouTube and a share.
 */
package com.evvolia.jigsawking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvolia.jigsawking.start.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Links to the developer page, Facebook, YouTube, sharing and a game's store page. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /** Runs the line and gives the intent it started. */
    static Intent run(String line) throws Exception {
        Start.run(line);
        // getNextStartedActivity removes the intent it returns, so each call gives only what its
        // own line started, or null if nothing was started.
        return shadowOf(Start.top()).getNextStartedActivity();
    }

    @Test
    public void linksStartTheirPages() throws Exception {
        JigsawKingActivity act = Start.launch();
        String youtube = "https://www.youtube.com/user/example";

        assertEquals("market://details?id=com.x", run("doGameCall com.x").getDataString());
        Intent home = run("doHomepageCall");
        assertEquals("http://play.google.com/store/apps/dev?id=DEVELOPER_ID", home.getDataString());
        // The developer page names no component, so the system picks the app that opens it.
        assertNull(home.getComponent());
        assertEquals("https://www.facebook.com/example", run("doFacebookEvvolia").getDataString());
        Intent tube = run("doYoutubeEvvolia");
        assertEquals(youtube, tube.getDataString());
        // Without the YouTube app installed, the intent names no package.
        assertNull(tube.getPackage());
        Start.installApp("com.google.android.youtube");
        tube = run("doYoutubeEvvolia");
        assertEquals(youtube, tube.getDataString());
        // Once the YouTube app is installed, the same link is sent to it by package.
        assertEquals("com.google.android.youtube", tube.getPackage());
        // doEtcLink starts a chooser, and the share intent sits inside it under EXTRA_INTENT; its
        // text is two newlines and then the game's store link.
        Intent share = run("doEtcLink").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(act.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("\n\nhttps://play.google.com/store/apps/details?id=com.evvolia.jigsawking\n", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
