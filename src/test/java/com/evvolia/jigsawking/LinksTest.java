package com.evvolia.jigsawking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.evvolia.jigsawking.start.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** J5 links. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    static void installApp(String pkg) throws Exception {
        ShadowPackageManager pm = shadowOf(Start.top().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, f);
    }

    /** Runs the line and gives the intent it started. */
    static Intent run(String line) throws Exception {
        Start.run(line);
        return shadowOf(Start.top()).getNextStartedActivity();
    }

    @Test
    public void linksStartTheirPages() throws Exception {
        JigsawKingActivity act = Start.launch();
        installApp("com.android.settings");
        String youtube = "https://www.youtube.com/user/example";

        assertEquals("market://details?id=com.x", run("doGameCall com.x").getDataString());
        Intent home = run("doHomepageCall");
        assertEquals("http://play.google.com/store/apps/dev?id=DEVELOPER_ID", home.getDataString());
        assertEquals("com.android.settings", home.getComponent().getPackageName());
        assertEquals("https://www.facebook.com/example", run("doFacebookEvvolia").getDataString());
        Intent tube = run("doYoutubeEvvolia");
        assertEquals(youtube, tube.getDataString());
        assertNull(tube.getPackage());
        installApp("com.google.android.youtube");
        tube = run("doYoutubeEvvolia");
        assertEquals(youtube, tube.getDataString());
        assertEquals("com.google.android.youtube", tube.getPackage());
        Intent share = run("doEtcLink").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(act.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("\n\nhttps://play.google.com/store/apps/details?id=com.evvolia.jigsawking\n", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
